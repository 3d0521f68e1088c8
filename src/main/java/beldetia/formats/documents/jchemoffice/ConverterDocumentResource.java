package beldetia.formats.documents.jchemoffice;

import java.io.IOException;

import org.apache.poi.ooxml.POIXMLDocument;

/**
 * Helper class for converters
 *
 */
class ConverterDocumentResource<T extends POIXMLDocument> extends ReplaceableContentDocumentResource<T, DocumentImages> {
    //<editor-fold defaultstate="collapsed" desc=" Construction ">

    /**
     * Initializes a new instance for the given document, XML utility and images.
     */
    ConverterDocumentResource(T document, XmlUtility xmlUtility, DocumentImages images) throws IOException {
        // Image resources are keyed by structure id, which lets repeated structures share one
        // rendered image.
        super(document, xmlUtility, images);
    }
    //</editor-fold>
}
