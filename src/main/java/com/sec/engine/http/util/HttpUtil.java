/*
 * Helpers that close HTTP connections and write multipart/form-data request bodies. writeMultipart
 * walks name-value pairs and picks a part layout by value type: files, byte arrays and streams go
 * through writeFilePart, a MultipartSource expands into one file part per index through
 * writeFiles, and any other value becomes a text field. Every part opens with the fixed boundary
 * "--******" and the body ends with "--******--", so the request's Content-Type must declare
 * boundary ******. copyStream does the byte copy and closes each input stream after reading it.
 */
package com.sec.engine.http.util;

import com.sec.engine.http.params.NameValue;
import com.sec.engine.http.options.MultipartSource;
import com.sec.engine.util.Charsets;
import com.sec.engine.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

public final class HttpUtil {
    public static void disconnect(HttpURLConnection conn) {
        if (conn == null) {
            return;
        }
        try {
            InputStream is;
            // Responses with status 400 or above carry their body on the error stream, where
            // getInputStream would throw, so the stream that matches the status is the one closed.
            if (conn.getResponseCode() < 400) {
                is = conn.getInputStream();
            } else {
                is = conn.getErrorStream();
            }
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
        } catch (RuntimeException e2) {
            Logger.logWarnWithThrowable("disconnect catch a RuntimeException", e2);
        }
        conn.disconnect();
    }

    public static void writeMultipart(OutputStream out, List<NameValue> fields) throws IOException {
        if (out == null) {
            Logger.logWarn("uploadData, but output stream is null");
            return;
        }
        DataOutputStream ds = null;
        try {
            ds = new DataOutputStream(out);
            for (NameValue item : fields) {
                String key = item.getName();
                Object value = item.getValue();

                // A null value produces no part at all, not even a boundary.
                if (value == null) {
                    continue;
                }
                if (value instanceof File) {
                    File file = (File) value;
                    // The filename comes from the file's own name; byte arrays and plain streams
                    // get the fixed name "log.conf". copyStream closes every one of these streams,
                    // including those the caller passed in.
                    writeFilePart(ds, key, file.getName(), new FileInputStream(file));
                } else if (value instanceof byte[]) {
                    writeFilePart(ds, key, "log.conf", new ByteArrayInputStream((byte[]) value));
                } else if (value instanceof InputStream) {
                    writeFilePart(ds, key, "log.conf", (InputStream) value);
                } else if (value instanceof MultipartSource) {
                    writeFiles(ds, (MultipartSource) value);
                } else {
                    // The value text is UTF-8 encoded, but the field name goes through writeBytes,
                    // which keeps only the low byte of each char.
                    String s = value.toString();
                    ds.writeBytes("--******\r\n");
                    ds.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"");
                    ds.writeBytes("\r\n");
                    ds.writeBytes("\r\n");
                    ds.write(s.getBytes(Charsets.UTF8));
                    ds.writeBytes("\r\n");
                }
            }
            ds.writeBytes("--******--\r\n");
        } finally {
            if (ds != null) {
                ds.flush();
                ds.close();
            }
        }
    }

    public static void writeFiles(DataOutputStream ds, MultipartSource source) throws IOException {
        // count() is read again on each pass; an index whose stream is null is skipped, and parts
        // are named "file" plus the index, e.g. file0, file1.
        for (int i = 0; i < source.count(); i++) {
            InputStream in = source.openStream(i);
            if (in != null) {
                writeFilePart(ds, "file" + i, source.getName(i), in);
            }
        }
    }

    public static void writeFilePart(DataOutputStream ds, String key, String value, InputStream in) throws IOException {
        ds.writeBytes("--******\r\n");
        String displayName = value;
        // Only the text after the last '/' is used, e.g. "logs/a/x.log" gives "x.log".
        if (value.lastIndexOf('/') != -1) {
            displayName = value.substring(value.lastIndexOf('/') + 1);
        }
        ds.writeBytes((("Content-Disposition: form-data; name=\"" + key + "\"") + "; filename=\"" + displayName + "\"") + "\r\n");
        ds.writeBytes("Content-Type: multipart/form-data;boundary=******");
        ds.writeBytes("\r\n");
        ds.writeBytes("\r\n");
        copyStream(ds, in);
        ds.writeBytes("\r\n");
    }

    public static void copyStream(OutputStream out, InputStream in) throws IOException {
        // Copies in 4096-byte chunks until read returns -1.
        byte[] bytes = new byte[4096];
        try {
            int length;
            while (true) {
                length = in.read(bytes);
                if (length == -1) {
                    break;
                }
                out.write(bytes, 0, length);
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
}
