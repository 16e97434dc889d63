/*
 * Keeps per-function timestamp lists in the exp.rec JSON file under groups "a" and "b", each
 * mapping a numeric funcId key to an array of timestamps. The constructor loads the file or starts
 * empty; addTimestamp appends a new value and rewrites the whole file; purgeExpired drops values
 * older than the retention days SdkConfig gives per group and funcId, writing back only when
 * something changed.
 */
package com.sec.engine.scan4;

import android.text.TextUtils;

import com.sec.engine.core.AppContext;
import com.sec.engine.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExpRecordStore
{
	public final AppContext config;
	public JSONObject records;

	public ExpRecordStore(AppContext config)
	{
		JSONObject fileObject;
		this.config = config;

		fileObject = JsonFileIo.readJson(ExpRecordStore.filePath(config));

		records = fileObject;
		// readJson returns null for a missing, empty, unreadable or malformed file, so the store
		// then starts from an empty object.
		if (records == null)
		{
			records = new JSONObject();
		}

		try
		{
			// Both groups are ensured here so that addTimestamp, which throws for an absent group,
			// works for "a" and "b".
			if (records.optJSONObject("a") == null)
			{
				records.put("a", new JSONObject());
			}

			if (records.optJSONObject("b") == null)
			{
				records.put("b", new JSONObject());
			}
		}
		catch (JSONException e)
		{

		}
	}

	public static String filePath(AppContext context)
	{
		return JsonFileIo.getDirectory(context).concat(File.separator).concat("exp.rec");
	}

	/**
	 * Returns an empty list when the group or funcId entry is missing; a non-numeric array element
	 * reads as 0 through optLong.
	 */
	public final List<Long> getTimestamps(String group, int funcId)
	{
		List<Long> result = new ArrayList<>();

		JSONObject groupObject = records.optJSONObject(group);

		if (groupObject == null)
		{
			return result;
		}

		JSONArray timestampArray = groupObject.optJSONArray(String.valueOf(funcId));

		if (timestampArray == null)
		{
			return result;
		}

		for (int i = 0, len = timestampArray.length(); i < len; ++i)
		{
			result.add(timestampArray.optLong(i));
		}

		return result;
	}

	public final List<Integer> getKeys(String group)
	{
		List<Integer> result = new ArrayList<>();

		JSONObject groupObject = records.optJSONObject(group);

		if (groupObject == null)
		{
			return result;
		}

		Iterator keys = groupObject.keys();

		while (keys.hasNext())
		{
			try
			{
				// JSON names are strings; a name that does not parse as an integer is logged and
				// skipped.
				result.add(Integer.valueOf((String) keys.next()));
			}
			catch (NumberFormatException e)
			{
				Logger.logWarn("funcId is not available!!!");
			}
		}

		return result;
	}

	public final boolean addTimestamp(String group, int funcId, long timestamp) throws JSONException
	{

		JSONObject groupObject = records.optJSONObject(group);

		if (groupObject == null)
		{
			throw new JSONException(String.format("there is not a node named \"%s\" ", group));
		}

		JSONArray timestampArray = groupObject.optJSONArray(String.valueOf(funcId));

		if (timestampArray == null)
		{
			timestampArray = new JSONArray();
			groupObject.put(String.valueOf(funcId), timestampArray);
		}

		// A linear scan rejects duplicates: if the timestamp is already stored, false is returned
		// and the file is not rewritten.
		int i = 0;
		int len = timestampArray.length();
		while (i < len)
		{
			if (timestamp == timestampArray.optLong(i))
			{

				return false;
			}
			++i;
		}

		timestampArray.put(timestamp);
		// The whole records object is written on every successful add, not only the changed group.
		JsonFileIo.writeJson(ExpRecordStore.filePath(config), records);
		return true;
	}

	public final void purgeExpired(SdkConfig config)
	{
		boolean purgedA = purgeGroup(config, "a");
		boolean purgedB = purgeGroup(config, "b");

		// Both groups are purged before this check, so neither is skipped, and the file is written
		// at most once.
		if (purgedA || purgedB)
		{
			JsonFileIo.writeJson(ExpRecordStore.filePath(this.config), records);
		}
	}

	private boolean purgeGroup(SdkConfig config, String group)
	{
		JSONObject groupObject = records.optJSONObject(group);

		if (groupObject == null)
		{
			return false;
		}

		long now = System.currentTimeMillis() / 1000;

		Iterator keys = groupObject.keys();

		List<Integer> expiredIndices = new ArrayList<>();

		boolean purged = false;

		while (keys.hasNext())
		{
			String key = (String) keys.next();

			JSONArray operateArray = groupObject.optJSONArray(key);

			expiredIndices.clear();

			// Keys must be numeric here; a non-numeric key makes parseInt throw
			// NumberFormatException out of purgeExpired.
			int funcId = Integer.parseInt(key);

			int[] defaults = TextUtils.equals("b", group) ? SdkConfig.DEFAULT_GROUP_B_LIMITS : SdkConfig.DEFAULT_GROUP_A_LIMITS;

			int[] limits = config.lookupLimits(group, funcId, defaults);

			// the first limit is the retention period in days
			long expiryWindow = limits[0] * 24L * 60 * 60;

			int i = 0;

			for (int count = operateArray.length(); i < count; ++i)
			{
				// Example: with limits[0] of 7 the window is 604800 seconds, so a stored 1000 is
				// dropped once now passes 605800; stored values are compared as seconds.
				if (operateArray.optLong(i) + expiryWindow < now)
				{
					expiredIndices.add(i);
				}
			}


			if (!expiredIndices.isEmpty())
			{
				// remove from the back so the remaining indices stay valid
				for (i = expiredIndices.size() - 1; i >= 0; --i)
				{
					operateArray.remove(expiredIndices.get(i));
				}

				purged = true;
			}
		}

		return purged;
	}
}
