/*
 * Token and state shared by the config, cache and task records. reset sets the state to 5 and
 * drops the token, which is how resetFlags clears a record.
 */
package com.sec.engine.app.info;

public class BaseRecord {
    public String token;
    public int state;

    public final String getToken() {
        return this.token;
    }

    public final int getState() {
        return this.state;
    }

    public final void reset() {
        this.state = 5;
        this.token = null;
    }

    public final void setToken(String value) {
        this.token = value;
    }

    public final void setState(int value) {
        this.state = value;
    }
}
