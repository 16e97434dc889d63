/*
 * Contract for sending a Request and returning its HttpResponse.
 */
package com.sec.engine.http.executor;

import com.sec.engine.http.request.Request;
import com.sec.engine.http.response.HttpResponse;

public abstract interface Executor2 {
	HttpResponse execute(Request request);
}
