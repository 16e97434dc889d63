package com.sec.engine.manager.update;

import android.text.TextUtils;

import com.sec.engine.core.AppContext;
import com.sec.engine.core.PrefsStore;
import com.sec.engine.core.SdkRegistry;
import com.sec.engine.security.AVLA;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Update eligibility checker for the av module.
 *
 * <p>This class decides whether the local signature timestamp is fresh enough
 * or whether a total update should be forced, and records abnormal update
 * results to drive periodic full refreshes under error conditions.
 */
public final class UpdateChecker {

    /**
     * Determine if a total update should be executed now.
     *
     * <p>Rules:
     * <ul>
     *   <li>Compare current time against the date parsed from the last total update version
     *       ({@code yyyyMMdd} prefix) or installed siglib version.</li>
     *   <li>Use configuration keys {@code av.update.tc} (days) to compute expiry.</li>
     *   <li>If persistent flag {@code need_update_total} is set, force total.</li>
     * </ul>
     */
    public static boolean needsTotalUpdate() {
        AppContext module = SdkRegistry.getModule("av");
        if (module == null) {
            return false;
        }
        UpdateConfig protocol = new UpdateConfig(module.getConfig());
        long currentTime = System.currentTimeMillis();
        long updateTime = currentTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        try {
            AppContext avModule = SdkRegistry.getModule("av");
            // An empty key fails to parse, which keeps the current time
            String versionKey = "";
            readVersion:
            if (avModule != null) {
                PrefsStore store = avModule.getPrefs();
                String lastUpdate = store.getString("last_total_update", "");
                if (TextUtils.isEmpty(lastUpdate)) {
                    lastUpdate = AVLA.getInstance().getSigLibVersion();
                    if (!TextUtils.isEmpty(lastUpdate)
                            && Pattern.matches("^(\\d{8})\\.(.+?)$", lastUpdate)) {
                        store.putString("last_total_update", lastUpdate);
                    } else if (TextUtils.isEmpty(lastUpdate)) {
                        versionKey = "19700101";
                        break readVersion;
                    }
                }

                Pattern pattern = Pattern.compile("^(\\d{8})\\.(.+?)$");
                Matcher matcher = pattern.matcher(lastUpdate);
                versionKey = matcher.find() ? matcher.group(1) : "19700101";
            }
            updateTime = sdf.parse(versionKey).getTime();
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        long maxDelta = protocol.getExpiryMillis();
        boolean forceFlag = module.getPrefs().getBoolean("need_update_total", false);
        boolean expired = currentTime - updateTime >= maxDelta;
        return expired || forceFlag;
    }

    /**
     * Record the final update result and apply abnormal-handling policies.
     *
     * @param result final update result code
     */
    public static void recordUpdateResult(int result) {
        AppContext module = SdkRegistry.getModule("av");
        if (module == null) {
            return;
        }
        UpdateConfig protocol = new UpdateConfig(module.getConfig());
        int flags = protocol.getAbnormalFlags();
        if (flags == 0) {
            return;
        }
        PrefsStore store = module.getPrefs();
        switch (result) {
            case -1:
            case 0:
                if ((flags & 1) != 0) {
                    bumpAbnormalCount(store, protocol);
                }
                break;
            case 1:
                store.remove("update_abnormal_count");
                store.remove("update_abnormal_days");
                break;
            case -2:
                if ((flags & 2) != 0) {
                    store.putBoolean("need_update_total", true);
                } else if ((flags & 1) != 0) {
                    bumpAbnormalCount(store, protocol);
                }
                break;
            case -3:
                if ((flags & 4) != 0) {
                    List<String> days = loadAbnormalDays(store);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    String today = sdf.format(new Date(System.currentTimeMillis()));
                    if (!days.contains(today)) {
                        days.add(today);
                        int daysLimit = protocol.getAbnormalDaysLimit();
                        if (days.size() >= daysLimit) {
                            store.putBoolean("need_update_total", true);
                        }
                        JSONArray arr = new JSONArray(days);
                        store.putString("update_abnormal_days", arr.toString());
                    }
                }
                break;
            default:
                break;
        }
    }

    public static void bumpAbnormalCount(PrefsStore store, UpdateConfig protocol) {
        int count = store.getInt("update_abnormal_count") + 1;
        if (count >= protocol.getAbnormalCountLimit()) {
            store.putBoolean("need_update_total", true);
        }
        store.putInt("update_abnormal_count", count);
    }

    public static List<String> loadAbnormalDays(PrefsStore store) {
        String raw = store.getString("update_abnormal_days", "");
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(raw)) {
            return list;
        }

        try {
            JSONArray arr = new JSONArray(raw);
            for (int i = 0; i < arr.length(); i++) {
                list.add(arr.getString(i));
            }
        } catch (JSONException ignore) {
            ignore.getMessage();
        }
        return list;
    }
}
