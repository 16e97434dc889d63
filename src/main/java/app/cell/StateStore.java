package app.cell;

import android.content.Context;

import app.city.data.MmkvUtils;

/** Keeps the gates' states by key in the app's store (MmkvUtils). */
public final class StateStore {
    public static void save(Context context, String key, String value) {
        MmkvUtils.put(key, value);
    }

    public static String load(Context context, String key) {
        return MmkvUtils.getString(key);
    }
}
