package beldetia.formats.documents.jchemexcel;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

class WorkbookReader implements IWorkbookReader {
    private WorkbookParser _parser;

    public WorkbookReader(String filePath) throws Exception {
        // The stream is closed here once the workbook has been loaded.
        try (FileInputStream inputStream = new FileInputStream(filePath)) {
            loadWorkbook(inputStream);
        }
    }

    /**
     * This constructor does not close the stream; the caller owns it.
     */
    public WorkbookReader(InputStream inputStream) throws Exception {
        loadWorkbook(inputStream);
    }

    /**
     * Every load failure is rethrown under one message with the cause attached.
     */
    private void loadWorkbook(InputStream inputStream) throws Exception {
        try {
            _parser = new WorkbookParser(new XSSFWorkbook(inputStream));
        } catch (Exception exception) {
            throw new Exception("Could not open the Workbook!", exception);
        }
    }

    @Override
    public Object getWorkBook() {
        return _parser.getWorkBook();
    }

    @Override
    public int getDocumentType() {
        return WorkbookType.JChemForXls.getValue();
    }

    @Override
    public ArrayList<String> getSheetNames() {
        return _parser.readSheetNamesFromWorkbook();
    }

    private Integer _startRowIndex = null;

    @Override
    public Integer getStartRowIndex() {
        return _startRowIndex;
    }

    @Override
    public void setStartRowIndex(Integer index) {
        _startRowIndex = index;
    }

    private Integer _endRowIndex = null;

    @Override
    public Integer getEndRowIndex() {
        return _endRowIndex;
    }

    @Override
    public void setEndRowIndex(Integer index) {
        _endRowIndex = index;
    }

    private Integer _startColumnIndex = null;

    @Override
    public Integer getStartColumnIndex() {
        return _startColumnIndex;
    }

    @Override
    public void setStartColumnIndex(Integer index) {
        _startColumnIndex = index;
    }

    private Integer _endColumnIndex = null;

    @Override
    public Integer getEndColumnIndex() {
        return _endColumnIndex;
    }

    @Override
    public void setEndColumnIndex(Integer index) {
        _endColumnIndex = index;
    }

    private boolean _detectHeader = false;

    @Override
    public boolean getDetectHeader() {
        return _detectHeader;
    }

    /**
     * Detection and an explicit header row exclude each other: turning detection on clears the row
     * index.
     */
    @Override
    public void setDetectHeader(boolean detectHeader) {
        _detectHeader = detectHeader;

        if (_detectHeader)
            _headerRowIndex = null;
    }

    private Integer _headerRowIndex = null;

    @Override
    public Integer getHeaderRowIndex() {
        return _headerRowIndex;
    }

    @Override
    public void setHeaderRowIndex(Integer headerRowIndex) {
        // A negative index is ignored and the previous value stays. Null clears the row but leaves
        // the detection flag as it is.
        if (headerRowIndex != null && headerRowIndex < 0)
            return;

        _headerRowIndex = headerRowIndex;
        if (_headerRowIndex != null)
            setDetectHeader(false);
    }

    private boolean _readStructuresOnly = false;

    @Override
    public boolean getIsReadStructuresOnly() {
        return _readStructuresOnly;
    }

    @Override
    public void setIsReadStructuresOnly(boolean readStructuresOnly) {
        _readStructuresOnly = readStructuresOnly;
    }

    private ArrayList<IMoleculeMap> readData(String sheetName) throws Exception {
        validateSheet(sheetName);
        Range range = validateRange(sheetName);

        return _parser.readStructuresFromSheet(sheetName, range, getHeaderRowIndex(), getDetectHeader(),
                getIsReadStructuresOnly());
    }

    @Override
    public Iterable<IMoleculeMap> readActiveSheet() throws Exception {
        return readData(_parser.getActiveSheet().getSheetName());
    }

    @Override
    public Iterable<IMoleculeMap> read(String sheetName) throws Exception {
        return readData(sheetName);
    }

    @Override
    public Iterable<IMoleculeMap> readAllSheets() throws Exception {
        ArrayList<IMoleculeMap> moleculeMapList = new ArrayList<IMoleculeMap>();
        // Sheets are read in workbook order without the structure sheet. The first failing sheet
        // aborts the whole read and returns nothing.
        for (String sheetName : _parser.readSheetNamesFromWorkbook())
            moleculeMapList.addAll(readData(sheetName));

        return moleculeMapList;
    }

    private void validateSheet(String sheetName) throws Exception {
        if (sheetName == null)
            throw new Exception("The sheet name can not be null value!");

        if (_parser.getSheetByName(sheetName) == null)
            throw new Exception("The given sheet name does not exists in the workbook!");
    }

    /**
     * Computed per sheet, so missing row bounds fall back to each sheet's first and last row.
     * Column bounds stay null and are resolved per row by the parser.
     */
    private Range validateRange(String sheetName) throws Exception {
        if (getStartRowIndex() != null && getStartRowIndex() < 0)
            throw new Exception(String.format("Invalid start row index was given %s", getStartRowIndex()));

        if (getEndRowIndex() != null && getEndRowIndex() < 0)
            throw new Exception(String.format("Invalid end row index was given %s", getEndRowIndex()));

        if (getStartColumnIndex() != null && getStartColumnIndex() < 0)
            throw new Exception(String.format("Invalid start column index was given %s", getStartColumnIndex()));

        if (getEndColumnIndex() != null && getEndColumnIndex() < 0)
            throw new Exception(String.format("Invalid end column index was given %s", getEndColumnIndex()));

        Integer startRow = getStartRowIndex();
        Integer endRow = getEndRowIndex();
        Integer startColumn = getStartColumnIndex();
        Integer endColumn = getEndColumnIndex();
        XSSFSheet sheet = _parser.getSheetByName(sheetName);
        if (getStartRowIndex() == null)
            startRow = sheet.getFirstRowNum();
        if (getEndRowIndex() == null)
            endRow = sheet.getLastRowNum();

        return new Range(startRow, endRow, startColumn, endColumn);
    }

    @Override
    public boolean isDocumentJCXL() {
        return _parser.hasStructureSheet();
    }

}
