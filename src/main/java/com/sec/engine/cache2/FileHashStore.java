/*
 * Contract for lists of FileHashEntry keyed by string: bulk load, bulk save and removal by key
 * list.
 */
package com.sec.engine.cache2;

import com.sec.engine.app.info.FileHashEntry;

import java.util.List;
import java.util.Map;

public interface FileHashStore {
    Map<String, List<FileHashEntry>> loadAll();

    void removeByHashes(List<String> list);

    void saveAll(Map<String, List<FileHashEntry>> map);
}
