package beldetia.formats.documents.jchemexcel;

import beldetia.formats.MolExporter;
import beldetia.license.LicenseException;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/** Writes chemical structures and their properties into an Excel workbook,
 *  one structure per row, using <a href="http://poi.apache.org/">Apache POI</a>.
 */
@PublicAPI
public class StructureToJC4XL {
    private static final String DEFFont = "Arial";
    private static final short DEFFontHeight = 10;
    /**
     * Row height in points. Each structure row gets this height first, and the caller's configured
     * height then replaces it.
     */
    private static final short DEFCellHeight = 75;
    /**
     * POI measures column widths in 1/256 of a character, so 3840 is 15 characters wide.
     */
    private static final short DEFCellWidth = 3840;
    /**
     * Widths at or below this are ignored, so such columns keep the sheet's default width.
     */
    private static final short CELL_MIN_WIDTH = 9;

    /**
     * This is the key of the structure column in _header, and the displayed name is the map value.
     * Renaming the column never changes this key.
     */
    private String structureColumnName = "Structure";

    private String _sheetName = "Sheet1";
    private CellStyle _headerStyle;
    private CellStyle _defaultStyle = null;
    private Sheet _workSheet;
    private boolean _addHeader = true;
    /**
     * A negative _curRow means no position is set yet, so the next structure is appended after the
     * sheet's last row.
     */
    private int _curRow = -1, _startRow = 0, _startColumn = 0;
    private int _structureColIdx = 0;
    private int _structureCellWidth = DEFCellWidth;
    private short _structureCellHeight = DEFCellHeight;

    /**
     * Insertion order is column order. The structure entry is put first and kept first by
     * clearPropertyColumnNames, and addHeader relies on that.
     */
    private LinkedHashMap<String, String> _header;

    private HashMap<String, Integer> _colWidth = new HashMap<String, Integer>();
    private HashMap<String, CellStyle> _cellStyle = new HashMap<String, CellStyle>();

    private JChemExcelAPI _api;


    public StructureToJC4XL(Workbook wb, OutputStream output)
        throws FileNotFoundException, LicenseException, IOException 
    {
        _api = new JChemExcelAPI(wb, output);
        _headerStyle = createHeaderStyle();
        _header = new LinkedHashMap<String, String>();
        _header.put(structureColumnName, structureColumnName);
    }

    public StructureToJC4XL(OutputStream output)
        throws FileNotFoundException, LicenseException
    {
        // A window of -1 keeps every row in memory instead of flushing old rows, so rows already
        // written can still be fetched later. Temporary files are compressed.
        final SXSSFWorkbook wb = new SXSSFWorkbook(-1);
        wb.setCompressTempFiles(true);

        _api = new JChemExcelAPI(wb, output);
        _headerStyle = createHeaderStyle();
        _header = new LinkedHashMap<String, String>();
        _header.put(structureColumnName, structureColumnName);
    }

    /**
     * The stream is closed whether or not parsing succeeds, so callers must not reuse it.
     */
    static public Workbook readWorkbook(final InputStream input) throws IOException
    {
        try {
            return new XSSFWorkbook(input);
        } finally {
            input.close();
        }
    }
        



    public void setDefaultStyle(CellStyle style)
    {
        _defaultStyle = style;
    }


    public CellStyle getDefaultStyle() {
        return _defaultStyle;
    }



    public void setStructureCellWidth(int width) {
        this._structureCellWidth = width;
    }

    public int  getStructureCellWidth() {
        return this._structureCellWidth;
    }

    public void setStructureCellHeight(int height) {
        // Cast to short, so heights above 32767 wrap.
        this._structureCellHeight = (short)height;
    }

    public int getStructureCellHeight() {
        return this._structureCellHeight;
    }

    public void setStructureColumnIndex(int idx) {
        this._structureColIdx = idx;
    }

    public int getStructureColumnIndex() {
        return this._structureColIdx;
    }




    public Workbook getWorkbook() {
        return this._api.getWorkbook();
    }
    /**
     * Gets the name of the sheet where the structure data will be set.
     */
    public String getSheetName()
    {
        return _sheetName;
    }

