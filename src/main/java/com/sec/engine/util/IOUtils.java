package com.sec.engine.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers of the engine.
 */
public final class IOUtils {
    private IOUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static String readString(InputStream in, String charset) throws IOException {
        try {
            return new String(readBytes(in), charset);
        } finally {
            closeQuietly(in);
        }
    }

    public static void writeString(String text, OutputStream out) throws IOException {
        try {
            out.write(text.getBytes(Charsets.UTF8));
            out.flush();
            out.close();
        } finally {
            closeQuietly(out);
        }
    }

    public static byte[] readFileBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return readBytes(in);
        } finally {
            closeQuietly(in);
        }
    }

    public static void writeFile(byte[] bytes, File file, boolean append) throws IOException {
        OutputStream out = new FileOutputStream(file, append);
        try {
            out.write(bytes);
        } finally {
            closeQuietly(out);
        }
    }
}
