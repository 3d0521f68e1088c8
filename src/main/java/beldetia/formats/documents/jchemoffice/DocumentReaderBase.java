/*
 * Base for document readers: either constructor stores the source through DocumentBase and
 * immediately loads it with the subclass's loadDocument, keeping the result for getDocument.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.ooxml.POIXMLDocument;

abstract class DocumentReaderBase<T extends POIXMLDocument> extends DocumentBase
{
    private DocumentResource<T> _document;
    
    //#region constructor and getters
    protected DocumentReaderBase(String filePath) throws IOException {
        super(filePath);
        // loadDocument runs inside the superclass constructor, before any subclass field
        // initializers, so implementations must not rely on their own fields.
        LoadSourceDocument();
    }

    protected DocumentReaderBase(InputStream inputStream) throws IOException {
        super(inputStream);
        LoadSourceDocument();
    }
    
    private void LoadSourceDocument()
            throws IOException {
        try {
            // A new document that does not exist yet cannot be read; this case and any load
            // failure are rethrown as one IOException with the cause attached.
            if (IsDocumentNew())
                throw new FileNotFoundException(getFilePath());
            
            _document = loadDocument();
        } catch(Exception exception) {
            throw new IOException("Could not open the document!", exception);
        } 
    }
    
    protected abstract DocumentResource<T> loadDocument() throws IOException;

    protected DocumentResource<T> getDocument() { return _document; }
    //#endregion

    //#region abstract ,BatchOperation
    @Override
    protected String getBatchExceptionMessage() { return "Errors ocurred while reading all molecules back from document!"; }
    //#endregion
}
