/*
 * Turns a Request into a configured BaseHttpRequest and runs it. A proxy or options set on the
 * request take precedence over defaultProxy and settings. A positive DNS_TIMEOUT option first
 * resolves the host through DnsResolver with that limit, and the type code picks the transport
 * class. Options, headers and body are applied in that order before the response is fetched, and
 * any failure reaches the caller as the original throwable, checked exceptions included.
 */
package com.sec.engine.http.transport;

import com.sec.engine.http.params.NameValue;
import com.sec.engine.http.request.Request;
import com.sec.engine.http.request.Request.ProxyConfig;
import com.sec.engine.http.dns.DnsResolver;
import com.sec.engine.http.options.ConnectionOptions;
import com.sec.engine.http.response.HttpResponse;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public final class HttpDispatcher {
	public final ConnectionOptions settings;
	public ProxyConfig defaultProxy;
	public SSLSocketFactory sslFactory;

	public HttpDispatcher(ConnectionOptions options) {
		this.settings = options;
	}

	public final HttpResponse execute(Request request) {
		try {
			BaseHttpRequest baseRequest;
			int type = request.getType();
			String url = request.getUrl();
			ProxyConfig proxy = request.getProxy();
			ConnectionOptions options = request.getSettings();
			// Both getters return empty collections rather than null, so applyHeaders and
			// writeBody can iterate without null checks.
			Map<String, String> headers = request.getHeaders();
			List<NameValue> params = request.getParams();

			if (proxy == null) {
				proxy = this.defaultProxy;
			}
			if (options == null) {
				options = settings;
			}

			// DNS_TIMEOUT defaults to 0, which skips the lookup. A value such as 3000 passes 3000
			// to DnsResolver with the parsed URL, and a malformed URL throws MalformedURLException
			// here.
			long time = options != null ? options.getLong(
					"DNS_TIMEOUT", 0L) : 0L;
			if (time > 0L) {
				DnsResolver.resolve(new URL(url), time);
			}

			switch (type) {
			case Request.RequestType.GET:
				baseRequest = new DefaultGet(url, sslFactory, proxy);
				break;
			case Request.RequestType.POST:
				baseRequest = new FormPost(url, sslFactory, proxy);
				break;
			case Request.RequestType.POLL:
				baseRequest = new KeepAliveGet(url, sslFactory, proxy);
				break;
			case Request.RequestType.MULTIPART:
				baseRequest = new MultipartPost(url, sslFactory, proxy);
				break;
			// Codes outside RequestType, such as 0, are sent as GET.
			default:
				baseRequest = new DefaultGet(url, sslFactory, proxy);
			}
			try {
				// Options are applied first so they are on the connection before writeBody opens
				// it.
				baseRequest.applySettings(options);
				baseRequest.applyHeaders(headers);
				try {
					baseRequest.writeBody(params);
				} catch (ExceptionInInitializerError error) {
					IOException ioe = new IOException("SDK catch exception: ",
							error);
					throw ioe;
				}
				return baseRequest.getResponse();
			} catch (IOException ioe) {
				// Only IOExceptions disconnect here; other throwables go straight to the outer
				// catch.
				baseRequest.disconnect();
				throw ioe;
			}
		} catch (Throwable thrown) {
			// throwUnchecked always throws, so this throw is never reached; it only satisfies
			// Java's rule that the method must return or throw.
			throw throwUnchecked(thrown);
		}
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		// The cast to T is unchecked and erased at run time, so the original throwable propagates
		// unchanged.
		throw (T) thrown;
	}

}
