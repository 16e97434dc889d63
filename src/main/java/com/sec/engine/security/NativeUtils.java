/*
 * Base class of AVLA made only of native declarations, so every result comes from native code.
 * Both ine and searchFile have two overloads, and the searchFile pair take a FileSearcher callback
 * over either one string or an array of paths. Static members need no instance, while instance
 * members are reached through the AVLA singleton, as ScanOptions does with getStringMD5.
 */
package com.sec.engine.security;

import android.content.res.AssetManager;

import java.util.List;

public class NativeUtils {

    public static native byte[][] getMetaInfEntryNames(String str);

    public static native int ine(String str);

    public static native int ine(String str, byte[] data);

    public native String readAssetsFile(String str, String assetName, String target);

    public native String readAssetsFileEfficient(AssetManager assetManager, String assetName, String target);

    public static native int searchFile(String str, FileSearcher searcher);

    public static native int searchFile(String[] paths, FileSearcher fileSearcher);

    public native int unzipAssetsFile(String str, String assetName, String target, List<String> list);

    public native int unzipAssetsFileEfficient(AssetManager assetManager, String assetName, String target, List<String> list);

    public native int unzipAvllib(String str, String target);

    public native int unzipFile(String str, String target, List<String> list);

    public native String getCpuPlatform();

    public native String getFileMD5(String str, int len);

    public native String getLocalUID();

    public native String getStringMD5(String str, int i);
}
