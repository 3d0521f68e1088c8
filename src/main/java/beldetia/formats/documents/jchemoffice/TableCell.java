/*
 * One cell of a TableModel, keeping its owner and its fixed row and column. Each cell holds its
 * own format and data objects, created with the cell.
 */
package beldetia.formats.documents.jchemoffice;

/** A Table Cell object that contains various data informations. */
class TableCell implements ITableCell {

    private final ICellFormat _cellFormat = new CellFormat();

    /** {@inheritDoc} */
    public ICellFormat getFormat() {
        return _cellFormat;
    }
    // Content of the cell.
    protected ICellData _cellData = new CellData();

    /** {@inheritDoc} */
    public ICellData getData() {
        return _cellData;
    }
    private final TableModel _parent;
    private final int _rowIndex;
    private final int _columnIndex;

    /**
     * A null parent is rejected here, but the indices are stored as given.
     */
    TableCell(TableModel parent, int rowIndex, int columnIndex) {
        if (parent == null) {
            throw new NullPointerException("Parent table model cannot be a NULL object!");
        }
        _parent = parent;
        _rowIndex = rowIndex;
        _columnIndex = columnIndex;
    }

    /** {@inheritDoc} */
    public ITableModel getParent() {
        return _parent;
    }

    /** {@inheritDoc} */
    public int getRowIndex() {
        return _rowIndex;
    }

    /** {@inheritDoc} */
    public int getColumnIndex() {
        return _columnIndex;
    }
}
