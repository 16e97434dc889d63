package com.sec.engine.log.upload.tag;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The process tags (packages) whose log lines the sender keeps.
 */
public final class LogTagRegistry {
    private static final LogTagRegistry INSTANCE = new LogTagRegistry();
    public final Set<String> tags = new CopyOnWriteArraySet<>();

    public static LogTagRegistry getInstance() {
        return INSTANCE;
    }

    public void register(String tag) {
        tags.add(tag);
    }
}
