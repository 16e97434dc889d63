/*
 * HttpURLConnection decorator that forwards each call to a wrapped connection and converts runtime
 * exceptions from the I/O calls into checked ones. connect, getContent, getInputStream,
 * getOutputStream, getPermission, getResponseCode and getResponseMessage rethrow a
 * RuntimeException as IOException with the original as the cause, and setRequestMethod rethrows it
 * as ProtocolException. getHeaderFields and getRequestProperties print the error and return an
 * empty map instead. The other methods pass straight through, so exceptions from them reach the
 * caller unchanged.
 */
package com.sec.engine.http.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class SafeHttpConnection extends HttpURLConnection {
	/**
	 * All connection state lives in the delegate; these overrides never read the fields inherited
	 * from HttpURLConnection.
	 */
	public final HttpURLConnection delegate;

	public SafeHttpConnection(HttpURLConnection connection) {
		// super(null) leaves the inherited url field null, so getURL reports the delegate's URL
		// instead.
		super(null);
		// Rejecting null here lets every forwarding method use delegate without a null check.
		if (connection == null) {
			throw new IllegalArgumentException("connection is null!");
		}
		delegate = connection;
	}

	public final void addRequestProperty(String field, String newValue) {
		delegate.addRequestProperty(field, newValue);
	}

	/**
	 * Runtime failures become IOExceptions, so BaseHttpRequest.getResponse and the dispatcher's
	 * disconnect path see a single exception type.
	 */
	public final void connect() throws IOException {
		try {
			delegate.connect();
		} catch (RuntimeException ex) {
			throw new IOException("System Error: SDK catch HttpURLConnection exception: ", ex);
		}
	}

	public final void disconnect() {
		delegate.disconnect();
	}

	/**
	 * Asks the delegate about obj itself, so the result is whatever the delegate's own equals
	 * gives for obj.
	 */
	public final boolean equals(Object obj) {
		return delegate.equals(obj);
	}

	public final boolean getAllowUserInteraction() {
		return delegate.getAllowUserInteraction();
	}

	public final int getConnectTimeout() {
		return delegate.getConnectTimeout();
	}

	public final Object getContent() throws IOException {
		try {
			return delegate.getContent();
		} catch (RuntimeException ex) {
			throw new IOException("System Error: SDK catch HttpURLConnection exception: ", ex);
		}
	}

	@SuppressWarnings("rawtypes")
	public final Object getContent(Class[] types) throws IOException {
		try {
			return delegate.getContent(types);
		} catch (RuntimeException ex) {
			throw new IOException("System Error: SDK catch HttpURLConnection exception: ", ex);
		}
	}

	public final String getContentEncoding() {
		return delegate.getContentEncoding();
	}

	public final int getContentLength() {
		return delegate.getContentLength();
	}

	public final String getContentType() {
		return delegate.getContentType();
	}

	public final long getDate() {
		return delegate.getDate();
	}

	public final boolean getDefaultUseCaches() {
		return delegate.getDefaultUseCaches();
	}

	public final boolean getDoInput() {
		return delegate.getDoInput();
	}

	public final boolean getDoOutput() {
		return delegate.getDoOutput();
	}

	public final InputStream getErrorStream() {
		return delegate.getErrorStream();
	}

	public final long getExpiration() {
		return delegate.getExpiration();
	}

	public final String getHeaderField(int pos) {
		return delegate.getHeaderField(pos);
	}

	public final String getHeaderField(String key) {
		return delegate.getHeaderField(key);
	}

	public final long getHeaderFieldDate(String field, long defaultValue) {
		return delegate.getHeaderFieldDate(field, defaultValue);
	}

	public final int getHeaderFieldInt(String field, int defaultValue) {
		return delegate.getHeaderFieldInt(field, defaultValue);
	}

	public final String getHeaderFieldKey(int posn) {
		return delegate.getHeaderFieldKey(posn);
	}

	/**
	 * On a failure, prints the stack trace and returns an immutable empty map, so the caller sees
	 * a failure the same way as a response with no headers.
	 */
	public final Map<String, List<String>> getHeaderFields() {
		try {
			return delegate.getHeaderFields();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return Collections.emptyMap();
	}

	public final long getIfModifiedSince() {
		return delegate.getIfModifiedSince();
	}

	/**
	 * An IOException from the delegate, for example on an error status, passes through unchanged;
	 * only runtime exceptions are wrapped.
	 */
	public final InputStream getInputStream() throws IOException {
		try {
			return delegate.getInputStream();
		} catch (RuntimeException ex) {
			throw new IOException("System Error: SDK catch HttpURLConnection exception: ", ex);
		}
	}

	public final boolean getInstanceFollowRedirects() {
		return delegate.getInstanceFollowRedirects();
	}

	public final long getLastModified() {
		return delegate.getLastModified();
	}

	/**
	 * FormPost and MultipartPost write their bodies through this stream; a runtime failure while
	 * opening it becomes an IOException.
	 */
	public final OutputStream getOutputStream() throws IOException {
		try {
			return delegate.getOutputStream();
		} catch (RuntimeException ex) {
			throw new IOException("System Error: SDK catch HttpURLConnection exception: ", ex);
		}
	}

	public final Permission getPermission() throws IOException {
		try {
			return delegate.getPermission();
		} catch (RuntimeException ex) {
			throw new IOException("System Error: SDK catch HttpURLConnection exception: ", ex);
		}
	}

	public final int getReadTimeout() {
		return delegate.getReadTimeout();
	}

	public final String getRequestMethod() {
		return delegate.getRequestMethod();
	}

	/**
	 * Standard URLConnection throws IllegalStateException here once connected; like
	 * getHeaderFields, the error is printed and an empty immutable map is returned.
	 */
	public final Map<String, List<String>> getRequestProperties() {
		try {
			return delegate.getRequestProperties();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		}
		return Collections.emptyMap();
	}

	public final String getRequestProperty(String field) {
		return delegate.getRequestProperty(field);
	}

	public final int getResponseCode() throws IOException {
		try {
			return delegate.getResponseCode();
		} catch (RuntimeException ex) {
			throw new IOException("System Error: SDK catch HttpURLConnection exception: ", ex);
		}
	}

	public final String getResponseMessage() throws IOException {
		try {
			return delegate.getResponseMessage();
		} catch (RuntimeException ex) {
			throw new IOException("System Error: SDK catch HttpURLConnection exception: ", ex);
		}
	}

	public final URL getURL() {
		return delegate.getURL();
	}

	public final boolean getUseCaches() {
		return delegate.getUseCaches();
	}

	/**
	 * Uses the delegate's hash code, matching the delegated equals above.
	 */
	public final int hashCode() {
		return delegate.hashCode();
	}

	public final void setAllowUserInteraction(boolean bool) {
		delegate.setAllowUserInteraction(bool);
	}

	/**
	 * Not converted: an IllegalStateException from the delegate, for example after connecting,
	 * reaches the caller as is.
	 */
	public final void setChunkedStreamingMode(int chunkLength) {
		delegate.setChunkedStreamingMode(chunkLength);
	}

	/**
	 * Timeouts are stored on the delegate, so ConnectionOptions applied to the wrapper through
	 * applySettings reach the real connection.
	 */
	public final void setConnectTimeout(int timeoutMillis) {
		delegate.setConnectTimeout(timeoutMillis);
	}

	public final void setDefaultUseCaches(boolean defaultuseCaches) {
		delegate.setDefaultUseCaches(defaultuseCaches);
	}

	public final void setDoInput(boolean doinput) {
		delegate.setDoInput(doinput);
	}

	public final void setDoOutput(boolean dooutput) {
		delegate.setDoOutput(dooutput);
	}

	/**
	 * Like the other streaming-mode setters, this is not converted, so a delegate that is already
	 * connected throws IllegalStateException directly.
	 */
	public final void setFixedLengthStreamingMode(int contentLength) {
		delegate.setFixedLengthStreamingMode(contentLength);
	}

	public final void setFixedLengthStreamingMode(long contentLength) {
		delegate.setFixedLengthStreamingMode(contentLength);
	}

	public final void setIfModifiedSince(long newifmodifiedsince) {
		delegate.setIfModifiedSince(newifmodifiedsince);
	}

	public final void setInstanceFollowRedirects(boolean followRedirects) {
		delegate.setInstanceFollowRedirects(followRedirects);
	}

	public final void setReadTimeout(int timeoutMillis) {
		delegate.setReadTimeout(timeoutMillis);
	}

	/**
	 * ProtocolException is an IOException subtype, so BaseHttpRequest's constructor propagates it.
	 * The cause is attached with initCause because ProtocolException has no constructor that takes
	 * a cause.
	 */
	public final void setRequestMethod(String method) throws ProtocolException {
		try {
			delegate.setRequestMethod(method);
		} catch (RuntimeException ex) {
			ProtocolException protocolException = new ProtocolException("System Error: SDK catch HttpURLConnection exception: ");
			protocolException.initCause(ex);
			throw protocolException;
		}
	}

	/**
	 * Default and caller headers arrive here. Once connected, the delegate throws
	 * IllegalStateException, and that exception is not converted.
	 */
	public final void setRequestProperty(String field, String newValue) {
		delegate.setRequestProperty(field, newValue);
	}

	public final void setUseCaches(boolean usecaches) {
		delegate.setUseCaches(usecaches);
	}

	/**
	 * Shows the delegate's description, not the wrapper's.
	 */
	public final String toString() {
		return delegate.toString();
	}

	public final boolean usingProxy() {
		return delegate.usingProxy();
	}
}
