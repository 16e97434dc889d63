/*
 * Declares a single boolean check that implementers evaluate on demand, with no arguments.
 */
package com.sec.engine.scan.filter;

public interface Condition {
    boolean evaluate();
}
