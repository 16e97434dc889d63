package app.account.request;

public abstract class AccountCallback {
    public void onFailure() {
    }
    public void applyKeys(String accessKey, String secretKey) {}
    public void applyLegacyKeys(String accessKey, String secretKey) {}
    public void applyAppKey(String appKey) {}
    public void applyBackupAppKey(String appKey) {}
}
