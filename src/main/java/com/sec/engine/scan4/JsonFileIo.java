/*
 * Reads and writes one JSON object per file and resolves the avlexpc directory under the app's
 * base dir; failures are swallowed, so callers see null on a failed read and nothing on a failed
 * write.
 */
package com.sec.engine.scan4;

import android.text.TextUtils;

import com.sec.engine.core.AppContext;
import com.sec.engine.util.Charsets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonFileIo
{
	public static void writeJson(String filePath, JSONObject object)
	{
		// A null or empty path makes the write do nothing.
		if (TextUtils.isEmpty(filePath))
		{
			return;
		}

		FileOutputStream writer = null;
		try
		{

			// FileOutputStream truncates an existing file, so a write that fails partway can leave
			// it empty or partial.
			writer = new FileOutputStream(filePath);
			String content = object.toString();
			byte[] contentBytes = content.getBytes(Charsets.UTF8);

			writer.write(contentBytes);
			writer.flush();
		}
		catch (IOException iOException)
		{
			iOException.getLocalizedMessage();
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (IOException iOException)
				{
					iOException.getLocalizedMessage();
				}
			}

		}
	}

	public static JSONObject readJson(String filePath)
	{
		JSONObject result = null;
		if (TextUtils.isEmpty(filePath))
		{
			return result;
		}

		File file = new File(filePath);
		if (!file.exists())
		{
			return result;
		}

		InputStreamReader reader = null;
		try
		{
			StringBuilder returnStr = new StringBuilder();
			reader = new InputStreamReader(new FileInputStream(filePath));

			char[] buf = new char[4096];
			int len;

			while ((len = reader.read(buf)) != -1)
			{
				returnStr.append(buf, 0, len);
			}

			// An empty file yields null rather than an empty object, the same as a missing file.
			if (returnStr.length() > 0)
			{
				result = new JSONObject(returnStr.toString());
			}
		}
		catch (IOException iOException)
		{
			iOException.getLocalizedMessage();
		}
		catch (JSONException jSONException)
		{
			jSONException.getLocalizedMessage();
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException iOException)
				{

				}
			}

		}
		return result;
	}

	public static String getDirectory(AppContext context)
	{
		File file = new File(context.getBaseDir(), "avlexpc");
		if (!file.exists())
		{
			// The directory is created on demand, so paths built from it have an existing parent
			// whenever mkdirs succeeds.
			file.mkdirs();
		}

		return file.getAbsolutePath();
	}
}
