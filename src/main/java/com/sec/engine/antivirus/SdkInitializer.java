/*
 * Implements the stages that bring up the native antivirus SDK. These are: loading the secasys
 * library, initialising AVLA with the data directory, secsdk path and app key, computing a token
 * over the APK, and loading keys and extracting required files. Data is cleaned when the stored
 * data version is older or the last init failed. The stages share the module's base and av paths
 * and the app key from getAppId().getVersion(). Subclasses supply the data version and the final
 * initAvModule step, which receives the unzip result. Directories named app_avl, app_avl_url and
 * app_avl_bank beside the files directory can be copied into the module paths and then deleted in
 * the background.
 */
package com.sec.engine.antivirus;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import com.sec.engine.helper.UserStateHelper;
import com.sec.engine.core.PrefsStore;
import com.sec.engine.core.SdkModule;
import com.sec.engine.core.SdkSettings;
import com.sec.engine.core.data.AssetUnzipper;
import com.sec.engine.core.data.UnzipConfig;
import com.sec.engine.security.AVLA;
import com.sec.engine.scan4.ScanStep;
import com.sec.engine.frequency.FrequencyCap;
import com.sec.engine.util.AssetLookup;
import com.sec.engine.util.FileUtils;
import com.sec.engine.util.IOUtils;
import com.sec.engine.util.Logger;
import com.sec.engine.util.StringUtil;
import com.sec.engine.cipher.RsaKeyLoader;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class SdkInitializer extends SdkInitializer2 {
    public static boolean hasSecsdkAsset(SdkModule sdkModule) {
        InputStream inStream = null;
        try {
            Context context = sdkModule.getContext();
            if (context == null) {
                return false;
            }
            inStream = context.getAssets().open("secsdk");
            // The result is whatever the key loader reports for the asset contents; an IOException
            // from opening or reading gives false.
            return RsaKeyLoader.loadKeysFromStream(inStream);
        } catch (IOException e) {
            Logger.logWarnWithThrowable("meet IOException!", e);
            return false;
        } finally {
            // Runs on every exit from the try, including the early return for a missing context.
            IOUtils.closeQuietly(inStream);
        }
    }

    @Override
    public final boolean needsCleanData(SdkModule sdkModule) {
        PrefsStore prefs = sdkModule.getPrefs();
        // Missing entries default to an empty version and a successful last init, so on a fresh
        // install only the version comparison can request cleanup.
        String storedVersion = prefs.getString("SECA_DATA_VERSION", "");
        boolean lastLoadSuccess = prefs.getBoolean("SECA_LAST_INIT_STATE", true);

        int versionComparison = StringUtil.compareVersions(storedVersion, getVersion());
        // Only an older stored version counts; an equal or newer one does not trigger cleanup.
        boolean versionMismatch = versionComparison < 0;
        boolean lastStateFailed = !lastLoadSuccess;

        return versionMismatch || lastStateFailed;
    }

    @Override
    public final void cleanData(SdkModule sdkModule) {
        // Removes the av, sdk_log and sdk_raw entries under the base directory, then avl_conf
        // under the av directory, through AssetUnzipper.deleteFiles.
        List<String> deleteExts1 = new ArrayList<String>();
        deleteExts1.add("av");
        deleteExts1.add("sdk_log");
        deleteExts1.add("sdk_raw");
        String outputDir = sdkModule.getBaseDir();
        AssetUnzipper.deleteFiles(outputDir, deleteExts1);

        List<String> deleteExts2 = new ArrayList<String>();
        deleteExts2.add("avl_conf");
        String avDir = sdkModule.getPath("av");
        AssetUnzipper.deleteFiles(avDir, deleteExts2);
    }

    @Override
    public final boolean checkConf(SdkModule sdkModule) {
        // Fails before anything is extracted when the secsdk key asset cannot be loaded.
        if (!hasSecsdkAsset(sdkModule)) {
            return false;
        }

        List<String> targets = RequiredFiles.getRequiredFiles();
        targets.toString();

        AssetLookup avLookup = new AvAssetLoader();
        List<AssetUnzipper.UnzipStep> unzipSteps = getCheckers();

        List<String> firstPhaseFiles = new ArrayList<String>();
        // version.conf is extracted in the first phase, before the required file list in the
        // second.
        firstPhaseFiles.add("sdk_conf/version.conf");

        UnzipConfig config = new UnzipConfig();
        // The asset archive name is the module name, and files are extracted into the module's
        // base directory.
        config.setAssetsName(sdkModule.getModuleName());
        config.setOutputDir(sdkModule.getBaseDir());
        config.setFirstList(firstPhaseFiles);
        config.setSecondList(targets);

        int unzipResult = AssetUnzipper.unzipAssets(sdkModule, avLookup, config, unzipSteps);
        Logger.logDebugf("ADSdkInit", "initSECSDK result:%d", unzipResult);
        // Only a negative unzip result aborts; zero and positive values go on to initAvModule.
        if (unzipResult < 0) {
            return false;
        }

        AVLA avla = AVLA.getInstance();
        // Points the native engine at the extracted av/avl directory before initAvModule runs.
        avla.pcit(sdkModule.getPath("av") + "/avl");

        UserStateHelper.setGrayUserFlag(sdkModule);

        SdkSettings.getFlags();
        if (SdkSettings.getFlags() == 1) {
            // When the settings flags equal exactly 1, bits 4 and 1 are forced into the result;
            // for example, 2 becomes 2|4|1 = 7 and 5 stays 5.
            unzipResult = unzipResult | 4 | 1;
        }

        boolean reloadOk = initAvModule(sdkModule, unzipResult);
        if (!reloadOk) {
            Logger.logDebug("ADSdkInit", "reload conf failed!");
            return false;
        }
        return true;
    }

    @Override
    public final boolean checkLicense(SdkModule sdkModule) {
        // Stays -1, and so fails, when there is no context.
        int initStatus = -1;
        Context context = sdkModule.getContext();

        if (context == null) {
            Logger.logWarn("get context failed");
        } else {
            String nativePath = null;
            if (context != null && !TextUtils.isEmpty("secm")) {
                ClassLoader loader = context.getClassLoader();
                // A PathClassLoader can resolve the secm library directly. Otherwise one is built
                // over the APK and the app's native library directory, with the system loader as
                // parent.
                if (loader instanceof PathClassLoader) {
                    Logger.logDebug("FPUtil", "findPath way 1");
                    nativePath = ((PathClassLoader) loader).findLibrary("secm");
                } else {
                    Logger.logDebug("FPUtil", "findPath way 2");
                    PathClassLoader pathClassLoader = new PathClassLoader(
                            context.getPackageCodePath(),
                            context.getApplicationInfo().nativeLibraryDir,
                            ClassLoader.getSystemClassLoader());
                    nativePath = pathClassLoader.findLibrary("secm");
                }
            }

            String avDir = sdkModule.getPath("av");
            String secsdkPath = sdkModule.getBaseDir() + File.separator + "secsdk";
            String appKey = sdkModule.getAppId().getVersion();
            AVLA avla = AVLA.getInstance();

            // Without a resolved secm path the native init uses initSdk; with one, setAVLSdkPath
            // also receives that path. Either way the current API level is passed.
            if (TextUtils.isEmpty(nativePath)) {
                Logger.logDebug("ADSdkInit", "find path-N failed, use path-S");
                initStatus = avla.initSdk(avDir, secsdkPath, appKey, Build.VERSION.SDK_INT);
            } else {
                Logger.logDebugf("ADSdkInit", "path-N:%s", nativePath);
                initStatus = avla.setAVLSdkPath(avDir, nativePath, secsdkPath, appKey, Build.VERSION.SDK_INT);
            }
        }
        // Any non-negative native status counts as success.
        return initStatus >= 0;
    }

    @Override
    public final boolean checkSignatures(SdkModule sdkModule) {
        Context context = sdkModule.getContext();
        String packageName = context.getPackageName();
        String appKey = sdkModule.getAppId().getVersion();
        String apkPath = context.getPackageCodePath();

        AVLA avla = AVLA.getInstance();
        int tokenResult = avla.computeToken(apkPath, packageName, appKey);
        Logger.logDebugf("ADSdkInit", "setToken: %d", tokenResult);
        // Only a token result of exactly 1 succeeds; 0 or 2 both fail.
        return tokenResult == 1;
    }

    @Override
    public boolean checkEnvironment() {
        // Goes through loadNativeLibrary, so a missing library yields false instead of throwing.
        return loadNativeLibrary("secasys");
    }

    @Override
    public final void onInitialized(SdkModule sdkModule) {
        super.onInitialized(sdkModule);
    }

    public static boolean loadNativeLibrary(String libName) {
        try {
            System.loadLibrary(libName);
            return true;
        } catch (Exception e) {
            Logger.logWarnWithDetail("ADefaultSdkInitializer", "caught exception", e);
        } catch (UnsatisfiedLinkError e) {
            Logger.logWarnWithDetail("ADefaultSdkInitializer", "caught exception", e);
        }
        return false;
    }

    public static boolean migrateLegacyDir(SdkModule sdkModule, String dirName) {
        File filesDir = sdkModule.getContext().getFilesDir();
        if (filesDir == null) {
            return false;
        }
        // The legacy directory sits beside the files directory, under its parent.
        File legacyDir = new File(filesDir.getParent(), dirName);
        if (!legacyDir.exists()) {
            return false;
        }

        // app_avl maps to av/avl, app_avl_url to url/url, and app_avl_bank to both url/url and the
        // financialenv path. Any other name returns false without copying or deleting.
        if ("app_avl".equals(dirName)) {
            FileUtils.copyDirectory(new File(legacyDir.getAbsolutePath(), "avl"), new File(sdkModule.getPath("av"), "avl"));
        } else if ("app_avl_url".equals(dirName)) {
            FileUtils.copyDirectory(new File(legacyDir.getAbsolutePath(), "url"), new File(sdkModule.getPath("url"), "url"));
        } else if ("app_avl_bank".equals(dirName)) {
            FileUtils.copyDirectory(new File(legacyDir.getAbsolutePath(), "url"), new File(sdkModule.getPath("url"), "url"));
            FileUtils.copyDirectory(new File(legacyDir.getAbsolutePath(), "financialenv"), new File(sdkModule.getPath("financialenv")));
        } else {
            return false;
        }

        String legacyPath = legacyDir.getAbsolutePath();
        // Copies finish first; the deletion then runs on a new thread, so the method returns
        // before the legacy directory is gone.
        new Thread(new CleanupTask(legacyPath)).start();
        return true;
    }

    public static void migrateLegacyData(SdkModule sdkModule) {
        // Each call is independent and its result is ignored; a missing directory just returns
        // false.
        migrateLegacyDir(sdkModule, "app_avl");
        migrateLegacyDir(sdkModule, "app_avl_url");
        migrateLegacyDir(sdkModule, "app_avl_bank");
    }

    public abstract String getVersion();

    public abstract boolean initAvModule(SdkModule sdkModule, int unzipResult);

    @Override
    public final List<ScanStep> getModules() {
        // A fresh list is built on each call, in this fixed order.
        List<ScanStep> steps = new ArrayList<ScanStep>();
        steps.add(new FrequencyCap(1));
        steps.add(new FrequencyCap(3));
        steps.add(new FrequencyCap(4));
        steps.add(new FrequencyCap(5));
        steps.add(new FrequencyCap(6));
        steps.add(new FrequencyCap(24));
        steps.add(new FrequencyCap(7));
        steps.add(new FrequencyCap(8));
        steps.add(new FrequencyCap(9));
        steps.add(new FrequencyCap(10));
        steps.add(new FrequencyCap(2, 12));
        steps.add(new FrequencyCap(8, 14));
        steps.add(new FrequencyCap(16, 15));
        steps.add(new FrequencyCap(32, 16));
        steps.add(new FrequencyCap(19));
        steps.add(new FrequencyCap(20));
        steps.add(new FrequencyCap(21));
        steps.add(new FrequencyCap(22));
        steps.add(new FrequencyCap(23));
        steps.add(new FrequencyCap(25));
        return steps;
    }

    public static final class CleanupTask implements Runnable {
        public final String path;

        public CleanupTask(String path) {
            this.path = path;
        }

        @Override
        public final void run() {
            // Runs off the calling thread when started by migrateLegacyDir.
            FileUtils.deleteRecursively(path);
        }
    }

    /**
     * Adapts the AVLA native asset readers to AssetLookup; checkConf passes it to
     * AssetUnzipper.unzipAssets.
     */
    public static final class AvAssetLoader implements AssetLookup {
        @Override
        public final int listAssets(AssetManager assetManager, String dirPath, String filePath, List<String> fileList) {
            return AVLA.getInstance().unzipAssetsFileEfficient(assetManager, dirPath, filePath, fileList);
        }

        @Override
        public final String readAsset(AssetManager assetManager, String filePath, String md5Tag) {
            return AVLA.getInstance().readAssetsFileEfficient(assetManager, filePath, md5Tag);
        }
    }
}
