package app.city.data;

import android.widget.Toast;

import com.dfcx.xcvf.SPWME;

public final class ToastUtils {

    public static void showShort(String message) {
        Toast.makeText(SPWME.instance.getSharedHelper(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String message) {
        Toast.makeText(SPWME.instance.getSharedHelper(), message, Toast.LENGTH_LONG).show();
    }
}
