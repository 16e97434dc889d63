/*
 * Builds and persists a per-device id made of a prefix, a marker digit and a dashless UUID. The
 * marker is "2" when the UUID comes from the Android ID and "9" when it is random. The result is
 * held in cachedUdid and written to the "Utils" SpStore under "KEY_UDID", so later cached lookups
 * reuse the stored value instead of regenerating it.
 */
package app.city.data;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dfcx.xcvf.App;

import java.util.UUID;

public final class DeviceIdUtils {
    /**
     * Shared across threads: saveUdid writes it, and getUdid reads it in a double-checked lookup.
     */
    public static volatile String cachedUdid;

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(App.instance.getSharedHelper().getContentResolver(), "android_id");
        // That one fixed value is treated the same as having no id.
        if ("9774d56d682e549c".equals(androidId)) {
            return "";
        }
        return androidId == null ? "" : androidId;
    }

    public static String buildUdid(String prefix, String android_id) {
        if (android_id.equals("")) {
            return prefix + UUID.randomUUID().toString().replace("-", "");
        }
        // nameUUIDFromBytes gives a name-based UUID, so the same Android ID always yields the same
        // id.
        UUID deviceUuid = UUID.nameUUIDFromBytes(android_id.getBytes());
        return prefix + deviceUuid.toString().replace("-", "");
    }

    public static String generateAndSaveUdid(String prefix) {
        try {
            String androidId = getAndroidId();
            if (!TextUtils.isEmpty(androidId)) {
                return saveUdid(prefix + "2", androidId);
            }
        } catch (Exception e) {
        }
        // Reached when the Android ID is empty or reading it threw, giving a random id.
        return saveUdid(prefix + "9", "");
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getUdid(String prefix, boolean useCache) {
        // Without the cache a new id is generated and overwrites the stored one, so Android-ID
        // based ids come out the same and random ones change.
        if (!useCache) {
            return generateAndSaveUdid(prefix);
        }
        if (cachedUdid == null) {
            synchronized (DeviceIdUtils.class) {
                if (cachedUdid == null) {
                    // A stored value wins over generating a new one, which keeps the id stable
                    // across restarts once the write has landed.
                    String savedUdid = SpStore.getInstance("Utils").getString("KEY_UDID", null);
                    if (savedUdid != null) {
                        cachedUdid = savedUdid;
                        return cachedUdid;
                    }
                    // generateAndSaveUdid also sets cachedUdid, so later calls take the fast path.
                    return generateAndSaveUdid(prefix);
                }
            }
        }
        return cachedUdid;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getUdidCached() {
        // With an empty prefix, ids start with the marker digit "2" or "9".
        return getUdid("", true);
    }

    public static String saveUdid(String prefix, String android_id) {
        cachedUdid = buildUdid(prefix, android_id);
        // The in-memory cache updates at once, while the preferences write is applied in the
        // background.
        SpStore.getInstance("Utils").putStringAsync("KEY_UDID", cachedUdid);
        return cachedUdid;
    }
}
