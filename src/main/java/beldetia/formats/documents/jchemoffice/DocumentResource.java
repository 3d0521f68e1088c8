package beldetia.formats.documents.jchemoffice;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.ooxml.POIXMLDocument;

/**
 * Holds one POI document and its XmlUtility, both required. After close, getObject throws and a
 * further close does nothing.
 */
class DocumentResource<T extends POIXMLDocument>
{
    private T _document;
    private XmlUtility _xmlUtility;

    //#region constructor
    DocumentResource(T document, XmlUtility utility) throws IOException {
        if (document == null) throw new IOException("The given document stream cannot be null!");
        _document = document;

        if (utility == null) throw new IOException("The given utility cannot be null!");
        _xmlUtility = utility;
    }
    //#endregion

    //#region getters
    T getObject() throws IOException {
        if (isNull())
            throw new IOException("Can not write the document because it is closed or not available!");

        return _document;
    }
    boolean isNull() { return _document == null; }
    XmlUtility getXMLUtility() { return _xmlUtility; }
    //#endregion

    //#region close

    /**
     * Flush Written content to outputStream, Please handle outputStream close
     */
    void close(OutputStream stream)
            throws IOException {
        if (!isNull()) {
            try {
                // Even if writing fails, the package is reverted and the reference dropped, so a
                // failed write cannot be retried on this resource.
                _document.write(stream);
            } finally {
                _document.getPackage().revert(); // releases the package without saving it a second time
                _document = null;
            }
        }
    }
    //#endregion
}
