/*
 * Has no constants, so buildOptionText for group 2 yields only the title bar and the closing bar.
 */
package com.sec.engine.security;

public interface ScanOutputOption {
}
