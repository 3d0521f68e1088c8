/*
 * Converter base that opens the document through DocumentConverterBase and keeps one
 * OLEMolConverter, built from the chosen OLE types, for subclasses to reach through getConverter.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.IOException;

import org.apache.poi.ooxml.POIXMLDocument;

abstract class DocumentOleConverterBase<T extends POIXMLDocument> extends DocumentConverterBase<T>
{
    private final OLEMolConverter _converter;
    
    //#region constructor, getters
    protected DocumentOleConverterBase(String filePath, SupportedOLETypes oleTypes) throws IOException {
        super(filePath);
        _converter = new OLEMolConverter(oleTypes);
    }
    
    protected OLEMolConverter getConverter() { return _converter; }
    //#endregion
}
