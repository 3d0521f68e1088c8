package beldetia.formats.documents.jchemexcel;

import com.beldetia.common.annotations.PublicAPI;

import java.util.ArrayList;

/**
 * Read informations from Excel files.
 */
@PublicAPI
public interface IWorkbookReader {

    /**
     * Get current active workbook
     * @return the workbook
     */
    Object getWorkBook();

    /**
     * Get document type constant (document type indicates the external office suite)
     * @return document type constant
     */
    int getDocumentType();
    
    /**
     * Get an array of sheet names of current opened document
     * @return an array with the name of the sheets
     */
    ArrayList<String> getSheetNames();

    /**
     * Get the row index where data reading starts
     * @return row index
     */
    Integer getStartRowIndex();
    
    /**
     * Set the row index where data reading starts
     * @param startRowIndex
     */
    void setStartRowIndex(Integer startRowIndex);

    /**
     * Get the row index where data reading ends
     * @return row index
     */
    Integer getEndRowIndex();
    
    /**
     * Set the row index where data reading ends
     * @param endRowIndex
     */
    void setEndRowIndex(Integer endRowIndex);

    /**
     * Get column index where data reading starts
     * @return column index
     */
    Integer getStartColumnIndex();
    
    /**
     * Set column index here data reading starts
     * @param startColumnIndex column index
     */
    void setStartColumnIndex(Integer startColumnIndex);
    
    /**
     * Get column index where data reading ends
     * @return column index
     */
    Integer getEndColumnIndex();
    
    /**
     * Set column index where data reading end
     * @param endColumnIndex
     */
    void setEndColumnIndex(Integer endColumnIndex);
    
    /**
     * Does the data reading detect header or not
     * @return true/false
     */
    boolean getDetectHeader();
    
    /**
     * Set the parser to detect header or not
     * @param detectHeader true/false
     */
    void setDetectHeader(boolean detectHeader);
    
    /**
     * Get index of the header row
     * @return header row index
     */
    Integer getHeaderRowIndex();
    
    /**
     * Set index of header row
     * @param headerRowIndex
     */
    void setHeaderRowIndex(Integer headerRowIndex);
    
    /**
     * Get the value of readStructuresOnly field
     * @return true/false 
     */
    boolean getIsReadStructuresOnly();
    
    /**
     * Set the value of readStructuresOnly field
     * @param isReadStructuresOnly
     */
    void setIsReadStructuresOnly(boolean isReadStructuresOnly);
    
    /**
     * Start the reading of current opened (active) sheet
     * @return iterable generic IMoleculeMap object
     * @throws Exception 
     */
    Iterable<IMoleculeMap> readActiveSheet() throws Exception;
    
    /**
     * Read a specified sheet
     * @param worksheetName sheet name
     * @return iterable generic IMoleculeMap object
     * @throws Exception 
     */
    Iterable<IMoleculeMap> read(String worksheetName) throws Exception;
    
    /**
     * Read all sheet
     * @return iterable generic IMoleculeMap object
     * @throws Exception 
     */
    Iterable<IMoleculeMap> readAllSheets() throws Exception;
    
    /**
     * Check if the document is a JChem for Excel document
     * @return true/false
     */
    boolean isDocumentJCXL();
}
