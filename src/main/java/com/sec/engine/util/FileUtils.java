package com.sec.engine.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the engine.
 */
public final class FileUtils {
    private FileUtils() {
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static void deleteRecursively(String path) {
        if (path != null) {
            deleteRecursively(new File(path));
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static String readFirstLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            return reader.readLine();
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    public static boolean copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    /** Copies a directory tree; returns false when a file could not be copied. */
    public static boolean copyDirectory(File from, File to) {
        File[] children = from.listFiles();
        if (children == null) {
            return false;
        }
        to.mkdirs();
        boolean ok = true;
        for (File child : children) {
            File target = new File(to, child.getName());
            ok &= child.isDirectory() ? copyDirectory(child, target) : copyFile(child, target);
        }
        return ok;
    }
}
