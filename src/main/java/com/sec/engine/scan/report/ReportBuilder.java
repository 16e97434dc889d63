/*
 * Accumulates one report in a StringBuilder through chained calls. Field variants end each value
 * with ';', and the encoded and default variants first pass the value through
 * ValueFormatter.defaultIfEmpty.
 */
package com.sec.engine.scan.report;

import com.sec.engine.scan.util.ValueFormatter;

public final class ReportBuilder {

    public final StringBuilder buffer;

    public ReportBuilder() {
        this.buffer = new StringBuilder();
    }

    /**
     * Raw append with no substitution and no separator.
     */
    public final ReportBuilder append(String text) {
        this.buffer.append(text);
        return this;
    }

    // Appends the text followed by ';'.
    public final ReportBuilder appendField(String text) {
        this.append(text).appendChar(';');
        return this;
    }

    /**
     * Substitutes an empty string through defaultIfEmpty and adds no separator, so callers place
     * ',' or ';' themselves.
     */
    public final ReportBuilder appendEncoded(String text) {
        this.append(ValueFormatter.defaultIfEmpty(text, ""));
        return this;
    }

    public final ReportBuilder appendEncodedField(String text) {
        this.appendEncoded(text).appendChar(';');
        return this;
    }

    @Override
    public final String toString() {
        return this.buffer.toString();
    }

    public final ReportBuilder appendChar(char ch) {
        this.buffer.append(ch);
        return this;
    }

    /**
     * Example: an empty typeId with default "ERR_D" appends "ERR_D;".
     */
    public final ReportBuilder appendWithDefault(String text, String defaultValue) {
        this.append(ValueFormatter.defaultIfEmpty(text, defaultValue)).appendChar(';');
        return this;
    }
}
