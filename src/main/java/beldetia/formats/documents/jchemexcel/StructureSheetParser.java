package beldetia.formats.documents.jchemexcel;

import java.util.LinkedHashMap;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * Parses '__JChemStructureSheet' worksheet and store molecule link informations (hash code of molecule 
 * and the molecule content and format ) into a LinkedHashMap.
 * 
 * 
 */
class StructureSheetParser {
    private static final String _structurePrefix = "JChemExcel";

    /**
     * Parse '__JChemStructureSheet' and put the informations into a LinkedHashMap
     * @param structureSheet '__JChemStructureSheet'
     * @return A LinkedHashMap that conatain the '__JChemStructureSheet' very informations in organized way
     * @throws NullPointerException 
     */
    public static LinkedHashMap<String, StructureSheetData> parseStructureSheet(XSSFSheet structureSheet) 
            throws NullPointerException {
        LinkedHashMap<String, StructureSheetData> moleculeDataHash = new LinkedHashMap<String, StructureSheetData>();
        
        if(structureSheet == null) {
            throw new NullPointerException("Structure sheet does not exist.");
        }
        
        int lastRowNum = structureSheet.getLastRowNum();
        // A sheet with only its header also reports 0. In that case the physical count is used,
        // and missing rows are skipped below.
        if(lastRowNum == 0) { // Fall back to the physical row count when the last row number is zero.
            lastRowNum = structureSheet.getPhysicalNumberOfRows();
        }
        
        // The first row holds the column names, so data starts one row later.
        for(int curRow = structureSheet.getFirstRowNum()+1; // Skip header
                curRow <= lastRowNum; 
                curRow++) {            
            XSSFRow row = structureSheet.getRow(curRow); 
            if(row == null) {
                continue;
            }
            
            XSSFCell cell = row.getCell(0);
            if(cell == null) {
                throw new NullPointerException("Malformed structure sheet: 0. cell is empty.");
            }
            String hash = cell.getStringCellValue(); 
            
            // The string-part count in cell 1 is never read. The parts are taken from every cell
            // after the format.
            cell = row.getCell(2);
            if(cell == null) {
                throw new NullPointerException("Malformed structure sheet: 2. cell is empty.");
            }
            String format = cell.getStringCellValue();
            
            StringBuilder sb = new StringBuilder(); 
            // getLastCellNum is one past the last cell index, so all parts are joined. A gap
            // between parts throws.
            for(int i = 3; i < row.getLastCellNum(); i++) {
                cell = row.getCell(i);
                if(cell == null) {
                    throw new NullPointerException("Malformed structure sheet: structure record error.");
                }
                sb.append(structureFromData(cell.getStringCellValue())); 
            }
            
            String structureData = sb.toString();
            // A later row with the same hash replaces the earlier entry.
            moleculeDataHash.put(hash, new StructureSheetData(structureData, format));
        }
        
        return moleculeDataHash;
    }
    
    private static String structureFromData(String data) {
        
        // Drops the first 10 characters without checking them. A part shorter than the prefix
        // throws StringIndexOutOfBoundsException.
        return data.substring(_structurePrefix.length()); // Remove: "JChemExcel" prefix
    }
    
}
