package beldetia.formats.documents.jchemoffice;

import java.io.IOException;

import org.apache.poi.ooxml.POIXMLDocument;

/** 
 * A special type of a document resource that supports replaceable contents. 
 */
class ReplaceableContentDocumentResource<T extends POIXMLDocument, C> extends DocumentResource<T> {

    /**
     * The contents object is kept by reference and returned as is by getResources.
     */
    private C _contents;

    /**
     * Creates a new replaceable content document object.
     * @param document The document instance.
     * @param utility The type of the XMLUtility object.
     * @param contents The replaceable content to work with.
     * @throws IOException in case the document cannot be accessed.
     */
    ReplaceableContentDocumentResource(T document, XmlUtility utility, C contents) throws IOException {
        super(document, utility);
        _contents = contents;
    }
    
    C getResources(){
        return _contents;
    }

}
