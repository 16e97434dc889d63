/*
 * Task record that a session builds from a config or cache record, adding a name, a short code and
 * a kind. shortCode and rank stay -1 until AppSession sets the code or refreshRank classifies the
 * copied token with ThreatClassifier.
 */
package com.sec.engine.app.info;

import com.sec.engine.util.ThreatClassifier;

public final class TaskRecord extends BaseRecord {
    public String name;
    public short shortCode = -1;
    public int rank = -1;
    public int kind;

    public TaskRecord(int kind) {
        this.kind = kind;
    }

    // Mode 2 always gives kind 2; mode 4 gives 4 when flag bit 4 is set, else 2; any other mode gives 0.
    public TaskRecord(int flags, int mode) {
        this(mode == 2 ? 2 : mode != 4 ? 0 : (flags & 4) == 0 ? 2 : 4);
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void refreshRank() {
        this.rank = ThreatClassifier.classifyThreat(getToken());
    }

    public final String getName() {
        return this.name;
    }

    public final short getShortCode() {
        return this.shortCode;
    }

    public final int getRank() {
        return this.rank;
    }
}
