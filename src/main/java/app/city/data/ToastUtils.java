/*
 * Shows short or long toasts using the context returned by App.instance.getSharedHelper(), so
 * callers need no Activity.
 */
package app.city.data;

import android.widget.Toast;

import com.dfcx.xcvf.App;

public final class ToastUtils {

    public static void showShort(String message) {
        Toast.makeText(App.instance.getSharedHelper(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String message) {
        Toast.makeText(App.instance.getSharedHelper(), message, Toast.LENGTH_LONG).show();
    }
}
