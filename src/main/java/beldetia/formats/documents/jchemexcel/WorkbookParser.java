/*
 * Reads chemical structures from one worksheet of an XSSF workbook by matching formula cells
 * against the structure data stored in a sheet named __JChemStructureSheet.
 * readStructuresFromSheet parses that sheet into a map keyed by hash, then processSheet and
 * processStructuresFromSheet walk the requested range row by row. In each row, non-formula cells
 * become properties and formula cells whose first quoted argument is a known hash become
 * structures. Each row with at least one structure goes to processFoundStructures, which appends
 * results to a shared list. The workbook given to the constructor is the only state kept between
 * calls.
 */
package beldetia.formats.documents.jchemexcel;

import beldetia.formats.documents.jchemoffice.MoleculeData;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

class WorkbookParser {

    private final XSSFWorkbook _workbook;

    /**
     * One matched structure cell: whether it was the row's first match, its column, and its
     * optional id. Without equals or hashCode overrides, each instance is a distinct map key, so
     * every put adds a new entry.
     */
    private class StructureCell {
        private final boolean _isMainStructure;
        private final int _columnIndex;
        private final String _id;

        public StructureCell(boolean isMainStructure, int columnIndex, String id) {
            _isMainStructure = isMainStructure;
            _columnIndex = columnIndex;
            _id = id;
        }

        public boolean getIsMainStructure() {
            return _isMainStructure;
        }

        public int getColumnIndex() {
            return _columnIndex;
        }

        public String getId() {
            return _id;
        }
    }

    /**
     * A formula counts as a structure reference only if it starts with one of these two prefixes;
     * each ends at the quote that opens the hash argument.
     */
    private final String _formulaString = "_xll.JChemExcel.Functions.JCSYSStructure(\"";
    private final String _idFormulaString = "_xll.JChemExcel.Functions.JCIDSYSStructure(\"";
    private final String _structureSheetName = "__JChemStructureSheet";

    public WorkbookParser(XSSFWorkbook workbook) {
        _workbook = workbook;
    }

    public ArrayList<String> readSheetNamesFromWorkbook() {
        ArrayList<String> workbookNames = new ArrayList<String>();
        for (int i = 0; i < _workbook.getNumberOfSheets(); i++) {
            XSSFSheet workSheet = _workbook.getSheetAt(i);
            String sheetName = workSheet.getSheetName();
            // The comparison is exact and case-sensitive, so only the structure sheet itself is
            // left out of the list.
            if (sheetName.compareTo(_structureSheetName) != 0)
                workbookNames.add(sheetName);
        }

        return workbookNames;
    }

    public XSSFSheet getSheetByName(String sheetName) {
        return _workbook.getSheet(sheetName);
    }

    public XSSFSheet getActiveSheet() {
        return _workbook.getSheetAt(_workbook.getActiveSheetIndex());
    }

    public XSSFWorkbook getWorkBook() {
        return _workbook;
    }

    public boolean hasStructureSheet() {
        XSSFSheet structureSheet = _workbook.getSheet(_structureSheetName);
        return structureSheet != null;
    }

    /**
     * Any failure, including a missing structure sheet or a null or empty name, is rethrown
     * wrapped with the sheet name and the original cause attached. Results come back in row order.
     */
    public ArrayList<IMoleculeMap> readStructuresFromSheet(String worksheetName, Range range, Integer headerRowIndex,
            boolean detectHeader, boolean readStructuresOnly) throws Exception {
        try {
            ArrayList<IMoleculeMap> moleculeMapList = new ArrayList<IMoleculeMap>();

            XSSFSheet structureSheet = _workbook.getSheet(_structureSheetName);
            if (structureSheet == null)
                throw new Exception("Structure sheet not found in the opened workbook.");

            // The structure sheet is parsed before the name is checked, so a missing structure
            // sheet is reported first.
            LinkedHashMap<String, StructureSheetData> moleculeDataHash = StructureSheetParser
                    .parseStructureSheet(structureSheet);

            if (worksheetName == null || worksheetName.isEmpty())
                throw new Exception(String.format("Sheet name %s is invalid.", worksheetName));

            processSheet(worksheetName, moleculeDataHash, range, moleculeMapList, headerRowIndex, detectHeader,
                    readStructuresOnly);

            return moleculeMapList;
        } catch (Exception exception) {
            throw new Exception(String.format("Could not read the structures from sheet: %s", worksheetName),
                    exception);
        }
    }

