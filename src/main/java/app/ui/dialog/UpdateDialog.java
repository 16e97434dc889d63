/*
 * A non-cancelable update prompt that shows a version and a message, then downloads an APK and
 * hands it to the installer. initViews, run from onCreate, binds the views, deletes any existing
 * path named after the URL's last segment, picks the target file and decides whether the close
 * button shows. The start button then swaps the buttons for a progress bar and calls
 * startDownload, whose callbacks drive the progress text and bar. forceUpdate equal to "false"
 * decides whether the dialog may close, either by the close button or after the install finishes.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import app.city.data.ToastUtils;
import com.ys.clear.yjwjgl.R;
import app.net.download.Downloader;

public class UpdateDialog extends Dialog {
    public TextView startButton;
    public TextView progressText, closeButton;
    public ProgressBar progressBar;
    public LinearLayout buttonLayout;
    public String version;
    public String message;
    /**
     * Stays null when external storage is not mounted, which the start button checks before
     * downloading.
     */
    public File apkFile = null;
    public String downloadUrl;
    /**
     * Only the exact string "false" makes the update optional; null or any other value is treated
     * as forced.
     */
    public String forceUpdate;
    public Activity activity;

    public UpdateDialog(Activity activity, String version,
                        String message, String downloadUrl, String forceUpdate) {
        super(activity, R.style.MyDialog);
        this.activity = activity;
        this.version = version;
        this.message = message;
        this.forceUpdate = forceUpdate;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_center_tip);
        setCancelable(false);//禁止点击周边消失
        // Replaces the default window background so only the layout's own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews();
    }

    public void startDownload() {
        Downloader.with(activity)
                .url(downloadUrl)
                .path(apkFile.getAbsolutePath())
                .callback(new Downloader.Callback() {
                    @Override
                    public void onStart() {
                        //开始下载回调
                    }

                    @Override
                    public void onSuccess(String path) {
                        //下载成功回调
                        progressText.setText("升级中(100%)");
                        progressBar.setProgress(100);
                        Downloader.install(activity, path, new Downloader.Done() {
                            @Override
                            public void onFinish() {
                                // Optional updates close the dialog after install; forced ones
                                // hide the bar and bring the buttons back so the user can start
                                // again, while the dialog stays open.
                                if ("false".equals(forceUpdate)) {
                                    dismiss();
                                } else {
                                    progressText.setText("");
                                    progressBar.setVisibility(View.GONE);
                                    buttonLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                System.out.println("错误信息: " + e.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        //下载失败回调
                        progressBar.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onProgress(long total, long current) {
                        //下载进度回调
                        progressText.setText("升级中(" + ((int) ((current * 100) / total)) + "%)");
                        progressBar.setProgress((int) (current * 100 / total));
                    }

                    @Override
                    public void onComplete() {
                        //下载完成回调
                    }
                })
                .start();
    }

    /**
     * 递归删除文件夹
     */
    public void deleteRecursive(File file) {
        // Files are deleted directly; directories are emptied depth-first before removing
        // themselves, and a path that is neither, such as one that does not exist, is left alone.
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null when the directory cannot be read, which is handled the same
            // as an empty directory.
            if (files == null || files.length == 0) {
                file.delete();
                return;
            } else {
                for (File fi : files) {
                    deleteRecursive(fi);
                }
                file.delete();
            }
        }
    }

    public final void initViews() {
        startButton = findViewById(R.id.btnUpdate);
        closeButton = findViewById(R.id.btnCancel);
        TextView versionTv = findViewById(R.id.tv_versionName);
        TextView messageTv = findViewById(R.id.tv_message);
        progressText = findViewById(R.id.progress_text);
        progressBar = findViewById(R.id.progress_bar);
        buttonLayout = findViewById(R.id.buttonLayout);
        versionTv.setText("V" + this.version);
        messageTv.setText(this.message);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The name is everything after the last slash, e.g. ".../app-2.apk" gives "app-2.apk";
        // with no slash, lastIndexOf returns -1 and the whole URL is used.
        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
        File dir = new File(Environment.getExternalStorageDirectory()
                + "/demoapp/" + fileName);
        // Removes whatever sits at the external-storage path for that name before any new download
        // starts.
        deleteRecursive(dir);
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String localfile = activity.getFilesDir().getAbsolutePath()
                    + "/demoapp/" + "demoapp.apk";
            apkFile = new File(localfile);
        } else {
            ToastUtils.showShort("SDCard不存在或者写保护");
        }
        if ("false".equals(forceUpdate)) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (apkFile == null) {
                    ToastUtils.showShort("SDCard不存在或者写保护");
                    return;
                }
                ToastUtils.showShort("开始下载");
                progressBar.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
                startDownload();
            }
        });
    }
}