    /**
     * Sets the name of the sheet where the structure data will be set.
     */
    public void setSheetName(String sheetName)
    {
        // A null or empty name is ignored and the previous name stays.
        if (sheetName != null && !"".equals(sheetName))
            this._sheetName = sheetName;
    }

    /**
     * Sets the start row where the structure data will be set.
     */
    public void setStartRow(int startRow)
    {
        // Before the start row moves, the header is written at the old start row so rows already
        // added keep their header.
        if (_addHeader)
        {
            if (_header != null && _workSheet != null)
                addHeader(_workSheet, _header, _startRow, _startColumn);
            if (_header != null && _workSheet != null && _header.size() > 1) // header already written when property columns exist
                _addHeader = false;
        }
        // Resetting _curRow puts the next structure under the new start row, one row lower while
        // the header is still pending.
        this._startRow = startRow;
        this._curRow = startRow;
    }

    /**
     * Sets the start column where the structure data will be set.
     */
    public void setStartColumn(int startColumn)
    {
        this._startColumn = startColumn;
    }

    /**
     * Gets the start column where the structure data will be set.
     */
    public int getStartColumn()
    {
        return this._startColumn;
    }

    /**
     * Sets whether to show the header of the columns or not.
     */
    public void showHeader(boolean show)
    {
        _addHeader = show;
    }

    /**
     * Sets the displayed name for the structure column in the exported document.
     * The default is <i>Structure</i>.
     **/
    public void setStructureColumnName(String name)
    {
        // Only the displayed name changes. The key stays structureColumnName, so lookups keep
        // working.
        this._header.put(structureColumnName, name);
    }

    /**
     * Gets the displayed name for the structure column in the exported document.
     * The default is <i>Structure</i>.
     **/
    public String getStructureColumnName()
    {
        return _header.get(structureColumnName);
    }

    /**
     * Adds a column to the current worksheet to display the specified property value.
     * The columns are added in the order when this method is called.
     **/
    public void addPropertyColumnName(String propertyName, String displayName)
    {
        // Putting an existing property name again replaces its displayed name but keeps its
        // original column position.
        this._header.put(propertyName, displayName);
    }

    /**
     * Clears all the column names set for the current worksheet.
     */
    public void clearPropertyColumnNames()
    {
        // Keeps the structure column's displayed name and its first position.
        String structureName = getStructureColumnName();
        this._header.clear();
        this._header.put(structureColumnName, structureName);
    }

    /**
     * Sets the with for a property column in the current worksheet.
     */
    public void setColumnWidth(String propertyName, int width)
    {
        // Widths of CELL_MIN_WIDTH or less are skipped when rows are written.
        this._colWidth.put(propertyName, width);
    }

    /**
     * Clears of all column default width value in the current worksheet.
     */
    public void clearAllColumnWidth()
    {
        this._colWidth.clear();
    }

    /**
     * Sets the CellStyle for a property column in the current worksheet.
     */
    public void setCellStyle(String propertyName, CellStyle cellStyle)
    {
        this._cellStyle.put(propertyName, cellStyle);
    }
    /**
     * Sets the Header CellStyle for all the property columns in the current worksheet.
     */
    public void setHeaderStyle(CellStyle cellStyle)
    {
        _headerStyle = cellStyle;
    }
    /**
     * Gets the Header CellStyle for all the property columns in the current worksheet.
     */
    public CellStyle  getHeaderStyle()
    {
        return _headerStyle;
    }

    /**
     * Clears of all CellStyle of the properties  columns in the current worksheet.
     */
    public void clearAllCellStyle()
    {
        this._cellStyle.clear();
    }


    /**
     * Resolves the target sheet lazily. When the sheet name changes, ignoring case, the pending
     * header is written to the old sheet and writing restarts at _startRow on the new one.
     */
    private void setSheet()
    {
        if (_workSheet == null)
            _workSheet = _api.getOrCreateWorksheet(_sheetName);
        else
            if (!_workSheet.getSheetName().equalsIgnoreCase(_sheetName))
            {
                if (_addHeader && _header != null && _startRow != _curRow) //if _curRow == _startRow then the header is not generated after setStartRow
                    addHeader(_workSheet, _header, _startRow, _startColumn);
                _curRow = _startRow;
                _workSheet = _api.getOrCreateWorksheet(_sheetName);
            }
    }

