package app.cell;

/** Base of the location records (GpsFixRecord): the record's kind. */
public class RecordBase {
    public final String kind;

    public RecordBase(String kind) {
        this.kind = kind;
    }
}
