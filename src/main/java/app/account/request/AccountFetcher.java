package app.account.request;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import app.base.BaseUrlProvider;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class AccountFetcher {
    public static final void requestAccount(final String appSource, final boolean isTest, final String domain, final AccountCallback callback) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    String serverUrl = isTest ? "https://t-api." + domain : "https://api." + domain;
                    JSONObject paramObject = new JSONObject();
                    paramObject.put("appSource", appSource);
                    OkHttpClient client = new OkHttpClient();
                    Request.Builder builder = new Request.Builder();
                    builder.header("Content-Type", "application/json");
                    builder.url(BaseUrlProvider.serverUrl(serverUrl + ".com/account/acc/as"));
                    RequestBody.Companion requestBody = RequestBody.Companion;
                    MediaType mediaType = MediaType.Companion.get("application/json; charset=utf-8");
                    String paramStr = paramObject.toString();
                    builder.post(requestBody.create(mediaType, paramStr));
                    Response response = client.newCall(builder.build()).execute();
                    if (response.code() != 200) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        return;
                    }
                    ResponseBody responseBody = response.body();
                    // the "data" field is encoded; decoding yields a JSON array
                    String decodeStr = secure.data.codec.DataDecoder.decode(new JSONObject(responseBody.string()).getString("data"));
                    JSONArray array = new JSONArray(decodeStr);
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String atype = obj.getString("atype");
                        if (atype != null) {
                            switch (atype) {
                                case "1":
                                    if (callback != null) {
                                        callback.applyLegacyKeys(obj.getString("ak"), obj.getString("sk"));
                                    }
                                    break;
                                case "2":
                                    if (callback != null) {
                                        callback.applyKeys(obj.getString("ak"), obj.getString("sk"));
                                    }
                                    break;
                                case "3":
                                    if (callback != null) {
                                        callback.applyAppKey(obj.getString("appKey"));
                                    }
                                    break;
                                case "4":
                                    if (callback != null) {
                                        callback.applyBackupAppKey(obj.getString("appKey"));
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("dst:", "request error " + e.getMessage());
                    if (callback != null) {
                        callback.onFailure();
                    }
                }

            }
        }).start();
    }
}
