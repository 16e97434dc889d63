package app.cell;

import android.content.Context;

import java.util.Map;

/** A request of the location reporting (ReportRequest): what it sends and where. */
public abstract class ReportBase {
    public final Context context;
    public final RequestOptions options;

    public ReportBase(Context context, RequestOptions options) {
        this.context = context;
        this.options = options;
    }

    public abstract boolean isRetry();

    public abstract String getUri();

    public abstract Map<String, String> getParams();

    public abstract String getToken();

    public abstract String getKey();

    public abstract boolean isSecure();

    public abstract String getKind();

    public abstract byte[] getBody();

    public abstract byte[] getPayload();

    public abstract String getMethod();

    public abstract Map<String, String> getHeaders();
}
