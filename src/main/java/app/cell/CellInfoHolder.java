/*
 * Keeps one process-wide CellInfo that any thread can read through the volatile field.
 */
package app.cell;

public final class CellInfoHolder {
   public static volatile CellInfo cellInfo;
   public static boolean initialized;

   public static void setCellInfo(CellInfo cellInfo) {
      // A null argument is ignored, so the last non-null value stays stored.
      if (cellInfo != null) {
         CellInfoHolder.cellInfo = cellInfo;
      }
   }

   public static CellInfo getCellInfo() {
      return cellInfo;
   }

   public static void initialize() {
   }
}
