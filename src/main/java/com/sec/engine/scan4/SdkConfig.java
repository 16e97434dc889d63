package com.sec.engine.scan4;

import android.text.TextUtils;

import com.sec.engine.core.AppContext;
import com.sec.engine.config.ChainedConfig;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives scan limits and the efbf level from the live ChainedConfig when one is attached, falling
 * back to a JSON copy in sdk.conf. The constructor only loads that file; init attaches the live
 * config, listens for changes and rewrites the file, and each change rewrites it again on a worker
 * thread through ConfigRunnable.
 */
public final class SdkConfig
{
	/**
	 * The first value of each pair is the retention in days that ExpRecordStore.purgeGroup uses;
	 * these pairs apply when no config entry matches.
	 */
	public static final int[] DEFAULT_GROUP_A_LIMITS = new int[]{7, 3};
	public static final int[] DEFAULT_GROUP_B_LIMITS = new int[]{7, 10};
	public AppContext config;
    public JSONObject fileConfig;
	public ChainedConfig source;

    public SdkConfig(AppContext config)
    {
        String path = configPath(config);

        File file = new File(path);

        if (file.exists())
        {
            // fileConfig stays null if the file is absent or unreadable, and config and source
            // stay null until init.
            fileConfig = JsonFileIo.readJson(path);
        }
    }

    public static String configPath(AppContext context)
    {
        return JsonFileIo.getDirectory(context).concat(File.separator).concat("sdk.conf");
    }

    public static String readString(ChainedConfig chainedConfig, String key)
    {
        Object configValue = chainedConfig.get(key);
        // Absent or non-string values read as the empty string.
        return configValue instanceof String ? (String) configValue : "";
    }

    public static int readInt(ChainedConfig chainedConfig, String key)
    {
        String value = readString(chainedConfig, key);

        if (TextUtils.isEmpty(value))
        {
            return 0;
        }

        try
        {
            // Example: "12" gives 12, while "", "abc" or a non-string value give 0.
            return Integer.parseInt(value);
        }
        catch (NumberFormatException exception)
        {
            return 0;
        }
    }

    /**
     * Synchronized because init's thread and the listener's worker thread can both write the same
     * file.
     */
    private synchronized void writeConfig(ChainedConfig chainedConfig)
    {
        String path = configPath(config);

        try
        {
            JSONObject configFileObject = new JSONObject();

            // The file uses short keys: conf.version goes to ee2, sdk.efbf to ee1 as an int, and
            // sdk.lehs to ss1 only when it is a JSON object.
            configFileObject.put("ee2", readString(chainedConfig, "conf.version"));

            configFileObject.put("ee1", readInt(chainedConfig, "sdk.efbf"));
            Object value = chainedConfig.get("sdk.lehs");
            // With org.json, putting null removes the name, so a non-object sdk.lehs leaves no ss1
            // in the file.
            configFileObject.put("ss1", value instanceof JSONObject ? (JSONObject) value : null);
            JsonFileIo.writeJson(path, configFileObject);
        }
        catch (JSONException exception)
        {

        }
    }

    private Object getValue(String key)
    {
        return source != null ? source.get(key) : null;
    }

    /**
     * Like readInt, but reads the attached source, giving 0 while none is attached.
     */
    private int getIntValue(String key)
    {
        Object value = getValue(key);

        String strValue = value instanceof String ? (String) value : null;

        if (TextUtils.isEmpty(strValue))
        {
            return 0;
        }

        try
        {
            return Integer.parseInt(strValue);
        }
        catch (NumberFormatException exception)
        {
            return 0;
        }
    }

    public final int[] getLimitsA(int level)
    {
        return lookupLimits("a", level, DEFAULT_GROUP_A_LIMITS);
    }

	public final int getEfbfFlag()
	{
		int level = getIntValue("sdk.efbf");

		// the file copy is only consulted while no live config is attached
		if (level == 0 && fileConfig != null && source == null)
		{
			level = fileConfig.optInt("ee1", 0);
		}

		return level;
	}

    public final int[] getLimitsB(int feature)
    {
        return lookupLimits("b", feature, DEFAULT_GROUP_B_LIMITS);
    }

    public final int[] lookupLimits(String group, int level, int[] defaults)
    {
        Object scanModeValue = getValue("sdk.lehs");
        JSONObject scanModeConfig = scanModeValue instanceof JSONObject ? (JSONObject) scanModeValue : null;

        // Unlike getEfbfFlag, the file copy is used whenever the live sdk.lehs is not a JSON
        // object, even with a source attached.
        if (scanModeConfig == null && fileConfig != null)
        {
            scanModeConfig = fileConfig.optJSONObject("ss1");
        }

        if (scanModeConfig != null)
        {
            JSONObject group_b = scanModeConfig.optJSONObject(group);

            if (group_b != null)
            {
                // Example: with {"a":{"3":[5,2],"d":[7,1]}}, level 3 gives [5,2], level 9 falls
                // back to "d" and gives [7,1], and group "b" keeps its defaults; missing array
                // items read as 0.
                JSONArray group_b2 = group_b.optJSONArray(String.valueOf(level));

                if (group_b2 == null)
                {
                    group_b2 = group_b.optJSONArray("d");
                }

                if (group_b2 != null)
                {
                    defaults = new int[]{group_b2.optInt(0), group_b2.optInt(1)};
                }
            }
        }

        return defaults;
    }

	public final void init(AppContext context)
	{
		config = context;
		// source is set before the listener is added, so the runnable it later starts and
		// lookupLimits both see the live config.
		source = context.getConfig();
		source.addListener(new ConfigListener(this));
		writeConfig(source);
	}

    public static ChainedConfig getSource(SdkConfig sdkConfig)
    {
        return sdkConfig.source;
    }

    public static void persistSource(SdkConfig sdkConfig, ChainedConfig chainedConfig)
    {
        sdkConfig.writeConfig(chainedConfig);
    }
}
