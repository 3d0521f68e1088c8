package beldetia.formats.documents.jchemexcel;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * Logic class to handle header detection and parsing
 */
class HeaderParser {

    /**
     * Finds the first row in the range that contains a formula cell and reads the header
     * from the row above it.
     * Returns a map of the column index and the field name
     */
    public LinkedHashMap<Integer, String> extractHeader(XSSFSheet sheet, Range rangeToRead)
            throws Exception {
        // Starts at the range start so that, when no formula row is found, the header is looked up
        // relative to it. Unboxing the range start throws NullPointerException if it is null.
        int firstStructureRow = rangeToRead.getStartRowIndex();
        Integer startColumnIndex = 0;
        Integer endColumnIndex = 0;
        int startRowIndex = Utility.validateRowIndecesInSheet(sheet, rangeToRead, true); 
        int endRowIndex = Utility.validateRowIndecesInSheet(sheet, rangeToRead, false);
        // The first row with a formula cell inside the validated columns counts as the first
        // structure row, and the search stops there.
        for (int rowNum = startRowIndex; rowNum <= endRowIndex; rowNum++) {
            XSSFRow row = sheet.getRow(rowNum);
            if (row != null) {
                startColumnIndex = Utility.validateColumnIndecesInRow(row, rangeToRead, true);
                endColumnIndex = Utility.validateColumnIndecesInRow(row, rangeToRead, false);
                if (structureFound(row, startColumnIndex, endColumnIndex)) {
                    firstStructureRow = rowNum;
                    break;
                }
            }
        }
        // The header row must lie inside the validated row range. If a structure sits in the first
        // row, the result is an empty map.
        if ((firstStructureRow - 1) >= startRowIndex) {
            XSSFRow row = sheet.getRow(firstStructureRow - 1);
            return readHeaderFromRow(row, rangeToRead);
        } else {
            return new LinkedHashMap<Integer, String>();
        }
    }

    /**
     * Read header from a particular row
     * @param row
     * @param rangeToRead
     * @return  map of the column index and the field name
     */
    public LinkedHashMap<Integer, String> readHeaderFromRow(XSSFRow row, Range rangeToRead) {
        if (row == null) {
            return new LinkedHashMap<Integer, String>();
        }
        Integer startColumnIndex = Utility.validateColumnIndecesInRow(row, rangeToRead, true);
        Integer endColumnIndex = Utility.validateColumnIndecesInRow(row, rangeToRead, false);
        // Start and end both zero is taken as "no columns", so a range of only column 0 also
        // yields an empty header.
        if (startColumnIndex == 0 && endColumnIndex == 0) {
            return new LinkedHashMap<Integer, String>();
        }
        return getColumnNamesInHeader(row, startColumnIndex, endColumnIndex);
    }

    /**
     * Retrieve the column names from the row and put them into a map
     * @param row
     * @param startColumnIndex
     * @param endColumnIndex
     * @return map of the column index and the field name
     */
    private LinkedHashMap<Integer, String> getColumnNamesInHeader(XSSFRow row, int startColumnIndex, int endColumnIndex) {
        LinkedHashMap<Integer, String> header = new LinkedHashMap<Integer, String>();
        for (int cellNum = startColumnIndex; cellNum <= endColumnIndex; cellNum++) {
            XSSFCell cell = row.getCell(cellNum);
            // Missing or blank cells get a letter name, e.g. index 2 gives "column C". These names
            // are not passed through renameDuplicate.
            if (cell == null) {
                header.put(cellNum, StringUtility.getExcelColumnName(cellNum));
                continue;
            }
            String cellValue = XlsUtility.retrieveCellValueAsString(cell);
            if (cellValue == null || cellValue.isEmpty()) {
                header.put(cellNum, StringUtility.getExcelColumnName(cellNum));
            } else {
                String checkedCellValue = renameDuplicate(header, cellValue);
                header.put(cell.getColumnIndex(), checkedCellValue);
            }
        }
        return header;
    }

    /**
     * Rename the duplicated header elements. example: a, a, a ... will be a, a(1), a(2)...
     * @param header
     * @param cellValue
     * @return new cellValue(name)
     */
    private String renameDuplicate(LinkedHashMap<Integer, String> header, String cellValue) {
        // Only an equal value or the value followed by "(n)" counts as a duplicate. The result is
        // the largest n plus one, e.g. "a", "a(1)", "a(3)" present gives "a(4)", and "a" alone
        // gives "a(1)".
        String returnValue = cellValue;
        String pattern = "[(]\\d+[)]";
        ArrayList<String> matchingHeaderList = new ArrayList<String>();
        for (String elementValue : header.values()) {
            if (elementValue.contains(cellValue)) {
                if (elementValue.length() == cellValue.length()) {
                    matchingHeaderList.add(elementValue);
                } else {
                    String counterString = elementValue.substring(cellValue.length());
                    if (counterString.matches(pattern)) {
                        matchingHeaderList.add(elementValue);
                    }
                }
            }

        }
        if (matchingHeaderList.size() > 0) {
            int counter = 0;
            for (String headerElement : matchingHeaderList) {
                if (headerElement.length() == cellValue.length()) {
                    counter = 0;
                    continue;
                } else {
                    String endElement = headerElement.substring(cellValue.length());
                    // Takes the digits between the parentheses, e.g. "(3)" gives 3.
                    int innerCounter = Integer.parseInt(endElement.substring(1, endElement.length() - 1));
                    if (innerCounter > counter) {
                        counter = innerCounter;
                    }
                }
            }
            returnValue = cellValue + String.format("(%s)", counter + 1);
        }
        return returnValue;
    }

    /**
     * Check if the row contains a formula cell in the given column range
     * @param row
     * @param startColumnIndex
     * @param endColumnIndex
     * @return true/false
     */
    private boolean structureFound(XSSFRow row, int startColumnIndex, int endColumnIndex) {
        // A cell counts as a structure only if its type is FORMULA, whatever the formula is.
        for (int cellNum = startColumnIndex; cellNum <= endColumnIndex; cellNum++) {
            XSSFCell cell = row.getCell(cellNum);
            if (cell != null) {
                if (cell.getCellType() == CellType.FORMULA) {
                    return true;
                }
            }
        }
        return false;
    }
}
