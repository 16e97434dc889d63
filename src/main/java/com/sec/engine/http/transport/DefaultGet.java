/*
 * Plain GET transport that sends no request body and sets only a Keep-Alive Connection header by
 * default.
 */
package com.sec.engine.http.transport;

import com.sec.engine.http.params.NameValue;
import com.sec.engine.http.request.Request.ProxyConfig;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

public final class DefaultGet extends BaseHttpRequest {
	public DefaultGet(String url, SSLSocketFactory sslFacotry, ProxyConfig proxy)
			throws IOException {
		super(url, sslFacotry, proxy);
	}

	public final String getMethod() {
		return "GET";
	}

	/**
	 * The params list is ignored, so any query parameters must already be in the URL.
	 */
	public final void writeBody(List<NameValue> params) {
	}

	public final void applyDefaultHeaders() {
		connection.setRequestProperty("Connection", "Keep-Alive");
	}
}
