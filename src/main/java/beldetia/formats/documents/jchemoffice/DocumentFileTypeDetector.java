/*
 * Classifies a POI document from its package part content type. It splits the type on dots and
 * tests each segment by exact match. The results are document kind, template flag and macro flag,
 * with defaults of Word, no template and no macros.
 */
package beldetia.formats.documents.jchemoffice;

import org.apache.poi.ooxml.POIXMLDocument;
import org.apache.poi.openxml4j.opc.PackagePart;

class DocumentFileTypeDetector {

    private final String _contentType;
    private DocumentType _documentType = DocumentType.Word;
    private boolean _macroEnabled = false;
    private boolean _isTemplate = false;

    DocumentFileTypeDetector(POIXMLDocument document) {
        PackagePart packagePart = document.getPackagePart();
        _contentType = packagePart.getContentType();

        // For example, "application/vnd.ms-word.document.macroEnabled.main+xml" gives the segments
        // "application/vnd", "ms-word", "document", "macroEnabled" and "main+xml". That yields
        // Word with macros.
        String[] hits = _contentType.split("\\.");

        for (String stringPart : hits) {
            checkDocumentType(stringPart);
            checkTemplate(stringPart);
            checkMacro(stringPart);
        }
    }

    private void checkDocumentType(String text) {

        // Once any segment marks the type as PPT, a later "ms-word" or "document" segment cannot
        // switch it back to Word.
        if (StringUtil.equals("ms-powerpoint", text) 
                || StringUtil.equals("presentation", text) 
                || StringUtil.equals("presentationml", text)) {
            _documentType = DocumentType.PPT;
            
        } else if ((StringUtil.equals("ms-word", text) 
                || StringUtil.equals("document", text)) 
                && _documentType != DocumentType.PPT) 
        {
            _documentType = DocumentType.Word;
        } 
    }

    private void checkTemplate(String text) {
        if (StringUtil.equals("template", text)) {
            _isTemplate = true;
        } 
    }

    private void checkMacro(String text) {
        // Matches are exact, so a segment like "macroEnabled12" would not set the flag.
        if (StringUtil.equals("macroEnabled", text) 
                || StringUtil.equals("macroEnabledTemplate", text)) {
            _macroEnabled = true;
        } 
    }

    DocumentType getType() {
        return _documentType;
    }

    boolean isMacroEnabled() {
        return _macroEnabled;
    }

    boolean isTemplate() {
        return _isTemplate;
    }

    String getDocumentContentType() {
        return _contentType;
    }
}
