package app.cell;

/** The cell information that CellInfoHolder keeps. */
public class CellInfo {
}
