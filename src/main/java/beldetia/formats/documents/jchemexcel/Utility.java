package beldetia.formats.documents.jchemexcel;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;

class Utility
{
    

    /**
     * Validate the start/end columns
     */
    public static  int validateColumnIndecesInRow(XSSFRow row, Range range, boolean isStartColumnIndex)
    {
        // A missing start column falls back to the row's first cell. POI reports -1 for a row
        // without cells, which is clamped to 0.
        if (isStartColumnIndex)
        {
            if (range.getStartColumnIndex() == null)
                return row.getFirstCellNum() < 0 ? 0 : row.getFirstCellNum();
            else 
                return range.getStartColumnIndex();
        }
        else
        {
            // POI's last cell number is one past the last cell, so cells in columns 1 to 3 give 4.
            // Explicit indexes are returned unchecked.
            if (range.getEndColumnIndex() == null )
                return  row.getLastCellNum() < 0 ? 0 : row.getLastCellNum();
            else 
                return range.getEndColumnIndex();
        }
    }
    /**
     * Validates the start and end row numbers in the given workbook page and returns the valid number
     * @param sheet The sheet to check the valid start/end row.
     * @param range The row range.
     * @param isStartRowIndex Indicates whether the start row index (<b>true</b>) or the end row index (<b>false</b>) should be checked.
     * @return The validated ro index.
     */
    public static int validateRowIndecesInSheet(XSSFSheet sheet, Range range, boolean isStartRowIndex)
    {
        // A missing or out-of-range start row falls back to the sheet's first row, and a bad end
        // row falls back to the last row.
        if (isStartRowIndex)
            if (range.getStartRowIndex() == null || range.getStartRowIndex() < 0 || range.getStartRowIndex() > sheet.getLastRowNum())
                return sheet.getFirstRowNum();
            else
                return range.getStartRowIndex();
        else
        {
            if (range.getEndRowIndex() == null || range.getEndRowIndex() < 0 || range.getEndRowIndex() > sheet.getLastRowNum())
                return  sheet.getLastRowNum();
            else
                return range.getEndRowIndex();
        }
    }
}