    private void processSheet(String worksheetName, LinkedHashMap<String, StructureSheetData> moleculeDataHash,
            Range range, ArrayList<IMoleculeMap> moleculeMapList, Integer headerRowIndex, boolean detectHeader,
            boolean readStructuresOnly) throws Exception {
        if (!worksheetName.isEmpty()) {
            XSSFSheet workSheet = _workbook.getSheet(worksheetName);
            // getSheet returns null for an unknown name, so this is the point where a misspelled
            // sheet name fails.
            if (workSheet == null)
                throw new Exception(String.format("The sheet %s is not available", worksheetName));

            processStructuresFromSheet(moleculeDataHash, workSheet, range, moleculeMapList, headerRowIndex,
                    detectHeader, readStructuresOnly);
        }
    }

    private void processStructuresFromSheet(LinkedHashMap<String, StructureSheetData> hashes, XSSFSheet workSheet,
            Range range, ArrayList<IMoleculeMap> moleculeMapList, Integer headerRowIndex, boolean detectHeader,
            boolean readStructuresOnly) throws Exception {

        LinkedHashMap<Integer, String> header = null;
        // An explicit header row takes priority over detectHeader. With neither, the header is
        // empty, so every property is named by its column letter.
        if (headerRowIndex == null) {
            if (detectHeader) {
                HeaderParser headerParser = new HeaderParser();
                header = headerParser.extractHeader(workSheet, range);
            } else {
                header = new LinkedHashMap<Integer, String>();
            }
        } else {
            HeaderParser headerParser = new HeaderParser();
            header = headerParser.readHeaderFromRow(workSheet.getRow(headerRowIndex), range);
        }

        ArrayList<String> clearedHeader = null;
        // Both bounds are inclusive, as the loop below uses <=.
        int startRowIndex = Utility.validateRowIndecesInSheet(workSheet, range, true);
        int endRowIndex = Utility.validateRowIndecesInSheet(workSheet, range, false);
        for (int rowNum = startRowIndex; rowNum <= endRowIndex; rowNum++) {
            // This list collects the column of every formula cell in the row, structure or not, so
            // clearHeader drops all of those columns from the header.
            ArrayList<Integer> structureColumnIndeces = new ArrayList<Integer>();
            LinkedHashMap<StructureCell, StructureSheetData> foundStructuresInRow = new LinkedHashMap<StructureCell, StructureSheetData>();

            XSSFRow row = workSheet.getRow(rowNum);
            // Missing or cell-less rows produce no entry at all.
            if (row == null || row.getPhysicalNumberOfCells() == 0)
                continue;

            LinkedHashMap<Integer, String> properties = new LinkedHashMap<Integer, String>();
            Integer startColumnIndex = Utility.validateColumnIndecesInRow(row, range, true);
            Integer endColumnIndex = Utility.validateColumnIndecesInRow(row, range, false);

            boolean mainStructureFoundInRow = false;
            for (int columnIndex = startColumnIndex; columnIndex <= endColumnIndex; columnIndex++) {
                XSSFCell cell = row.getCell(columnIndex);
                if (cell == null) {
                    // An absent cell still gets an empty property, so it takes up a header
                    // position below even though it is never stored.
                    properties.put(columnIndex, "");
                } else {
                    String formula = "";
                    if (cell.getCellType() == CellType.FORMULA) {
                        formula = cell.getCellFormula();
                        if (!structureColumnIndeces.contains(cell.getColumnIndex()))
                            structureColumnIndeces.add(cell.getColumnIndex());

                        if (formula.startsWith(_formulaString) || formula.startsWith(_idFormulaString)) {
                            // Everything after the first quote is split on quotes. For example,
                            // JCSYSStructure("h","n") gives [h, ",", n, ")"]: the hash is "h" and
                            // the id is "n", the second quoted argument. With a single argument
                            // the array has length 2, so the id is null.
                            String[] arguments = formula.substring(formula.indexOf('"') + 1).split("\"");
                            String hash = arguments[0];
                            String id = arguments.length > 2 ? arguments[2] : null;
                            StructureSheetData data = hashes.get(hash);
                            // A hash that is missing from the structure sheet is ignored, and the
                            // cell then adds neither a structure nor a property.
                            if (data != null) {
                                StructureCell structureCell;
                                // Only the first known structure, from left to right within the
                                // range, is marked as main; every later one in the row is a
                                // substructure.
                                if (mainStructureFoundInRow)
                                    structureCell = new StructureCell(false, cell.getColumnIndex(), id);
                                else
                                    structureCell = new StructureCell(true, cell.getColumnIndex(), id);

                                foundStructuresInRow.put(structureCell, data);
                                mainStructureFoundInRow = true;
                            }
                        }
                    } else {
                        // Only non-formula cells reach properties. Formula cells never become
                        // properties, even when they are not structures.
                        String cellValue = XlsUtility.retrieveCellValueAsString(cell);
                        properties.put(columnIndex, cellValue);
                    }
                }
            }

            if (foundStructuresInRow.size() > 0) {
                // The cleared header is rebuilt for every row because formula columns can differ
                // from row to row.
                clearedHeader = clearHeader(header, structureColumnIndeces);
                processFoundStructures(moleculeMapList, foundStructuresInRow, properties, clearedHeader,
                        workSheet.getSheetName(), row.getRowNum(), readStructuresOnly);
            }
        }
    }

