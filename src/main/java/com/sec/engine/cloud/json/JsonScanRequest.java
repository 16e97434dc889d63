/*
 * Posts the scan request as gzipped JSON to the configured request URL and parses the JSON reply.
 * This handler does not fall back to another handler. A missing URL, a non-200 status or an empty
 * body each ends in an exception for the caller. configure() sets the target URL from the config's
 * plain request URL and doesn't touch any chained handler.
 */
package com.sec.engine.cloud.json;

import android.text.TextUtils;

import com.sec.engine.config3.EngineConfig;
import com.sec.engine.cloud.scan.CloudException;
import com.sec.engine.cloud.scan.CloudRequest;
import com.sec.engine.core.AppContext;
import com.sec.engine.http.dns.DnsResolver;
import com.sec.engine.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonScanRequest extends CloudRequest {

	public JsonScanRequest(AppContext context, EngineConfig config) {
		super(context, config);
	}

	@Override
	public JSONObject request(String json) throws CloudException, IOException, JSONException {

        	InputStream is = null;
  		OutputStream os = null;
      		boolean gzipped = false;

		try
		{
			// Unlike the binary handler, a missing URL is an error here rather than a reason to
			// fall back.
			if (TextUtils.isEmpty(getAccessToken())) { throw new CloudException("url is null or unset!"); }

            		validate();

            		URL url = new URL(getAccessToken());
			int connectTimeout = getTimeout();
			int postTimeout = getTimeout();
			boolean cloudEnabled = isCloudEnabled();

            		DnsResolver.resolve(url, postTimeout);

            		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            		conn.setRequestMethod("POST");
            		conn.setRequestProperty("Connection", cloudEnabled ? "Close" : "Keep-Alive");
            		conn.setRequestProperty("Content-Type", "application/json");
            		conn.setRequestProperty("Content-Encoding", "gzip");
            		conn.setRequestProperty("Accept-Encoding", "gzip");
            		conn.setConnectTimeout(postTimeout);
            		conn.setReadTimeout(connectTimeout);
            		conn.setDoInput(true);
            		conn.setDoOutput(true);

			getAccessToken();

            		os = conn.getOutputStream();

            		// The JSON text is written through a gzip stream, matching the
            		// Content-Encoding header set above.
            		IOUtils.writeString(json, new GZIPOutputStream(os));

            		int code = conn.getResponseCode();

            		// Every non-200 status, 520 included, is thrown as IOException.
            		if (code != HttpURLConnection.HTTP_OK) {
                		throw new IOException("http code " + code + " is not HTTP_OK");
            		}

            		String response = null;

            		is = conn.getInputStream();
            		InputStream inputStream = is;
            		// The reply is unzipped only when the server marks it as gzip; otherwise the
            		// raw stream is read directly as UTF-8 text.
            		if ("gzip".equalsIgnoreCase(conn.getHeaderField("Content-Encoding"))) {
                		gzipped = true;
                		inputStream = new GZIPInputStream(is);
            		}

            		response = IOUtils.readString(inputStream, "UTF-8");
            		// An empty or missing body is treated as an error, not as an empty result.
            		if (TextUtils.isEmpty(response)) { throw new CloudException("response body is empty"); }

            		JSONObject result = new JSONObject(response);
            		// The size recorded is the character count of the request and reply text, not
            		// the bytes sent over the wire.
            		addTimestamp(result, (long) json.length() + response.length());

			return result;
		} finally {
            		IOUtils.closeQuietly(os);
            		// the raw response stream is only closed when it was wrapped for gzip
            		if (gzipped) {
                		IOUtils.closeQuietly(is);
        		}
		}
	}

	@Override
	public void configure(EngineConfig config) {

		if (config == null) {return;}

		String url = config.getRequestUrl();

		setAccessToken(url);

		applyConfig(config);

	}

}
