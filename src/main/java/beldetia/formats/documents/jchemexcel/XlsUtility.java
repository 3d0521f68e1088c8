package beldetia.formats.documents.jchemexcel;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.xssf.usermodel.XSSFCell;

/**
 * Excel cell utilities
 */
abstract class XlsUtility {

    /**
     * Formats the cell values as they are displayed
     */
    private static final DataFormatter _formatter = new DataFormatter();

    /**
     * Retrieves the value of the cell as a string
     *
     * @param cell The cell to read
     * @return The text of the cell
     */
    public static String retrieveCellValueAsString(XSSFCell cell) {
        return _formatter.formatCellValue(cell);
    }
}
