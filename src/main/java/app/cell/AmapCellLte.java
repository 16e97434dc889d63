/*
 * Holds one LTE cell's identifiers on top of the shared BaseCell state, with a deep-field copy
 * that clone reuses, and a text form that lists these fields before the base class's own text.
 */
package app.cell;

public final class AmapCellLte extends BaseCell {
   public int lac = 0;
   public int cid = 0;
   /**
    * Integer.MAX_VALUE marks pci, earfcn and timingAdvance as not yet known, while lac and cid
    * start at 0.
    */
   public int pci = Integer.MAX_VALUE;
   public int earfcn = Integer.MAX_VALUE;
   public int timingAdvance = Integer.MAX_VALUE;

   public AmapCellLte(boolean storedFlag) {
      super(storedFlag, true);
   }

   @Override
   public final Object clone() throws CloneNotSupportedException {
      return this.copy();
   }

   @Override
   public final String toString() {
        return "AmapCellLte{lac=" +
            this.lac +
            ", cid=" +
            this.cid +
            ", pci=" +
            this.pci +
            ", earfcn=" +
            this.earfcn +
            ", timingAdvance=" +
            this.timingAdvance +
            '}' +
            super.toString();
   }

   @Override
   public final BaseCell copy() {
      // The new instance keeps the same storedFlag, takes the base state through copyFrom, and
      // then gets the five LTE fields.
      AmapCellLte cell = new AmapCellLte(this.storedFlag);
      cell.copyFrom(this);
      cell.lac = this.lac;
      cell.cid = this.cid;
      cell.pci = this.pci;
      cell.earfcn = this.earfcn;
      cell.timingAdvance = this.timingAdvance;
      return cell;
   }
}
