/*
 * A fixed-size grid of cells that builds each cell the first time it is accessed, and carries its
 * own default report settings. Row and column counts are set once and must both be positive.
 * getItem fills the requested slot on demand, so repeated calls for the same position return the
 * same cell object.
 */
package beldetia.formats.documents.jchemoffice;

/**
 * Table model calculation logic methods. Table that holds data cells and their
 * properties
 */
class TableModel implements ITableModel {

    private int _rows = 0;
    private int _cols = 0;
    private TableCell[][] _cells = null;
    private final ReportSettings _settings;

    TableModel(int rows, int cols) {
        _settings = new ReportSettings();
        if (rows <= 0 || cols <= 0) {
            throw new IllegalArgumentException("Table must have at least one cell!");
        }
        _rows = rows;
        _cols = cols;
        _cells = new TableCell[_rows][_cols];
    }

    /** {@inheritDoc} */
    public int getRowCount() {
        return _rows;
    }

    /** {@inheritDoc} */
    public int getColumnCount() {
        return _cols;
    }

    /** {@inheritDoc} */
    public ITableCell getItem(int rowIndex, int columnIndex) {
        ensureItemExists(rowIndex, columnIndex);
        return _cells[rowIndex][columnIndex];
    }

    /** {@inheritDoc} */
    public ISettings getSettings() {
        return _settings;
    }

    private void ensureItemExists(int rowIndex, int columnIndex) {
        // Only upper bounds are tested here. With 2 rows, row 2 raises IllegalArgumentException,
        // while row -1 passes this test and then fails on the array access with
        // ArrayIndexOutOfBoundsException.
        if (!(rowIndex < getRowCount() && columnIndex < getColumnCount())) {
            throw new IllegalArgumentException("Table does not contain that cell in the range!");
        }

        ITableCell item = _cells[rowIndex][columnIndex];
        if (item == null) {
            // A cell is created once per slot, and later calls find it non-null and reuse it.
            _cells[rowIndex][columnIndex] = new TableCell(this, rowIndex, columnIndex);
        }
    }
}
