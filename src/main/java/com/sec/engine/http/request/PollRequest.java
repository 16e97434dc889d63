/*
 * POLL request, which HttpDispatcher sends with KeepAliveGet.
 */
package com.sec.engine.http.request;

public final class PollRequest extends Request {
	
	public PollRequest(String url) {
		super(url);
	}

	public final int getType() {
		return Request.RequestType.POLL;
	}
	
}
