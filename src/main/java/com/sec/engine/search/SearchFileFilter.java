/*
 * File filter that always accepts directories and accepts other files only when matches() returns
 * true.
 */
package com.sec.engine.search;

import java.io.File;
import java.io.FileFilter;

public abstract class SearchFileFilter implements FileFilter {
    public abstract boolean matches();

    @Override
    public boolean accept(File file) {
        return (file.isDirectory() || matches());
    }
}
