/*
 * Pairs a template document, held by the base resource, with a separately assigned report
 * document, and saves either one to a file or stream. Saving a report does nothing until
 * setReportDocument has been called.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.ooxml.POIXMLDocument;

class TemplateWriterDocumentResource<T extends POIXMLDocument> extends WriterDocumentResource<T> {
    
    private T _reportDocument = null;
    TemplateWriterDocumentResource(T template, XmlUtility utility) throws IOException {
        
        super(template, utility, new ReplaceableContent());
    }
    
    T getReportDocument() {
        return _reportDocument;
    }
    
    void setReportDocument(T document) {
        _reportDocument = document;
    }
    
    void saveTemplate(String file) throws IOException {
        saveTo(getObject(), file);
    }
    
    void saveReport(String file) throws IOException {
        saveTo(getReportDocument(), file);   
    }
    
    void saveReport(OutputStream stream) throws IOException {
        saveTo(getReportDocument(), stream);
    }
    
    WriterDocumentResource<T> toReportDocumentResource() throws IOException {
        
        // The new resource shares this one's XML utility and resources, and wraps whatever report
        // document is set at the time of the call, which may be null.
        return new WriterDocumentResource<T>(getReportDocument(), getXMLUtility(), getResources());
    }
    
    private void saveTo(T document, String file) throws IOException {
        
        // The file is opened before the null check in the stream overload, so saving an unset
        // document still creates or truncates the file and leaves it empty.
        FileOutputStream os = new FileOutputStream(new File(file));
        try {
            saveTo(document, os);
        }
        finally {
            os.close();   
        }
    }
    
    private void saveTo(T document, OutputStream stream) throws IOException {

        if(document == null)
            return;
        
        document.write(stream);
    }
}
