/*
 * MULTIPART request whose parameters are built from a map, with one NameValue for each entry.
 */
package com.sec.engine.http.request;

import com.sec.engine.http.params.NameValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MultipartRequest extends Request {
	
	public MultipartRequest(String url) {
		super(url);
	}

	/**
	 * Replaces any earlier parameter list rather than adding to it. Order follows the map's
	 * iteration order, and a null map throws NullPointerException.
	 */
	public final <V> void setParams(Map<String, V> params) {
		List<NameValue> list = new ArrayList<NameValue>();
		for (Map.Entry<String, V> entry : params.entrySet()) {
			NameValue param = new NameValue();
			param.setName(entry.getKey());
			param.setValue(entry.getValue());
			list.add(param);
		}
		this.params = list;
	}

	public final int getType() {
		return Request.RequestType.MULTIPART;
	}

}
