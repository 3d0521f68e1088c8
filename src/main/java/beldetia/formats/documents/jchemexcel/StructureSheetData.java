/*
 * Immutable pair of one structure-sheet row's joined structure string and its format name, both
 * fixed at construction.
 */
package beldetia.formats.documents.jchemexcel;

/**
 * Stores molecule data what received from '__JChemStructureSheet'
 * 
 */
class StructureSheetData {
    private final String _format;
    private final String _structureData;
    
    /**
     * Structure data comes first and format second, the reverse of the field order.
     */
    public StructureSheetData(String structureData, String format) {
        _format = format;
        _structureData = structureData;
    }

    public String getFormat() {
        return _format;
    }
    
    public String getStructureData() {
        return _structureData;
    }
}
