/*
 * Supplies an indexed set of named streams, indices 0 to count minus 1, that HttpUtil writes as
 * multipart file parts.
 */
package com.sec.engine.http.options;

import java.io.FileNotFoundException;
import java.io.InputStream;

public interface MultipartSource {
    int count();

    String getName(int index);

    InputStream openStream(int index) throws FileNotFoundException;
}
