/*
 * Holds a position in a workbook as a sheet name plus column and row indices behind the ILocation
 * interface, with setters so one instance can be moved after it is built.
 */
package beldetia.formats.documents.jchemexcel;

class WorkbookLocation implements ILocation
{
    private String _sheetName;
    private int _rowIndex;
    private int _columnIndex;
    
    /**
     * Takes the column index before the row index; swapping the two int arguments still compiles
     * but transposes the cell.
     */
    public WorkbookLocation(String sheetName, int columnIndex, int rowIndex) 
    {
        _sheetName = sheetName;
        _rowIndex = rowIndex;
    	_columnIndex = columnIndex;
    }
    
    @Override
    public String getSheetName()
    {
        return _sheetName;
    }
    
    @Override
    public int getColumnIndex()
    {
        return _columnIndex;
    }
    
    @Override
    public int getRowIndex()
    {
        return _rowIndex;
    }

    @Override
    public void setSheetName(String sheetName)
    {
        _sheetName = sheetName;
    }

    @Override
    public void setColumnIndex(int index)
    {
        _columnIndex = index;
    }

    @Override
    public void setRowIndex(int index)
    {
        _rowIndex = index;
    }
}
