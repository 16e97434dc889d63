package app.location.client.model;

import com.amap.api.location.AMapLocationClientOption;

import app.cell.ErrorReporter;

public class ImageChoice implements Cloneable {
    // AMapLocationQuality
    public boolean onceLocation = false;
    public int retries = 2;
    public int sourceType = 0;
    public String source = "UNKNOWN";
    public long interval = 0;
    public boolean enabled = false;
    public AMapLocationClientOption.AMapLocationMode locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;


    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }
    public void setRetries(int retries){
        this.retries = retries;
    }

    @Override
    public ImageChoice clone() {
        ImageChoice o = new ImageChoice();
        try {
            super.clone();
        } catch (Throwable e) {

        }

        try {
            o.setRetries(retries);
            o.setSourceType(sourceType);
            o.setOnceLocation(onceLocation);
            o.setInterval(interval);
            o.setSource(source);
            o.setLocationMode(locationMode);
            o.setEnabled(enabled);
        } catch (Throwable e) {
            ErrorReporter.report(e, "AMapLocationQualityReport", "clone");
        }
        return o;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }


    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setLocationMode(AMapLocationClientOption.AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
