package app.cell;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

public final class ReportRequest extends ReportBase {
	public byte[] body = null;
	public byte[] payload = null;
	public String key = "";
	public String uri = "";
	public String method = "";
	public Map<String, String> headers = null;
	public Map<String, String> params = null;
	public boolean secure = false;
	public boolean retry = false;
	public String token = null;
	
	public ReportRequest(Context context, RequestOptions options) {
		super(context,options);
	}

	@Override
	public final boolean isRetry() {
		return retry;
	}

	@Override	
	public final String getUri() {
		return uri;
	}
	
	@Override
	public final Map<String, String> getParams() {
		return params;
	}

	@Override
	public final String getToken(){
		return token;
	}

	@Override
	public final String getKey() {
		return key;
	}

	@Override
	public final boolean isSecure() {
		return secure;
	}

	public final void setUri(String uri) {
		this.uri = uri;
	}

	public final void setKey(String key) {
		if (!TextUtils.isEmpty(key)) {
			this.key = key;
		} else {
			this.key = "";
		}
	}

	@Override
	public final String getKind() {
		return "loc";
	}

	@Override
	public final byte[] getBody() {
		return body;
	}

	@Override
	public final byte[] getPayload() {
		return payload;
	}
	@Override
	public final String getMethod() {
		return method;
	}

	public final void setMethod(String method) {
		this.method = method;
	}

	@Override
	public final Map<String, String> getHeaders() {
		return headers;
	}
	
}
