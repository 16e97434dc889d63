package app.cell;

/** Base of the cell records (AmapCellLte): whether the cell is the stored one and whether it is a new reading. */
public abstract class BaseCell implements Cloneable {
    public boolean storedFlag;
    public boolean newCell;

    public BaseCell(boolean storedFlag, boolean newCell) {
        this.storedFlag = storedFlag;
        this.newCell = newCell;
    }

    public abstract BaseCell copy();

    public final void copyFrom(BaseCell other) {
        this.storedFlag = other.storedFlag;
        this.newCell = other.newCell;
    }

    @Override
    public String toString() {
        return "BaseCell{storedFlag=" + storedFlag + ", newCell=" + newCell + '}';
    }
}
