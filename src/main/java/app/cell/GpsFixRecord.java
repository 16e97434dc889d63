package app.cell;

public final class GpsFixRecord extends RecordBase {
    public byte status;
    public long timestamp;
    
    public GpsFixRecord() {
        super("gps");
    }

}
