/*
 * POST transport that sends parameters as URL-encoded name=value pairs joined by '&', or sends a
 * single raw string when a parameter has no name.
 */
package com.sec.engine.http.transport;

import android.text.TextUtils;

import com.sec.engine.http.params.NameValue;
import com.sec.engine.http.request.Request.ProxyConfig;
import com.sec.engine.util.Charsets;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

public final class FormPost extends BaseHttpRequest {
	public FormPost(String url, SSLSocketFactory sslFactory, ProxyConfig proxy)
			throws IOException {
		super(url, sslFactory, proxy);
	}

	public final String getMethod() {
		return "POST";
	}

	public final void writeBody(List<NameValue> params) throws IOException {
		DataOutputStream dos = null;
		// Enabling output is needed before getOutputStream, which HttpURLConnection refuses
		// otherwise.
		connection.setDoOutput(true);
		NameValue param;
		StringBuilder builder = new StringBuilder();
		// Becomes true once the first pair is written, so '&' is placed only between pairs.
		boolean first = false;
		byte[] bytes = null;
		
		String name;
		String value;
		// For example, [(a, "1"), (b, "x y")] yields a=1&b=x+y, because URLEncoder encodes spaces
		// as '+'.
		for (Iterator<NameValue> iterator = params.iterator(); iterator
				.hasNext();) {
			param = iterator.next();
			name = param.getName();
			// A null value throws NullPointerException here, and the dispatcher then disconnects.
			value = param.getValue().toString();
			// A parameter without a name is sent as the whole raw body.
			if (TextUtils.isEmpty(name)) {
				bytes = value.getBytes("UTF-8");
				// The break discards pairs already built and skips later parameters, so only the
				// raw value is sent.
				break;
			}
			if (first) {
				builder.append('&');
			} else {
				first = true;
			}

			builder.append(URLEncoder.encode(name, "UTF-8"));
			builder.append('=');
			builder.append(URLEncoder.encode(value, "UTF-8"));
		}

		// An empty list gives a zero-length body, which is still sent as a POST.
		if (bytes == null) {
			bytes = builder.toString().getBytes(Charsets.UTF8);
		}
		try {
			try {
				dos = new DataOutputStream(connection.getOutputStream());
				dos.write(bytes);
				dos.flush();
			} catch (NullPointerException npe) {
				IOException ioe = new IOException(
						"SDK catch HttpURLConnection exception: ", npe);
				throw ioe;
			}
		} finally {
			// The stream is closed even when the write fails; the connection stays open for
			// getResponse.
			if (dos != null) {
				dos.close();
			}
		}
	}

	public final void applyDefaultHeaders() {
		connection.setRequestProperty("Connection", "Keep-Alive");
	}
}
