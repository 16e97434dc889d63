/*
 * Declares an empty marker interface; UpdateRunnable keeps a field of this type.
 */
package com.sec.engine.log.upload;

public interface UpdateListener {
}
