package app.net.download;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file on a background thread, reporting to its callback on the main thread, and installs a downloaded APK.
 */
public class Downloader {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String url;
    private String path;
    private Callback callback;

    public static Downloader with(Activity activity) {
        return new Downloader();
    }

    public Downloader url(String url) {
        this.url = url;
        return this;
    }

    public Downloader path(String path) {
        this.path = path;
        return this;
    }

    public Downloader callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        callback.onStart();
        new Thread(() -> {
            File file = new File(path);
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new java.io.IOException("HTTP " + response.code());
                }
                file.getParentFile().mkdirs();
                long total = response.body().contentLength();
                long current = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        current += n;
                        long done = current;
                        if (total > 0) {
                            main.post(() -> callback.onProgress(total, done));
                        }
                    }
                }
                main.post(() -> {
                    callback.onSuccess(file.getAbsolutePath());
                    callback.onComplete();
                });
            } catch (Exception e) {
                file.delete();
                main.post(() -> {
                    callback.onError(e);
                    callback.onComplete();
                });
            }
        }).start();
    }

    /**
     * Hands the APK at path to the system installer
     */
    public static void install(Activity activity, String path, Done done) {
        try {
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            done.onFinish();
        } catch (Exception e) {
            done.onError(e);
        }
    }

    public interface Callback {
        void onStart();

        void onSuccess(String path);

        void onError(Exception e);

        void onProgress(long total, long current);

        void onComplete();
    }

    public interface Done {
        void onFinish();

        void onError(Exception e);
    }
}
