/*
 * Plain mutable pair of a name and an integer count, with no checks on either value.
 */
package com.sec.engine.app.info;

public final class NamedCount {
    public String name;
    public int count;

    public final String getName() {
        return this.name;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setCount(int count) {
        this.count = count;
    }
}
