/*
 * Reports whether files exist, their sizes and modification times, storage on the data directory's
 * file system, and memory for this process and the whole device. Sizes become text through
 * formatSize, which fileLength reuses; the other methods are independent static calls with no
 * shared state. Storage figures come from StatFs, process memory from ActivityManager, and total
 * memory from the kernel's /proc/meminfo.
 */
package app.media.data;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FileSizeUtils {

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * A missing file reports a last-modified time of 0, so it formats as the epoch in the default
     * time zone.
     */
    public static String formatLastModified(File file) {
        var cal = Calendar.getInstance();
        var modifiedTime = file.lastModified();
        var sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cal.setTimeInMillis(modifiedTime);
        return sdf.format(cal.getTime());
    }

    /**
     * The block size is held as a long, so the product is computed in long arithmetic.
     */
    public static long getTotalStorage() {
        var stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        var totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    public static long getProcessMemory(Context context) {
        var mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        var pid = android.os.Process.myPid();
        var amics = mgr.getProcessMemoryInfo(new int[]{pid});
        // Total PSS for the one queried pid is in kilobytes, not bytes.
        return amics[0].getTotalPss();
    }

    public static String fileLength(File file) {
        return formatSize(file.length());
    }

    public static String formatSize(long size){
        var df = new DecimalFormat("#.00");
        if (size == 0) return "0B";
        if ( size < 1024) return df.format((double) size)+"B";
        if ( size < 1048576) return df.format(size / 1024.0)+"KB";
        if ( size < 1073741824) return df.format(size / 1048576.0) + "MB";
        return df.format(size / 1073741824.0) + "GB";
    }

    /**
     * Counts only blocks available to applications, so the result can be lower than the raw free
     * space.
     */
    public static long getAvailableStorage() {
        var stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        var availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Office formats give 0, .apk gives 1, archives give 2, and anything else gives -1, ignoring
     * case.
     */
    public static int getFileCategory(String fileName){
      var name = fileName.toLowerCase(Locale.ROOT);
      if (name.endsWith(".doc") || name.endsWith(".docx") ||
      name.endsWith(".xls") || name.endsWith(".xlsx") ||
      name.endsWith(".ppt") || name.endsWith(".pptx")) return 0;
      if (name.endsWith(".apk")) return 1;
      if (name.endsWith(".zip") || name.endsWith(".rar") || name.endsWith(".tar") || name.endsWith(".gz")) return 2;
      return -1;
    }
    
    public static long getTotalMemory(Context context){

      long i = 0;
      File f = new File("/proc/meminfo");
      try {
        BufferedReader bfr=new BufferedReader(new InputStreamReader(new FileInputStream(f)));
        String l=bfr.readLine();
        // Takes the text between the first colon and the first 'k' on the first line, so
        // "MemTotal: 2048 kB" gives 2048, which is then scaled from kilobytes to bytes.
        String t=l.substring(l.indexOf(':')+1,l.indexOf('k'));
        t=t.trim();
        long s=Long.parseLong(t)*1024;
        i=s;
      } catch (Exception e){
        e.printStackTrace();
        // Any read or parse failure returns 0 instead of throwing.
        i=0;
      }
    return i;
  }
}