    private Row addStructure(Structure structure)
        throws IOException, UnsupportedOperationException
    {
        setSheet();
        if (_curRow < 0)
            _curRow = _workSheet.getLastRowNum() + 1;
        if (_curRow == -1)
        	_curRow = 0;
        // The start row is reserved for the header, which is written only later, once all property
        // columns are known.
        if (_addHeader && _curRow == _startRow)
            _curRow++;
        Row row = addStructure(structure.getStructureRecord(), _curRow++, structure.getFormat(), structure.getId(), structure.getShowId());
        LinkedHashMap<String, String> values = null;
        if (structure.getProperties() != null)
        {
            // Property names not seen before are appended as new columns, shown under their own
            // name. Rows already written have no cell there.
            for (String key : structure.getProperties().keySet())
            {
                if (!_header.containsKey(key))
                {
                    _header.put(key, key);
                }
            }
            // Values follow header order so each one lands in its column. A missing property
            // becomes "", which addRow skips while still moving to the next column.
            values = new LinkedHashMap<String, String>(_header.size());
            for (String key : _header.keySet())
            {
                // The structure cell is written separately, and addRow leaves a gap for it at
                // _structureColIdx.
                if (key.equals(structureColumnName))
                    continue;
                String val = structure.getProperties().get(key);
                if (val == null)
                    val = "";
                values.put(key, val);
            }
        }
        // Without properties, values stays null and no property cells are written.
        addRow(row, values, _startColumn);
        // This must follow addStructure, which sets DEFCellHeight, so that the configured height
        // wins.
        row.setHeightInPoints(_structureCellHeight);
        return row;
    }
    /**
     * Adds the specified 2D structure data to the current workbook to the specified position.
     * @return The <code>Row</code> object that contains the exported structure item.
     */
    public Row addStructure(Molecule mol, String fmt)
        throws IOException, UnsupportedOperationException
    {
        return addStructure(mol, fmt, null, false);
    }

    /**
     * Adds the specified 2D structure data to the current workbook to the specified position.
     @return The <code>Row</code> object that contains the exported structure item.
     */
    public Row addStructure(Molecule mol, String fmt, String id, boolean showId)
        throws IOException, UnsupportedOperationException
    {
        byte[] res = MolExporter.exportToBinFormat(mol, fmt);
        Map<String, String> properties = new LinkedHashMap<String, String>();
        // Each property object is stored in its toString form.
        for (String key : mol.properties().getKeys())
            properties.put(key, mol.properties().getObject(key).toString());
        return addStructure(res, fmt, properties, id, showId);
    }

    /**
     * Adds the specified 2D structure data to the current workbook to the specified position.
     * @return The <code>Row</code> object that contains the exported structure item.
     */
    public Row addStructure(String structure, String encoding, String fmt)
        throws IOException, UnsupportedOperationException
    {
        return addStructure(structure, encoding, fmt, null);
    }

    /**
     * Adds the specified 2D structure data to the current workbook to the specified position.
     * @param id specifies the molecule identifier.
     * @param showId if true then the molecule identifier will be shown in the cell as comment.
     *               Otherwise it is added as JChem property.
     * @return The <code>Row</code> object that contains the exported structure item.
     */
    public Row addStructure(String structure, String encoding, String fmt, String id, boolean showId)
        throws IOException, UnsupportedOperationException
    {
        return addStructure(structure, encoding, fmt, null, id, showId);
    }

    /**
     * Adds the specified 2D structure data to the current workbook to the specified position.
     * @return The <code>Row</code> object that contains the exported structure item.
     */
    public Row addStructure(byte[] structure, String fmt)
        throws IOException, UnsupportedOperationException
    {
        return addStructure(structure, fmt, null);
    }

    /**
     * Adds the specified 2D or 3D structure data to the current workbook to the specified position.
     * @param id specifies the molecule identifier.
     * @param showId if true then the molecule identifier will be shown in the cell as comment.
     *               Otherwise it is added as JChem property.
     * @return The <code>Row</code> object that contains the exported structure item.
     */
    public Row addStructure(byte[] structure, String fmt, String id, boolean showId)
        throws IOException, UnsupportedOperationException
    {
        return addStructure(structure, fmt, null,  id, showId);
    }

