/*
 * Supplies an alternate base path and whether that path can be used.
 */
package com.sec.engine.update;

public interface UpdateSource {

    public String getPath();

    public boolean isAvailable();
}
