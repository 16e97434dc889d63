/*
 * Multipart POST transport. Its default headers set a multipart/form-data Content-Type with a
 * fixed boundary, and its body is written by passing the parameters and the connection's output
 * stream to HttpUtil.writeMultipart.
 */
package com.sec.engine.http.transport;

import com.sec.engine.http.params.NameValue;
import com.sec.engine.http.request.Request.ProxyConfig;
import com.sec.engine.http.util.HttpUtil;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

public final class MultipartPost extends BaseHttpRequest {
	public MultipartPost(String url, SSLSocketFactory sslFactory, ProxyConfig proxy)
			throws IOException {
		super(url, sslFactory, proxy);
	}

	public final String getMethod() {
		return "POST";
	}

	public final void writeBody(List<NameValue> params) throws IOException {
		// Output must be enabled before getOutputStream, which HttpURLConnection refuses
		// otherwise.
		connection.setDoOutput(true);

		HttpUtil.writeMultipart(getOutputStream(), params);
	}

	public final void applyDefaultHeaders() {
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setRequestProperty("Content-Type",
				"multipart/form-data;charset=utf-8;boundary=******");
	}
}
