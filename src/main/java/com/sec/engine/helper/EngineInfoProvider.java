/*
 * Produces the token value for TokenSource by reading SDK settings from the first registered
 * module and turning configured package lists into strings. getValue drives the flow. It asks
 * getBrandPackages and getPackageList for their strings and joins them with '+'. When the
 * sdk.aext.mode setting calls for it, it appends a third string from getPackageVersions. Each list
 * passes through buildPackageVersions, which joins every package name with its install path, hands
 * that text to the subclass's computeHash, and tags each returned entry with the package's last
 * update time.
 */
package com.sec.engine.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.sec.engine.core.AppContext;
import com.sec.engine.core.SdkRegistry;
import com.sec.engine.config.ChainedConfig;
import com.sec.engine.support.device.TokenSource;
import com.sec.engine.util.PackageUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class EngineInfoProvider implements TokenSource {

    /**
     * Returns the setting only when it is stored as a String; a null config, an empty key, a
     * missing key or a value of another type all give null.
     */
    public static String getConfigString(AppContext config, String key) {
        if (config == null || TextUtils.isEmpty(key)) {
            return null;
        }
        Object object = config.getConfig().get(key);
        return object instanceof String ? (String) object : null;
    }
    
    /**
     * Uses the module registered under the first name SdkRegistry lists; with no modules this
     * returns null, which makes getValue and getContext return null as well.
     */
    public static AppContext getFirstConfig() {
        String[] modes = SdkRegistry.getModuleNames();
        if (modes == null || modes.length == 0) {
            return null;
        }
        return SdkRegistry.getModule(modes[0]);
    }
    
    public abstract List<String> getExtraPackages();

    public abstract List<String> getIntentPackages();

  

    public static Context getContext() {
        AppContext moduleConfig = getFirstConfig();
        return moduleConfig == null ? null : moduleConfig.getContext();
    }
    
    /**
     * Parses the string setting; -1 comes back when it is missing, empty or not a valid long, so a
     * stored "-1" looks the same as no setting.
     */
    public static long getConfigLong(AppContext config, String key) {
        String value = getConfigString(config, key);
        long result = -1;
        if (!TextUtils.isEmpty(value)) {
            try {
                result = Long.parseLong(value);
            } catch (Exception e) {
                e.getMessage();
            }
        }
      
        return result;
    }
    
    /**
     * && binds before ||, so mode 2 always enables it, mode 1 only when the brand string came out
     * empty, and any other value, including -1 for a missing setting, disables it.
     */
    public static boolean isAextMode(AppContext config, boolean emptyBrandConf) {
        int mode = getConfigInt(config, "sdk.aext.mode");
        return mode == 1 && emptyBrandConf || mode == 2;
    }
    
    
    /**
     * Same rule as getConfigLong: -1 stands for a missing, empty or unparsable value.
     */
    public static int getConfigInt(AppContext config, String key) {
        String value = getConfigString(config, key);
        int result = -1;
        if (!TextUtils.isEmpty(value)) {
            try {
                result = Integer.parseInt(value);
            } catch (Exception e) {
                e.getMessage();
            }
        }

        return result;
    }
    
    /**
     * Skips empty strings; the container must be non-null whenever the array is non-null.
     */
    public static void addNonEmptyFromArray(List<String> container, JSONArray array) {
        if (array == null) {
            return;
        }
        int len = array.length();

        for (int i = 0; i < len; ++i) {
            String value = array.optString(i);
            if (!TextUtils.isEmpty(value)) {
                container.add(value);
            }
        }

    }
    
    @Override
    public final String getValue() {
        AppContext config = getFirstConfig();
        if (config == null) {
            return null;
        }
        StringBuilder values = new StringBuilder();
        String packages1 = getBrandPackages(config);
        String packages2 = getPackageList(config);
        // Both parts are joined even when empty, e.g. a brand string "" and a package string "x"
        // give "+x".
        values.append(packages1).append("+").append(packages2);
        // This tests the computed brand string, which is also empty when no key matched the brand
        // or computeHash returned nothing.
        boolean emptyBrandConf = TextUtils.isEmpty(packages1);
        boolean aext = isAextMode(config, emptyBrandConf);
        if (aext) {
            String packageVersions = getPackageVersions(config.getContext());
            if (!TextUtils.isEmpty(packageVersions)) {
                values.append("+").append(packageVersions);
            }
        }
        values.toString();
        return values.toString();
    }
    
    public final String getBrandPackages(AppContext config) {
        if (config == null) {
            return "";
        }
        
        ChainedConfig chainedConfig = config.getConfig();
        String brand = Build.BRAND;
        
        JSONArray packages = null;
        if (!TextUtils.isEmpty(brand)) {
            Object object = chainedConfig.get("sdk.intent.brand");
            if (object instanceof JSONObject) {
                // Keys only match when written in upper case, since the device brand is
                // upper-cased with Locale.ROOT and compared exactly; a key "A|B" matches a device
                // whose brand is "b".
                brand = brand.toUpperCase(Locale.ROOT);

                JSONObject brandObj = (JSONObject) object;
                Iterator<String> keys = brandObj.keys();

                // keys may list several brands separated by '|'; the first matching key wins
                search:
                while (keys.hasNext()) {
                    String k = keys.next();
                    if (k != null) {
                        String[] parts = k.split("\\|");

                        for (int index = 0; index < parts.length; ++index) {
                            String s = parts[index];
                            if (brand.equals(s)) {
                                packages = brandObj.optJSONArray(k);
                                break search;
                            }
                        }
                    }

                }
            }

        } 
        // With no brand, no sdk.intent.brand object or no matching key, packages stays null, the
        // list stays empty and the result is "".
        ArrayList<String> packageList = new ArrayList<>();
        addNonEmptyFromArray(packageList, packages);
        return buildPackageVersions(packageList, config.getContext());
    }
    
    public final String getPackageList(AppContext config) {
        if (config == null) {
            return "";
        }
        Object object = config.getConfig().get("sdk.intent.pkgs");
        JSONArray pkgs = object instanceof JSONArray ? (JSONArray) object : null;
        List<String> packageList = new ArrayList<>();
        addNonEmptyFromArray(packageList, pkgs);
        // Subclass packages are appended after the configured ones, and duplicates are kept.
        List<String> packages = getExtraPackages();
        if (packages != null) {
            packageList.addAll(packages);
        }
        
        return buildPackageVersions(packageList, config.getContext());
    }
    
    /**
     * Returns "" when the list is null or empty, the context is null, or computeHash gives an
     * empty result.
     */
    private String buildPackageVersions(List<String> packages, Context context) {
        if (packages != null && !packages.isEmpty() && context != null) {
            StringBuilder keys = new StringBuilder();
            PackageManager manager = context.getPackageManager();
            Map<String, Long> versions = new ArrayMap<>();

            for (String packageName : packages) {
                if (!TextUtils.isEmpty(packageName)) {
                    if(keys.length() != 0){
                        keys.append(',');
                    }
                    // Each entry reads name:publicSourceDir; a package the lookup cannot find
                    // stays as "name:" with no path and no update time, e.g. two packages where
                    // only the first resolves give "p:<path>,q:".
                    keys.append(packageName).append(':');
                    PackageInfo pkgInfo = PackageUtil.getPackageInfo(manager, packageName, 0, false);
                    if (pkgInfo != null) {
                        // Keyed by package name, so a repeated name keeps a single update time.
                        versions.put(packageName, pkgInfo.lastUpdateTime);
                        if (pkgInfo.applicationInfo != null) {
                            keys.append(pkgInfo.applicationInfo.publicSourceDir);
                        }
                    }
                }
            }

            String hashStr = computeHash(keys.toString());
            if (TextUtils.isEmpty(hashStr)) {
                return "";
            }

            // The hash output is read as comma-separated entries whose text before the first ':'
            // is a package name; that name selects the update time recorded above.
            String[] hashArr = hashStr.split(",");
            StringBuilder sb = new StringBuilder();

            for (String hash : hashArr) {
                if (hash != null) {
                    String[] infoArr = hash.split(":");
                    if (infoArr.length > 0) {
                        if (sb.length() != 0) {
                            sb.append(',');
                        }

                        Long lastUpdateTime = versions.get(infoArr[0]);
                        sb.append(hash);
                        if (lastUpdateTime != null) {
                            // Appends the update time in hex after '|', e.g. lastUpdateTime 255
                            // adds "|ff"; entries whose name has no recorded time are copied
                            // unchanged.
                            sb.append('|').append(Long.toHexString(lastUpdateTime));
                        }
                    }
                }
            }
            return sb.toString();
        } 
        return "";
    }
    /**
     * Applies the same encoding to the subclass's intent packages; getValue uses it for its
     * optional third part.
     */
    public final String getPackageVersions( Context context) {
         List<String> packages = getIntentPackages();
        return buildPackageVersions(packages, context);
   }

    /**
     * Subclass hook that turns the joined name:path text into the string parsed in
     * buildPackageVersions; a null or empty result makes that method return "".
     */
    public abstract String computeHash(String origin);
    
}
