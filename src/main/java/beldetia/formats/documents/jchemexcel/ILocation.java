package beldetia.formats.documents.jchemexcel;

import com.beldetia.common.annotations.PublicAPI;

/**
 * Gives back the position of a cell
 */
@PublicAPI
public interface ILocation {

    /**
     * Get sheet name
     * @return sheet name
     */
    String getSheetName();

    /**
     * Get column index in excel
     * @return column index
     */
    int getColumnIndex();

    /**
     * Get row index in excel
     * @return row index
     */
    int getRowIndex();

    /**
     * Set sheet name
     * @param sheetName 
     */
    void setSheetName(String sheetName);

    /**
     * Set column index
     * @param columnIndex
     */
    void setColumnIndex(int columnIndex);
    
    /**
     * Set row index
     * @param rowIndex
     */
    void setRowIndex(int rowIndex);
}