    /**
     * Adds the specified 2D structure data to the current workbook to the specified position.
     * @return The <code>Row</code> object that contains the exported structure item.
     */
    public Row addStructure(String structure, String encoding, String fmt, Map<String, String> properties)
        throws IOException, UnsupportedOperationException
    {
        Structure struct = new Structure(structure, encoding, properties, fmt, null, false);
        return addStructure(struct);
    }
    /**
     * Adds the specified 2D structure data to the current workbook to the specified position.
     * @param id specifies the molecule identifier.
     * @param showId if true then the molecule identifier will be shown in the cell as comment.
     *               Otherwise it is added as JChem property.
     * @return The <code>Row</code> object that contains the exported structure item.
     */
    public Row addStructure(String structure, String encoding, String fmt, Map<String, String> properties, String id, boolean showId)
        throws IOException, UnsupportedOperationException
    {
        Structure struct = new Structure(structure, encoding, properties, fmt, id, showId);
        return addStructure(struct);
    }

    /**
     * Adds the specified 2D structure data to the specified worksheet at the specified position.
     * @return The <code>Row</code> object that contains the exported structure item.
     */
    public Row addStructure(byte[] structure, String fmt, Map<String, String> properties)
        throws IOException, UnsupportedOperationException
    {
        Structure struct = new Structure(structure, properties, fmt, null, false);
        return addStructure(struct);
    }
    /**
     * Adds the specified 2D structure data to the current workbook to the specified worksheet
     * at the specified position.
     * @param id specifies the molecule identifier.
     * @param showId if true then the molecule identifier will be shown in the cell as comment.
     *               Otherwise it is added as JChem property.
     * @return The <code>Row</code> object that contains the exported structure item.
     */
    public Row addStructure(byte[] structure, String fmt, Map<String, String> properties, String id, boolean showId)
        throws IOException, UnsupportedOperationException
    {
        Structure struct = new Structure(structure, properties, fmt, id, showId);
        return addStructure(struct);
    }


    @Override
    public void finalize() throws Throwable
    {
        // finish returns at once if it already ran, so finalize never writes twice.
        finish();
        super.finalize();
    }

    /**
     * Finishes this writer by writing the header and closing the workbook.
     */
    public void finish() throws IOException
    {
        // _api is null once finish has run, so repeated calls do nothing.
        if (null == this._api) 
        return;
        try {
        // Writes the pending header, then disables it so setSheet below cannot write it a second
        // time.
        if (_addHeader && _header != null && _workSheet != null)
            addHeader(_workSheet, _header, _startRow, _startColumn);
        _addHeader = false;
        // Creates the sheet if no structure was added, so the active tab can still be set.
        setSheet();
        _api.getWorkbook().setActiveSheet(_api.getWorkbook().getSheetIndex(_workSheet.getSheetName()));
        _api.getWorkbook().setSelectedTab(_api.getWorkbook().getSheetIndex(_workSheet.getSheetName()));
        _api.finish();
        } catch (ClassCastException e) {
        
        }
        // The writer is finished from here on, including when the ClassCastException was caught.
        _api = null;
    }


    private void addHeader(Sheet workSheet, Map<String, String> properties, int startRow, int startCell)
    {
        _api.getWorkbook().setActiveSheet(_api.getWorkbook().getSheetIndex(workSheet.getSheetName()));
        // An existing row is reused rather than created again.
        Row row = workSheet.getRow(startRow);
        if (row == null)
        	row = workSheet.createRow(startRow);
        ArrayList<String> values = new ArrayList<String>(properties.size());
        int i = 0;
        // Entry 0 is the structure key. The loop skips it and inserts its label after property
        // number _structureColIdx. For {Structure, A, B}, index 0 gives Structure, A, B and index
        // 1 gives A, Structure, B.
        if (_structureColIdx == 0)
            values.add(properties.get(structureColumnName));
        for (String value : properties.values())
        {
            if (i > 0)
            {
                values.add(value);
                if (i == _structureColIdx)
                    values.add(properties.get(structureColumnName));
            }
            i++;
        }
        addRow(row, values, startCell, _headerStyle);
    }


