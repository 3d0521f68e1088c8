/*
 * Builds a PowerPoint template writer by wrapping the template stream and target path in an
 * adapter, then a controller, passed to the base class.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.InputStream;

class PowerPointDocumentTemplateWriter extends DocumentTemplateWriterBase {
    
    PowerPointDocumentTemplateWriter(InputStream template, String targetPath) throws Exception {
        super(new PowerPointDocumentTemplateWriterController(new PowerPointDocumentTemplateWriterAdapter(template, targetPath)));
    }
    
}
