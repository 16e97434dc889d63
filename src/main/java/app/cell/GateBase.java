package app.cell;

/** A gate that opens once it has expired (TimedGate), told when it turns active, with the gate it wraps. */
public abstract class GateBase {
    public GateBase child;

    public GateBase(GateBase child) {
        this.child = child;
    }

    public void onChanged(boolean active) {
    }

    public abstract boolean isExpired();
}
