/*
 * Unpacks SDK data from an app asset archive into an output directory. The work is skipped when
 * the SDK version stored in preferences matches the current one, every check file exists and the
 * config is not forced. Otherwise it reads sdk_conf/version.conf from the archive, then publishes
 * and persists its "av.siglib" value. It then runs UnzipSteps that can add prefixes and flag bits,
 * and clears av/avl/ unless android AV data is being unzipped. On success it records the SDK
 * version and returns the OR of the step flags; on failure it returns -1.
 */
package com.sec.engine.core.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.sec.engine.core.AppContext;
import com.sec.engine.core.PrefsStore;
import com.sec.engine.core.SdkGlobals;
import com.sec.engine.util.AssetLookup;
import com.sec.engine.util.FileUtils;
import com.sec.engine.util.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class AssetUnzipper {
    private static final String TAG = "DataHelper";

    /**
     * Each step may add prefixes to dirs; a step that returns true has its getFlag bits ORed into
     * the unzip result.
     */
    public interface UnzipStep {
        int getFlag();

        boolean execute(AppContext appContext, Map<String, String> versions, UnzipConfig config, List<String> dirs);
    }

    /**
     * Supplies more prefixes, appended to the config's first list before unzipping.
     */
    public interface ExtraFilesProvider {

        List<String> getFiles();
    }

    /**
     * Returns -1 for a missing assets name or output directory, or when the asset listing fails.
     * It returns 0 when already up to date, and otherwise the step flag mask, which may itself be
     * 0.
     */
    public static int unzipAssets(AppContext appContext, AssetLookup assetLookup, UnzipConfig config, List<UnzipStep> steps) {
        final String assetsName = config.getAssetsName();
        if (TextUtils.isEmpty(assetsName)) {
            Logger.logWarn("dataHelper can't find assets file");
            return -1;
        }
        final String outDir = config.getOutputDir();
        if (TextUtils.isEmpty(outDir)) {
            Logger.logWarn("dataHelper initAssets no output dir");
            return -1;
        }

        // Stays true when no check list is given, so only the version comparison decides whether
        // to skip.
        boolean fileFlagExists = true;

        final List<String> checkFileList = config.getSecondList();
        if (checkFileList != null && !checkFileList.isEmpty()) {
            for (String filePath : checkFileList) {
                // Each check path is resolved relative to outDir; the first missing file forces an
                // unzip.
                String path = new PathBuilder(outDir).append(filePath).toString();
                File file = new File(path);
                if (!file.exists()) {
                    fileFlagExists = false;
                    break;
                }
            }
        }
        final PrefsStore prefs = appContext.getPrefs();

        // Restore the previously preset AV signature library version
        final String oldSiglib = prefs.getString("PRESET_AV_S_VER", null);
        if (!TextUtils.isEmpty(oldSiglib)) {
            SdkGlobals.putValue("av.siglib", oldSiglib);
        }

        final String sdkName = appContext.getModuleName();
        // A module named "secsdk" in any case uses the base key. Any other name must contain an
        // underscore, and the text from it onward is lowercased as a suffix: "secsdk_AB" gives
        // "unzip_secsdk_version_ab".
        final String SDK_CORE_DIR = "secsdk".equalsIgnoreCase(sdkName) ? "unzip_secsdk_version" :
                "unzip_secsdk_version".concat(sdkName.substring(sdkName.indexOf('_')).toLowerCase(Locale.getDefault()));

        final String curSDKVer = appContext.getSdkVersion();
        final String oldSDKVer = prefs.getString(SDK_CORE_DIR, "");
        Logger.logDebugf(TAG, "CurSDKVer:%s OldSDKVer:%s fileFlagExists:%s", curSDKVer, oldSDKVer, fileFlagExists);

        if (fileFlagExists && curSDKVer.equals(oldSDKVer) && !config.isForced()) {
            return 0;
        }

        List<String> unzipDirs = config.getFirstList();
        final ExtraFilesProvider provider = config.getProvider();
        if (provider != null) {
            final List<String> extraNames = provider.getFiles();
            if (extraNames != null && !extraNames.isEmpty()) {
                // There are extra files to unzip
                if (unzipDirs != null) {
                    // Appends into the list owned by the config, so the extra names stay in
                    // config.firstList after this call.
                    unzipDirs.addAll(extraNames);
                } else {
                    unzipDirs = extraNames;
                }
            }
        }

        // Empty when the archive has no readable version.conf, in which case no signature library
        // version is persisted here.
        final Map<String, String> versionMap = readVersionConf(appContext.getContext(), config.getAssetsName(), assetLookup);
        final String avSigLib = versionMap.get("av.siglib");
        if (!TextUtils.isEmpty(avSigLib)) {
            SdkGlobals.putValue("av.siglib", avSigLib);
            prefs.putString("PRESET_AV_S_VER", avSigLib);
        }
        // Serves as a mutable out-value that runSteps fills with the ORed step flags.
        final AtomicInteger dirFlag = new AtomicInteger();
        final List<String> moreFiles = runSteps(appContext, versionMap, config, dirFlag, steps);

        if (!moreFiles.isEmpty()) {
            if (unzipDirs != null) {
                unzipDirs.addAll(moreFiles);
            } else {
                unzipDirs = moreFiles;
            }
        }

        // Clear the AV library directory unless its android data is being unzipped
        if (unzipDirs == null || unzipDirs.isEmpty() || !unzipDirs.contains("av/avl/android/")) {
            final AppContext context = appContext;
            final StringBuilder sb = new StringBuilder();
            sb.append(context.getBaseDir());
            sb.append(File.separator);
            sb.append("av/avl/");
            // Passing no exclusion list keeps only entries named "sdk_log".
            deleteFiles(sb.toString(), null);
        }

        final Context context = appContext.getContext();
        final String assetName = assetsName;
        final String outDir2 = outDir;

        final File file = new File(outDir2);
        if (!file.exists()) {
            file.mkdirs();
        }

        final AssetLookup assetHelper = assetLookup;
        final List<String> unzipPrefixList = unzipDirs;
        // A negative result counts as failure.
        final int result = assetHelper.listAssets(context.getAssets(), assetName, outDir2, unzipPrefixList);
        boolean ok = result >= 0;

        if (ok) {
            // The version is saved only on success, so a failed unzip is retried on the next call
            // even without forcing.
            prefs.putString(SDK_CORE_DIR, curSDKVer);
            return dirFlag.get();
        } else {
            Logger.logWarnf(TAG, "unzip sdk data {%s} failed!", assetName);
            return -1;
        }

    }

    /**
     * The second argument is the assets archive name. Null context, empty name or a missing file
     * give an empty immutable map. If the JSON cannot be parsed the map stays empty, and if a key
     * fails partway the entries read so far are returned.
     */
    public static Map<String, String> readVersionConf(Context context, String version, AssetLookup fileHelper) {
        if (context == null || TextUtils.isEmpty(version)) {
            return Collections.emptyMap();
        }
        String json = fileHelper.readAsset(context.getAssets(), version, "sdk_conf/version.conf");
        if (json == null) {
            return Collections.emptyMap();
        }
        Map<String, String> map = Collections.emptyMap();
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
            Iterator<String> iterator = obj.keys();
            map = new ArrayMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, obj.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Every step runs in list order whatever earlier steps returned. For example, flags 1 and 4
     * both returning true give 5, and all steps share one dirs list.
     */
    public static List<String> runSteps(AppContext appContext, Map<String, String> nameMap, UnzipConfig config, AtomicInteger dirFlag, List<UnzipStep> steps) {
        List<String> dirs = new ArrayList<>();
        if (steps == null || steps.isEmpty()) {
            return dirs;
        }
        for (UnzipStep step : steps) {
            final boolean stepFlag = step.execute(appContext, nameMap, config, dirs);
            if (stepFlag) {
                dirFlag.set(dirFlag.get() | step.getFlag());
            }
        }
        return dirs;
    }

    // Deletes the directory's entries except the excluded names
    public static void deleteFiles(String directory, List<String> blackList) {
        if (TextUtils.isEmpty(directory)) {
            return;
        }
        File baseDir = new File(directory);
        if (!baseDir.exists()) {
            return;
        }

        final File[] files = (blackList == null || blackList.isEmpty()) ? baseDir.listFiles(new ExcludeNameFilter()) : baseDir.listFiles(new ExcludeNameFilter(blackList));
        if (files == null || files.length == 0) {
            return;
        }

        for (File file : files) {
            FileUtils.deleteRecursively(file.getAbsolutePath());
        }
    }

    public static final class ExcludeNameFilter implements FilenameFilter {

        public final HashSet<String> names;

        @Override
        public final boolean accept(File dir, String filename) {
            // An empty name set accepts everything.
            if (names != null && !names.isEmpty()) {
                return !names.contains(filename);
            }
            return true;
        }

        public ExcludeNameFilter(List<String> names) {
            this.names = new HashSet<>();
            this.names.addAll(names);
        }

        public ExcludeNameFilter() {
            this.names = new HashSet<>();
            names.add("sdk_log");
        }
    }
}
