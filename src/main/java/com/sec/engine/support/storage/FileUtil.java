package com.sec.engine.support.storage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Directory helpers of the log store.
 */
public final class FileUtil {
    private FileUtil() {
    }

    public static String getOrCreateDir(String parent, String name) {
        File dir = new File(parent, name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The files of a directory, oldest name first. */
    public static ArrayList<File> listFilesSorted(String dir) {
        File[] files = new File(dir).listFiles();
        ArrayList<File> list = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(list);
        return list;
    }
}