    private void processFoundStructures(ArrayList<IMoleculeMap> moleculeMapList,
            LinkedHashMap<StructureCell, StructureSheetData> foundStructuresInRow,
            LinkedHashMap<Integer, String> properties, ArrayList<String> header, String worksheetName, int rowIndex,
            boolean readStructuresOnly) throws Exception {
        // In this mode there is one result per structure, located at its own column and carrying
        // its id, with no properties attached.
        if (readStructuresOnly) {
            for (StructureCell structureCell : foundStructuresInRow.keySet()) {
                StructureSheetData data = foundStructuresInRow.get(structureCell);
                String structureData = data.getStructureData();
                String structure = StringUtility.decodeDecompressString(structureData);
                MoleculeData moleculeData = new MoleculeData(structure, data.getFormat(), structureCell.getId());
                IMoleculeMap moleculeMap = new WorkbookMoleculeMap(moleculeData,
                        new WorkbookLocation(worksheetName, structureCell.getColumnIndex(), rowIndex));
                moleculeMapList.add(moleculeMap);
            }
        } else {
            // Otherwise there is one result per row. mainMolecule always ends up set, because the
            // map keeps insertion order and its first entry is always the main structure.
            WorkbookMoleculeData mainMolecule = null;
            int mainColumnIndex = 0;
            LinkedHashMap<Integer, MoleculeData> subStructures = new LinkedHashMap<Integer, MoleculeData>();
            LinkedHashMap<String, String> propertyList = new LinkedHashMap<String, String>();
            for (StructureCell structureCell : foundStructuresInRow.keySet()) {
                StructureSheetData data = foundStructuresInRow.get(structureCell);
                String structureData = data.getStructureData();
                String structure = StringUtility.decodeDecompressString(structureData);
                if (structureCell.getIsMainStructure()) {
                    mainColumnIndex = structureCell.getColumnIndex();

                    // Properties are paired with the cleared header by position, and index also
                    // advances past empty values. Example: header {0:Name, 1:Structure, 2:MW},
                    // structure at column 1, properties {0:aspirin, 2:180}. The cleared header is
                    // [Name, MW], giving Name=aspirin and MW=180. Properties beyond the header's
                    // length are named by their column letter.
                    int index = 0;
                    for (Integer key : properties.keySet()) {
                        String propertyName = "";
                        String property = properties.get(key);
                        if (property != null && !property.isEmpty()) {
                            if (index >= header.size()) {
                                propertyName = StringUtility.getExcelColumnName(key);
                            } else {
                                propertyName = header.get(index);
                            }

                            // If two properties share a name, the later value overwrites the
                            // earlier one but keeps the first position.
                            propertyList.put(propertyName, property);
                        }

                        index++;
                    }

                    mainMolecule = new WorkbookMoleculeData(structure, data.getFormat(), propertyList);
                    mainMolecule.setId(structureCell.getId());
                } else {
                    MoleculeData moleculeData = new MoleculeData(structure, data.getFormat());
                    // Substructures are keyed by column, which is unique within a row, and they
                    // carry no id.
                    subStructures.put(structureCell.getColumnIndex(), moleculeData);
                }
            }

            mainMolecule.setSubStructures(subStructures);
            IMoleculeMap moleculeMap = new WorkbookMoleculeMap(mainMolecule,
                    new WorkbookLocation(worksheetName, mainColumnIndex, rowIndex));
            moleculeMapList.add(moleculeMap);
        }
    }

    /**
     * Works on a copy, so the caller's header map is not changed. It removes the given columns and
     * returns the remaining names in the header's insertion order.
     */
    private ArrayList<String> clearHeader(LinkedHashMap<Integer, String> header,
            ArrayList<Integer> structureColumnIndeces) {
        ArrayList<String> clearedHeader = new ArrayList<String>();
        LinkedHashMap<Integer, String> tempHeader = new LinkedHashMap<Integer, String>();
        for (int columnIndex : header.keySet())
            tempHeader.put(columnIndex, header.get(columnIndex));

        for (int structureColumnIndex : structureColumnIndeces)
            tempHeader.remove(structureColumnIndex);

        for (int columnIndex : tempHeader.keySet())
            clearedHeader.add(tempHeader.get(columnIndex));

        return clearedHeader;
    }
}
