/*
 * Posts log files in one multipart request and deletes them after an HTTP 200. sendFile and
 * sendFiles each build a fresh executor with 5-second connect and read timeouts, then delegate to
 * postFiles. postFiles sets the request headers and wraps the files, together with the caller's
 * encrypted header bytes, as a single "logFile" part. It turns any other status code into an
 * EngineException.
 */
package com.sec.engine.log.upload;

import android.util.ArrayMap;

import com.sec.engine.core.AppContext;
import com.sec.engine.http.executor.DefaultExecutor;
import com.sec.engine.http.executor.Executor2;
import com.sec.engine.http.options.ConnectionOptions;
import com.sec.engine.http.options.DefaultConnectionOptions;
import com.sec.engine.http.request.MultipartRequest;
import com.sec.engine.http.response.HttpResponse;
import com.sec.engine.http.flags.FlagChecker;
import com.sec.engine.log.upload.data.FileUploadBody;
import com.sec.engine.stats.upload.UploadReport;
import com.sec.engine.support.exception.EngineException;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LogSender2 {

    public static void sendFile(String channelKey, File file, AppContext sdkModule, byte[] headers)
            throws IOException, EngineException {
        List<File> single = new ArrayList<>();
        single.add(file);
        // A single file is wrapped in a one-element list so both entry points share postFiles.
        postFiles(createHttpClient(), channelKey, single, sdkModule, headers);
    }

    public static void sendFiles(String channelKey, List<File> files, AppContext sdkModule, byte[] headers)
            throws IOException, EngineException {
        postFiles(createHttpClient(), channelKey, files, sdkModule, headers);
    }

    public static Executor2 createHttpClient() {
        ConnectionOptions connectionOptions = new DefaultConnectionOptions();
        connectionOptions.setInt("CONNECT_TIMEOUT", 5000);
        connectionOptions.setInt("READ_TIMEOUT", 5000);
        return new DefaultExecutor(connectionOptions);
    }

    public static void postFiles(Executor2 httpRequest, final String channelKey, List<File> files, AppContext sdkModule, byte[] headers)
            throws IOException, EngineException {
        final List<File> payloads = files;
        final int count = payloads.size();
        final FileUploadBody uploadBody = new FileUploadBody(payloads, headers);
        // channelKey is the request target; LogUploader passes its log key, which for LogParams is
        // the URL built by the builder.
        MultipartRequest request = new MultipartRequest(channelKey);
        Map<String, String> headerMap = new ArrayMap<>();
        // Keep-Alive is used unless flag 8 is set in the "sdk.http.connection" config value; a
        // null sdkModule always keeps the connection alive.
        boolean isKeepAlive = sdkModule != null && FlagChecker.isFlagSet(sdkModule.getConfig().get("sdk.http.connection"), 8) ? false : true;
        String connectionHeader = isKeepAlive ? "Keep-Alive" : "Close";
        headerMap.put("Connection", connectionHeader);
        headerMap.put("Charset", "UTF-8");
        headerMap.put("X-Log-Version", "1.1");
        headerMap.put("Content-Type", "multipart/form-data;boundary=******");
        request.setHeaders(headerMap);
        Map partMap = new ArrayMap<>();
        partMap.put("logFile", uploadBody);
        request.setParams(partMap);
        HttpResponse response = httpRequest.execute(request);
        // A null response throws nothing and deletes nothing, so the caller treats it as a
        // successful send.
        if (response != null) {
            String msg;
            int responseCode;
            try {
                responseCode = response.getStatusCode();
                msg = response.getMessage();

            } finally {
                // Status and message are read before close() in the finally block, so the check
                // below works on values already captured.
                response.close();
            }
            // A non-200 status raises an EngineException whose detail is the "3"/"0300" report
            // code, and the files are left on disk.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                String code = UploadReport.Codes.build("3", "0300");
                EngineException re = new EngineException("response code is " + responseCode + msg);
                re.setDetail(code);
                throw re;
            } else {
                // Files are deleted only after a 200; files that no longer exist are skipped, and
                // the result of delete() is ignored.
                for (File file : payloads) {
                    if (file.exists()) {
                        String path = file.getPath();
                        file.delete();

                    }
                }
            }
        }
    }
}
