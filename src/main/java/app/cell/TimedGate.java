package app.cell;

import android.content.Context;
import android.text.TextUtils;

public final class TimedGate extends GateBase {
    public long startedAt;
    public String key;
    public int interval;
    public Context context;

    public TimedGate(Context context, int interval, String key, GateBase childPolicy) {
        super(childPolicy);
        this.interval = interval;
        this.key = key;
        this.context = context;
    }

    @Override
    public final void onChanged(boolean active) {
        super.onChanged(active);
        if (active) {
            startedAt = System.currentTimeMillis();
            StateStore.save(this.context, key, String.valueOf(startedAt));
        }

    }

    @Override
    public final boolean isExpired() {
        // Restore the start time from storage the first time it is needed
        if (this.startedAt == 0L) {
            String stored = StateStore.load(this.context, this.key);
            this.startedAt = !TextUtils.isEmpty(stored) ? Long.parseLong(stored) : 0L;
        }

        return System.currentTimeMillis() - this.startedAt >= (long) this.interval;
    }
}
