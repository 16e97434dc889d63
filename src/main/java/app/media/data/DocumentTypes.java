/*
 * Static helpers that sort file names into numeric document-type codes by extension and turn
 * sizes, modification times and media lengths into display text. Each method stands alone and
 * keeps no state, so they can be called in any order.
 */
package app.media.data;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DocumentTypes {
    
  /**
   * Matching ignores case because the name is lowercased with the root locale; groups return 1 to
   * 6 in the order tested, so "Report.PDF" gives 4, and no match gives -1.
   */
  public static int getDocumentType(String fileName){
    var name = fileName.toLowerCase(Locale.ROOT);
    if (name.endsWith(".doc") || name.endsWith(".docx")) {
      return 1;
    } else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
      return 2;
    } else if (name.endsWith(".ppt") || name.endsWith(".pptx")) {
      return 3;
    } else if (name.endsWith(".pdf")) {
      return 4;
    } else if (name.endsWith(".txt")) {
      return 5;
    } else if (name.endsWith(".zip") || name.endsWith(".rar") || name.endsWith(".tar") || name.endsWith(".gz")) {
      return 6;
    }
    return -1;
  }

  public static boolean fileExists(String path) {
    return new File(path).exists();
  }

  /**
   * Divides by the largest power of 1024 the size reaches, so 1536 gives "1.50KB"; zero returns
   * "0B" before any formatting.
   */
  public static String formatSize(long size){
    var df = new DecimalFormat("#.00");
    if (size == 0) return "0B";
    if ( size < 1024) return df.format((double) size)+"B";
    if ( size < 1048576) return df.format(size / 1024.0)+"KB";
    if ( size < 1073741824) return df.format(size / 1048576.0) + "MB";
    return df.format(size / 1073741824.0) + "GB";
  }

  public static String formatLastModified(File file) {
      var cal = Calendar.getInstance();
      var modifiedTime = file.lastModified();
      var sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      cal.setTimeInMillis(modifiedTime);
      return sdf.format(cal.getTime());
  }
  
  // a media length in milliseconds as m:ss
  public static String formatDuration(long millis) {
      // Leftover milliseconds are dropped and minutes are not capped, so 125000 gives "2:05" and a
      // length over an hour shows more than 60 minutes.
      long seconds = millis / 1000;
      return String.format("%d:%02d", seconds / 60, seconds % 60);
  }

}
