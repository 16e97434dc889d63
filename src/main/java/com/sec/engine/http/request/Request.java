/*
 * Describes one HTTP call: its URL, an optional proxy, headers, name-value parameters, per-request
 * connection options, and a type code that subclasses return so HttpDispatcher can pick the
 * transport. The dispatcher reads everything through the getters, and headers or parameters that
 * were never set are read as empty collections.
 */
package com.sec.engine.http.request;

import com.sec.engine.http.params.NameValue;
import com.sec.engine.http.options.ConnectionOptions;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class Request {
	/**
	 * Null until set. getParams stores an empty list here on first read.
	 */
	public List<NameValue> params;
	public String url;
	public ProxyConfig proxy;
	public Map<String, String> headers;
	/**
	 * When null, HttpDispatcher uses its own settings instead.
	 */
	public ConnectionOptions settings;

	/**
	 * The url is not checked here; a malformed one fails later, when BaseHttpRequest parses it
	 * with new URL.
	 */
	public Request(String url) {
		this.url = url;
		this.proxy = null;
	}

	public final String getUrl() {
		return this.url;
	}

	public final ProxyConfig getProxy() {
		return this.proxy;
	}

	public final ConnectionOptions getSettings() {
		return this.settings;
	}

	/**
	 * The empty map stored here is immutable, so callers must use setHeaders rather than put
	 * entries into the returned map.
	 */
	public final Map<String, String> getHeaders() {
		if (this.headers == null) {
			this.headers = Collections.emptyMap();
		}
		return this.headers;
	}

	public final List<NameValue> getParams() {
		if (this.params == null) {
			this.params = Collections.emptyList();
		}
		return this.params;
	}

	public final void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public static abstract interface ProxyConfig {
		public abstract String getHost();

		public abstract int getPort();
	}

	/**
	 * Type codes compared by HttpDispatcher's switch; getType implementations return one of them.
	 */
	public static final class RequestType {
		protected RequestType() {
			
		}
		
		public static final int GET = 1;
		public static final int POST = 2;
		public static final int MULTIPART = 3;
		public static final int POLL = 4;
		public static final int[] VALUES = {GET, POST, MULTIPART, POLL};

		/**
		 * Returns a copy, so changing the result leaves VALUES intact.
		 */
		public static int[] values() {
			return VALUES.clone();
		}
	}

	public abstract int getType();
}