    private CellStyle createHeaderStyle()
    {
        final CellStyle cs = _api.getWorkbook().createCellStyle();
        cs.setWrapText(false);
        final Font font = _api.getWorkbook().createFont();
        font.setFontName(DEFFont);
        font.setFontHeightInPoints(DEFFontHeight);
        font.setBold(true);
        cs.setFont(font);
        return cs;
    }



    private void addRow(Row row, Iterable<String > values, int startCell, CellStyle cellStyle)
    {
        if (values == null)
            return;
        int curCell = startCell;
        for (String value : values)
        {
            // Null or empty values create no cell, but the column still advances so later values
            // stay aligned.
            if (value != null  &&  !value.equalsIgnoreCase(""))
            {
                Cell cell = row.createCell(curCell);
                cell.setCellValue(value);
                if (cellStyle != null)
                    cell.setCellStyle(cellStyle);
                else if (_defaultStyle != null)
                    cell.setCellStyle(_defaultStyle);
            }
            curCell++;
        }
    }
    private void addRow(Row row, Map<String, String > entries, int startCell)
    {
        if (entries == null)
            return;
        int curCell = startCell;
        int i = 0;
        for (Map.Entry<String, String > entry : entries.entrySet())
        {
            // Leaves the structure column empty. With index 1, properties A and B go to startCell
            // and startCell + 2.
            if (i == _structureColIdx)
                curCell++;
            if (entry.getValue() != null  &&  !entry.getValue().equalsIgnoreCase(""))
            {
                Cell cell = row.createCell(curCell);
                cell.setCellValue(entry.getValue());
                CellStyle style = _cellStyle.get(entry.getKey());
                if (style != null)
                    cell.setCellStyle(style);
                else
                    if (_defaultStyle != null)
                        cell.setCellStyle(_defaultStyle);
            }
            // The width applies even when this row has no value for the property.
            Integer width = _colWidth.get(entry.getKey());
            if (width != null  &&  CELL_MIN_WIDTH < width.intValue())
                row.getSheet().setColumnWidth(curCell, width.intValue());
            curCell++;
            i++;
        }
    }
    private Row addStructure(byte[] structureData, int startRow, String format, String id, boolean showId)
        throws IOException, UnsupportedOperationException
    {
        // Column and row are passed one higher than the zero-based indexes used elsewhere, while
        // the width below uses the zero-based column. Keep the two in step.
        Cell cell = _api.addStructure(_sheetName, _startColumn + _structureColIdx + 1, startRow + 1, structureData, format, id, showId);
        Row row = cell.getRow();
        //set column width
        if (CELL_MIN_WIDTH < _structureCellWidth)
            row.getSheet().setColumnWidth(_startColumn + _structureColIdx, _structureCellWidth);
        // set row  height
        row.setHeightInPoints(DEFCellHeight);
        return row;
    }


    /**
     * Holds one structure's bytes, format, id and properties. The array and map are kept by
     * reference.
     */
    private static class Structure
    {
        private final String _format;


        private final String _id;
        private final boolean _showId;
        private final byte[] _structureRecord;
        private final Map<String, String> _properties;


        public String getFormat()
        {
            return _format;
        }

        public String getId()
        {
            return _id;
        }
        public boolean getShowId()
        {
            return this._showId;
        }
        public byte[] getStructureRecord()
        {
            return _structureRecord;
        }
        public Map<String, String> getProperties()
        {
            return _properties;
        }


        public Structure(byte[] structureRecord, Map<String, String> properties, String format, String id, boolean showId)
        {
            this._structureRecord = structureRecord;
            this._properties = properties;
            this._format = format;
            this._id = id;
            this._showId = showId;
        }
        public Structure(String structureRecord, String encoding, Map<String, String> properties, String format, String id, boolean showId)
            throws UnsupportedEncodingException
        {
            // A null or empty encoding falls back to UTF-8, and an unknown one throws
            // UnsupportedEncodingException.
            this(structureRecord.getBytes(encoding != null && !"".equals(encoding) ? encoding : "utf8"), properties, format, id, showId);
        }
    }
}
