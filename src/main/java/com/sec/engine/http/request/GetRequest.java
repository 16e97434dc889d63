/*
 * Request whose GET type code makes HttpDispatcher send a plain GET.
 */
package com.sec.engine.http.request;

public final class GetRequest extends Request {
	public GetRequest(String url) {
		super(url);
	}

	@Override
	public final int getType() {
		return Request.RequestType.GET;
	}

}
