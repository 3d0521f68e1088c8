package beldetia.formats.documents.jchemoffice;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGroupLocking;
import org.openxmlformats.schemas.presentationml.x2006.main.CTGroupShape;

/**
 * A powerpoint table model that handles the editing of an existing ppt table
 *
 * TODO
 *  - the generate table should implement ITable -> for this reason this class denoted
 *    as 2 types of table. The single cell and the other. In an ideal world mean that
 *    if we have a workflow what had one row and one column should use the same
 *    properties as a software that has multiple table/cells.
 */
@SuppressWarnings("unchecked")
class PowerPointTable
    extends PowerPointObjectLocator implements ITableAdapter {

    /**
     * Row count of the table
     */
    private final int _rowCount;

    /**
     * Column count of the table
     */
    private final int _columnCount;

    /**
     * The context of the table
     */
    private final PowerPointTableContext _tableContext;


    /**
     * The cells of the table
     */
    private final IOfficeCell[][] _table;


    /**
     * Constructor which computes the table's geometry using
     * some default values.
     *
     * @param pptx - the powerpoint document
     * @param tableModel - the model of the table
     */
    public PowerPointTable(XMLSlideShow pptx, ITableModel tableModel)
            throws IOException {

        super(pptx, tableModel.getSettings().getLocation());

        _tableContext = new PowerPointTableContext(pptx, getLocation());
        _rowCount     = tableModel.getRowCount();
        _columnCount  = tableModel.getColumnCount();

        // The array's runtime type is PowerPointTableCell[], so storing any other IOfficeCell in
        // it throws ArrayStoreException.
        _table        = new PowerPointTableCell[_rowCount][_columnCount];

        initTableWithDefaults(tableModel);
    }


    private void initTableWithDefaults(ITableModel tableModel)
            throws IOException {

         for (int i = 0; i < _rowCount; i++) {
            for (int j = 0; j < _columnCount; j++) {
                // Cells are created and drawn in row-major order.
                PowerPointTableCell cell = new PowerPointTableCell(
                        this,
                        tableModel.getItem(i, j),
                        _tableContext);
                cell.drawCell();
                _table[i][j] = cell;
            }
        }
    }


    /**
     * Set table capacity and location to given parameter.
     */
    public PowerPointTable(PowerPointTableContext context, IOfficeCell[][] table) {

        super(context.getDocument(), context.getLocation());

        _tableContext = context;
        _table        = table;
        _rowCount     = _table.length;
        // Needs at least one row. The column count comes from the first row only, so all rows are
        // expected to be the same length.
        _columnCount  = _table[0].length;
    }


    /**
     * Changes the table's structure dimensions to the minimun value what can be.
     */
    public void shrinkTable() {

        // Only cells holding a structure count here. A row or column without one keeps its size.
        shrinkColumns();
        shrinkRowHeight();
    }


    /**
     * Resets the row height of the table to the minimum value.
     */
    private void shrinkRowHeight() {
        for (int rowIndex = 0; rowIndex < _rowCount; rowIndex++) {
            int minValue     = 0;
            IOfficeCell[] row = getRow(rowIndex);
            for (int colIndex = 0; colIndex < _columnCount; colIndex++) {
                // Every cell must be a PowerPointTableCell. Other IOfficeCell types fail here with
                // ClassCastException.
                final PowerPointTableCell cell = (PowerPointTableCell)row[colIndex];
                // we only care if the cell has a structure - otherwise only the text size matters
                if (cell.hasStructure() && cell.getHeight() > minValue) {
                    minValue = cell.getHeight();
                }
            }
            // Sets every cell of the row to the tallest structure cell. For example, structure
            // cells of 40 and 65 make the whole row 65, including text-only cells.
            if (minValue > 0) {
                setRowHeight(rowIndex, minValue);
            }
        }
    }


    /**
     * Resets the column width of the table to the minimum value.
     */
    private void shrinkColumns() {
        for (int colIndex = 0; colIndex < _columnCount; colIndex++) {
            int minValue  = 0;
            final IOfficeCell[] column = getColumn(colIndex);

            for (int rowIndex = 0; rowIndex < _rowCount; rowIndex++) {
                final PowerPointTableCell cell = (PowerPointTableCell)column[rowIndex];
                if (cell.hasStructure() && cell.getWidth() > minValue) {
                    minValue = cell.getWidth();
                }
            }

            if (minValue > 0) {
                setColumnWidth(colIndex, minValue);
            }
        }
    }


    @Override
    public void adapt() throws IOException {
        int width  = 0;
        int height = 0;

        for (int rowIndex = 0; rowIndex < getRowCount(); rowIndex++) {
            int currentRowWidth  = 0;
            int currentRowHeight = 0;

            // sizes the column
            for (int columnIndex = 0; columnIndex < getColumnCount(); columnIndex++) {
                // sizes the column
                if (rowIndex == 0) {
                    // Done once, on the first row. getColumnWidth scans every row, so all cells of
                    // a column get the widest width before any x is computed.
                    setColumnWidth(columnIndex, getColumnWidth(columnIndex));
                }

                int x = getLocation().getX();
                if (columnIndex > 0) {
                    PowerPointTableCell previous = (PowerPointTableCell)getCell(rowIndex, columnIndex - 1);
                    // Each cell starts where its left neighbour ends. The first column starts at
                    // the table's x.
                    x = (int)previous.getLocation().getX() + previous.getWidth();
                }

                PowerPointTableCell cellInfo = (PowerPointTableCell)getCell(rowIndex, columnIndex);
                // height holds the sum of the previous rows. For example, rows of 30 and 45 put
                // the third row at y + 75.
                cellInfo.setLocation(new Point(x, getLocation().getY() + height));
                currentRowWidth += cellInfo.getWidth();
                if (cellInfo.getHeight() > currentRowHeight) {
                    currentRowHeight = cellInfo.getHeight();
                }
            }

            // The row takes its tallest cell's height, and the table takes its widest row's width.
            setRowHeight(rowIndex, currentRowHeight);
            if(currentRowWidth > width) {
                width = currentRowWidth;
            }
            height += currentRowHeight;
        }

        // Order matters: positionTheTable sets the group anchor, setTableAnchor may narrow it, and
        // the target size below may override it.
        tagTheTable();
        positionTheTable(getLocation().getX(), getLocation().getY(), width, height);
        setTableAnchor();

        // Applies the target size to the group when one is set
        if (getTargetWidth() > 0 || getTargetHeight() > 0) {
            // If only one target dimension is positive, the other is still passed unchanged.
            _tableContext.getGroup().setAnchor(
                new Rectangle(
                    getLocation().getX(),
                    getLocation().getY(),
                    getTargetWidth(),
                    getTargetHeight()));
        }
    }


    /**
     * Tags the table with given row and column number
     *
     * @throws IOException throws exception if the tag can not be created
     */
    private void tagTheTable() throws IOException {
        try {
            // A valid cell tag that is already present is kept, so repeated adapt() calls do not
            // tag twice. Read errors surface as IOException.
            if (TagHandlerUtility.readCellTagsFromShape(_tableContext.getShape()).isValid()) {
                return;
            }
        } catch(Exception  e1) {
            throw new IOException(e1);
        }

        try {
            // I do not use the table context factory -> that edits if the tag is empty
            new PowerPointShape(_tableContext, _tableContext.getGroup()).getTags()
                .mergeWith(new Tags.CellTags(getRowCount(), getColumnCount()));
        } catch (Exception e) {
            throw new IOException("Unable to add row/column tag to the PPT stream cell", e);
        }
    }


    /**
     * Sets the anchor of the table's group and calculates the next position.
     */
    private void positionTheTable(int coordX, int coordY, int width, int height) {
        // Anchor and interior anchor are equal, so child shapes are placed 1:1 without scaling.
        _tableContext.getGroup().setAnchor(new Rectangle(coordX, coordY, width, height));
        _tableContext.getGroup().setInteriorAnchor(new Rectangle(coordX, coordY, width, height));
        calculateNextPostion(coordX, coordY, height, _tableContext);
    }


    /**
     * Fixes the proportion of the table.
     */
    private void setTableAnchor() {
        CTGroupShape groupShape = (CTGroupShape)_tableContext.getGroup().getXmlObject();
        CTGroupLocking lockAspectRatio =
            groupShape.getNvGrpSpPr().getCNvGrpSpPr().getGrpSpLocks();

        if (lockAspectRatio == null) {
            lockAspectRatio = groupShape.getNvGrpSpPr().getCNvGrpSpPr().addNewGrpSpLocks();
        }

        // Locks the group's aspect ratio. The lock element is created first when the group has
        // none.
        lockAspectRatio.setNoChangeAspect(true);
        if (_isPropertyTable && !getContainsStructure()) {
            // Property tables without a structure are set to half the page width, for example 360
            // on a 720 page. x, y and height are kept.
            int newWidth = _tableContext.getDocument().getPageSize().width / 2;
            _tableContext.getGroup().setAnchor(
                    new Rectangle(
                            (int)_tableContext.getGroup().getAnchor().getMinX(),
                            (int)_tableContext.getGroup().getAnchor().getMinY(),
                            newWidth,
                            (int)_tableContext.getGroup().getAnchor().getHeight()));
        }
    }


    /**
     * Returns the number of rows
     *
     * @return
     */
    public int getRowCount() {
        return _rowCount;
    }


    /**
     * Returns the number of columns
     *
     * @return
     */
    public int getColumnCount() {
        return _columnCount;
    }


    /**
     * Returns the row with the given index
     *
     * @param rowIndex The searched line's index
     * @return         The line of the given index
     */
    public IOfficeCell[] getRow(int rowIndex) {
        return _table[rowIndex];
    }


    /**
     * Returns the column with the given index
     *
     * @param columnIndex The searched column's index
     * @return            The column of the given index <br>
     *                    * It's nearly useless on the slide, but I implemented it
     *                      because I don't know how many options will be developed
     *                      in the future
     */
    public IOfficeCell[] getColumn(int columnIndex) {
        final int rowCount = getRowCount();
        IOfficeCell[] returnValue = new IOfficeCell[rowCount];
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            returnValue[rowIndex] = _table[rowIndex][columnIndex];
        }

        return returnValue;
    }


    /**
     * Returns the cell with the given index
     * @param rowIndex    The searched line's index
     * @param columnIndex The searched column's index
     * @return            The cell of the given indices
     */
    public IOfficeCell getCell(int rowIndex, int columnIndex) {
        return _table[rowIndex][columnIndex];
    }


    /**
     * Returns the row's height
     *
     * @param rowIndex row index
     * @return         row height
     */
    public int getRowHeight(int rowIndex) {
        // Tallest cell in the row, or 0 when the table has no columns.
        IOfficeCell[] row = getRow(rowIndex);
        final int      colCount = getColumnCount();
        int height           = 0;
        for (int colIndex = 0; colIndex < colCount; colIndex++) {
                final PowerPointTableCell cell = (PowerPointTableCell)row[colIndex];
                if (cell.getHeight() > height) {
                    height = cell.getHeight();
                }
        }
        return height;
    }


    /**
     * Sets the given row to the given size (eg.: all cells has the same size
     * in the row).
     *
     * @param rowIndex
     * @param height
     * @return
     */
    public int setRowHeight(int rowIndex, int height) {
        IOfficeCell[] row      = getRow(rowIndex);
        final int      colCount = getColumnCount();

        for (int colIndex = 0; colIndex < colCount; colIndex++) {
                final PowerPointTableCell cell = (PowerPointTableCell)row[colIndex];
                // Cells already at this height are left untouched. The method returns the height
                // it was given.
                if (cell.getHeight() != height) {
                    cell.setHeight(height);
                }
        }

        return height;
    }


    /**
     * Returns the searched column's width. In cases, when the column's cells
     * have  different sizes, the biggest cell's width will be the column's width
     *
     * @param columnIndex Column's index
     * @return            Column's width
     */
    public int getColumnWidth(int columnIndex) {
        IOfficeCell[] column = getColumn(columnIndex);
        final int      rowCount = getRowCount();
        int maxWidth     = 0;

        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                final PowerPointTableCell cell = (PowerPointTableCell)column[rowIndex];
                if (cell.getWidth() > maxWidth) {
                    maxWidth = cell.getWidth();
                }
        }

        return maxWidth;
    }


    /**
     * Sets all cells in the colums to the given width
     *
     * @param columnIndex
     * @param width
     */
    public void setColumnWidth(int columnIndex, int width) {
        IOfficeCell[] column   = getColumn(columnIndex);
        final int      rowCount = getRowCount();

        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                final PowerPointTableCell cell = (PowerPointTableCell)column[rowIndex];
                if (cell.getWidth() != width) {
                    cell.setWidth(width);
                }
        }
    }


    /**
     * Returns, whether the current table has a single cell.
     *
     * @return static or dynamic table
     */
    public boolean isSingleCell() {
        return getRowCount() == 1 && getColumnCount() == 1;
    }


    /**
     * Determines if this table is a property table - used for anchor size operations
     */
    private boolean _isPropertyTable = false;
    void setContainsProperty() {
        _isPropertyTable = true;
    }
    boolean getContainsProperty() {
        return _isPropertyTable;
    }


    /**
     * Determines if this table contains a structure - used for anchor size operations
     */
    private boolean _containsStructure = false;
    void setContainsStructure() {
        _containsStructure = true;
    }
    boolean getContainsStructure() {
        return _containsStructure;
    }
}
