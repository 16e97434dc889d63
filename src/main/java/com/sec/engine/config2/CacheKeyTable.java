package com.sec.engine.config2;

/**
 * Field names of the cloud-control JSON. {@code KEYS}: the device fields a rule's conditions and the cloud-control
 * report name (channel or engine id, model, OS release, engine version, virus-library version, uuid, cache, match);
 * {@code keys}: the field names of one object (rule, sdk config, name/value pair, toggle), by position.
 * The SDK's own data files are not in the repo, so these are the names this build writes and reads.
 */
public interface CacheKeyTable {
    String[] KEYS = {"ch", "md", "os", "ev", "sv", "uid", "cc", "mt"};

    String[] keys = {"a", "b", "c", "d", "e", "f", "g"};
}
