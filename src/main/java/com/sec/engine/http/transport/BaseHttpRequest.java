/*
 * Opens and configures a URL connection for one HTTP request, with the request method and default
 * headers supplied by subclasses. The constructor opens the connection, through an HTTP proxy when
 * one is given and with the given SSL factory for https, then wraps it in SafeHttpConnection. It
 * turns caching off and input on, then sets the method and default headers. Callers then apply
 * headers and options and write the body through getOutputStream. getResponse connects and wraps
 * the result, and disconnect hands the connection to HttpUtil.
 */
package com.sec.engine.http.transport;

import com.sec.engine.http.params.NameValue;
import com.sec.engine.http.request.Request.ProxyConfig;
import com.sec.engine.http.options.ConnectionOptions;
import com.sec.engine.http.response.HttpResponse;
import com.sec.engine.http.response.UrlConnectionResponse;
import com.sec.engine.http.util.HttpUtil;
import com.sec.engine.util.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public abstract class BaseHttpRequest {
	public HttpURLConnection connection;

	public BaseHttpRequest(String url, SSLSocketFactory sslFactory, ProxyConfig proxy) throws IOException {
		URL mUrl = new URL(url);
		HttpURLConnection urlConnection;
		// Lowercasing with a fixed locale lets "HTTPS" match too, whatever the default locale is.
		if ("https".equals(mUrl.getProtocol().toLowerCase(Locale.US))) {
			urlConnection = openConnection(mUrl, sslFactory, proxy);
		} else if (proxy == null) {
			urlConnection = (HttpURLConnection) mUrl.openConnection();
		} else {
			urlConnection = (HttpURLConnection) mUrl.openConnection(BaseHttpRequest.createProxy(proxy));
		}
		connection = new SafeHttpConnection(urlConnection);
		connection.setUseCaches(false);
		connection.setDoInput(true);
		// getMethod and applyDefaultHeaders run during superclass construction, so subclass field
		// initializers have not run yet.
		connection.setRequestMethod(getMethod());
		applyDefaultHeaders();
	}
	
	// The SSL socket factory, when given, is applied with or without a proxy.
	public static HttpURLConnection openConnection(URL url, SSLSocketFactory sslFactory,
			ProxyConfig proxy) throws IOException {
		try {
			HttpsURLConnection httpsConnection;
			if (proxy == null) {
				httpsConnection = (HttpsURLConnection) url.openConnection();
			} else {
				httpsConnection = (HttpsURLConnection) url.openConnection(BaseHttpRequest.createProxy(proxy));
			}
			if (sslFactory != null) {
				httpsConnection.setSSLSocketFactory(sslFactory);
			}
			return httpsConnection;
		} catch (Error e) {
			throw new IOException("open connection filed", e);
		}
	}

	public abstract String getMethod();

	public abstract void writeBody(List<NameValue> params) throws IOException;

	public final HttpResponse getResponse() throws IOException {
		connection.connect();
		return new UrlConnectionResponse(connection);
	}

	public final OutputStream getOutputStream() throws IOException {
		// Returns null with a warning instead of throwing, so callers must check the result.
		if (this.connection == null) {
			Logger.logWarn("mConnection is null when getOutputStream");
			return null;
		}
		try {
			return this.connection.getOutputStream();
		} catch (NullPointerException ex) {
			throw new IOException("System Error: SDK catch HttpURLConnection exception: ", ex);
		}
	}

	public final void disconnect() {
		HttpUtil.disconnect(connection);
	}

	public abstract void applyDefaultHeaders();

	public static Proxy createProxy(ProxyConfig proxy) {
		// proxy must be non-null, and a port outside 0 to 65535 throws IllegalArgumentException.
		InetSocketAddress netAddress = new InetSocketAddress(proxy.getHost(), proxy.getPort());
		return new Proxy(Proxy.Type.HTTP, netAddress);
	}

	public final void applyHeaders(Map<String, String> headers) {
		// setRequestProperty replaces any earlier value for the same name, default headers
		// included, and must run before connect.
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			connection.setRequestProperty(entry.getKey(), entry.getValue());
		}
	}

	public final void applySettings(ConnectionOptions settings) {
		if ((this.connection != null) && (settings != null)) {
			settings.applyTo(this.connection);
		}
	}
}
