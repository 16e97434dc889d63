/*
 * Executor2 implementation that hands every request to one HttpDispatcher, built once from the
 * given connection options or from DefaultConnectionOptions when none are given.
 */
package com.sec.engine.http.executor;

import com.sec.engine.http.request.Request;
import com.sec.engine.http.transport.HttpDispatcher;
import com.sec.engine.http.options.ConnectionOptions;
import com.sec.engine.http.options.DefaultConnectionOptions;
import com.sec.engine.http.response.HttpResponse;

public final class DefaultExecutor implements Executor2 {
	
	/**
	 * All calls to execute share this dispatcher, so its defaultProxy and sslFactory, once set,
	 * apply to every later request.
	 */
	public HttpDispatcher transport;

	public DefaultExecutor() {
		this(new DefaultConnectionOptions());
	}

	public DefaultExecutor(ConnectionOptions settings) {
		this.transport = new HttpDispatcher(settings);
	}

	@Override
	public HttpResponse execute(Request request) {
		return this.transport.execute(request);
	}

}
