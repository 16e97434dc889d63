/*
 * Holds what AppSession.parseConfig extracts from a ';'-separated configuration string: the split
 * parts, a version and hash from parts 6 and 7, the installer from the separate third value, and
 * an enabled flag. The inherited token and state feed the task records built for modes other than
 * 2.
 */
package com.sec.engine.app.info;

import java.util.List;

public final class ConfigRecord extends BaseRecord {
    public String version;
    public String hash;
    public String sourceDir;
    public String installer;
    /**
     * Raw fields from the split. They are null when the string was missing or empty, and
     * AppSession reads from them only when there are at least 14 entries.
     */
    public String[] parts;
    public List<ValueTriple> children;
    public boolean enabled;

    public final void setChildren(List<ValueTriple> children) {
        this.children = children;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final void setHash(String hash) {
        this.hash = hash;
    }

    public final String getVersion() {
        return this.version;
    }

    public final String getHash() {
        return this.hash;
    }

    public final String getSourceDir() {
        return this.sourceDir;
    }

    public final String getInstaller() {
        return this.installer;
    }

    public final String[] getParts() {
        return this.parts;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean flag) {
        this.enabled = flag;
    }

    public final void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public static final class ValueTriple {
        public String first;
        public String second;
        public String third;

        public ValueTriple(String first, String second, String third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }
}
