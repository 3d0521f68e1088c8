/*
 * Wraps one DOM node inside a Word document's XML and reads or replaces its text. Text is changed
 * in place through its first w:t element, or, for RTF content, embedded as a separate package part
 * referenced from a w:altChunk element. The WriterDocumentResource supplies the XML lookup helper,
 * the POI package that receives new parts, and a resource map where embedded bytes are also
 * recorded. setText chooses the path: content recognized as RTF is embedded and the range node is
 * then removed, while any other content overwrites the text node.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.OutputStream;
import java.io.StringWriter;
import java.util.UUID;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackagePartName;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class WordRange {
    private final Node _rangeNode;
    private final WriterDocumentResource<XWPFDocument> _doc;
    
    WordRange(Node rangeNode, WriterDocumentResource<XWPFDocument> doc) {
        _rangeNode = rangeNode;
        _doc = doc;        
    }
    
    boolean hasDrawing() throws Exception {
        return _doc.getXMLUtility().getStructureNodes(_rangeNode).getLength() > 0;
    }
    
    String getNodeString(Node node) {
        try {
            StringWriter writer = new StringWriter();
            // The default identity transformer writes an XML declaration first, and everything up
            // to and including its closing ?> is cut off, leaving only the node's markup.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(new DOMSource(node), new StreamResult(writer));
            String output = writer.toString();
            return output.substring(output.indexOf("?>") + 2);
        } catch (TransformerException e) {
          e.printStackTrace();
          // When serialization fails, the node's plain text content is returned instead of markup.
          return node.getTextContent();
        }
    }
    
    String getText() {            
        // Only the first w:t found under the range is read, and only its first child node, so an
        // empty t element or no t at all yields an empty string.
        Node textNode = _doc.getXMLUtility().findChildNodeWithName(_rangeNode,"t");
        if (textNode != null) {
            Node value = textNode.getFirstChild();
            if (value != null)
                return value.getNodeValue();
        }
        return "";
    }
    
    boolean setText(String text) {
        // RTF input, for example text starting with {\rtf1, takes the embedding path. The range
        // node is deleted only if the altChunk was inserted, so a failed embed leaves the original
        // text in place.
        String richText = getRichTextContent(text);
        if (richText.isEmpty() == false) {
            boolean returnValue = embedRTF(richText);
            if (returnValue)
                this.delete();
            return returnValue;
        }
        // Plain text needs an existing w:t element; none is created here, so a range without one
        // returns false.
        Node textNode = _doc.getXMLUtility().findChildNodeWithName(_rangeNode,"t");
        if (textNode == null) 
            return false;
        Node value = textNode.getFirstChild();
        if (value != null) {
            value.setNodeValue(text);
        } else {
            Node valueNode = _rangeNode.getOwnerDocument().createTextNode(text);
            textNode.appendChild(valueNode);                
        }
        // Success is checked by reading the value back through getText.
        return getText().equals(text);              
    }
    
    void addText(String text) {
        // Appends a new w:t at the end of the range node, in the Word namespace with the w prefix,
        // without touching existing text elements.
        Element textNode = _rangeNode.getOwnerDocument().createElementNS(Bookmarks.WORD_NAMESPACE, "t");
        textNode.setPrefix("w");
        Node valueNode = _rangeNode.getOwnerDocument().createTextNode(text);
        textNode.appendChild(valueNode);
        _rangeNode.appendChild(textNode); 
    }
    
    boolean embedRTF(String text) {
        try {
            // The string is encoded with the platform default charset and stored as an .rtf part
            // with an application/rtf content type; any exception becomes false.
            return addEmbedddings(text.getBytes(),".rtf","rtf");
        } catch (Exception ex) {
            return false;
        }
    }
    
    boolean embedDocument(byte[] document) {
        try {
            // Stores the bytes as an .xml part whose content type is application/ followed by the
            // WordprocessingML main document type.
            return addEmbedddings(document
                    ,".xml"
                    ,"vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml");
        } catch (Exception ex) {
            return false;
        }
    }
    
    private boolean addEmbedddings(byte[] data,String extension,String mimeType) throws Exception {
            OPCPackage opcPackage 
                    = _doc.getObject().getPackage();            
            // A random UUID gives each embedded part its own name under /word/, so repeated embeds
            // get distinct part names.
            String initName = "/word/" + UUID.randomUUID().toString() + extension;
            PackagePartName partName 
                    = PackagingURIHelper.createPartName(initName);
            PackagePart part = opcPackage.createPart(partName,"application/" + mimeType);
            // The part's output stream and the part itself are both closed even when writing
            // fails.
            try {
                OutputStream outputStream = part.getOutputStream();
                try {
                    outputStream.write(data);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
            } finally {
                part.close();
            }
            // The ALT_CHUNK relationship links the main document to the new part, and its id is
            // what the altChunk element refers to.
            PackageRelationship packageRelationship 
                    = PackageRelationshipUtil.create(_doc.getObject(),part,partName
                    ,PackageRelationshipUtil.ALT_CHUNK);
            // The resource map key drops the leading slash, for example /word/<uuid>.rtf is stored
            // as word/<uuid>.rtf.
            _doc.getResources().put(initName.substring(1,initName.length()), data);
            Element altChunkNode = _rangeNode.getOwnerDocument().createElementNS(Bookmarks.WORD_NAMESPACE, "w:altChunk");
            altChunkNode.setAttributeNS("http://schemas.openxmlformats.org/officeDocument/2006/relationships", "r:id", packageRelationship.getId());
            // The altChunk goes before the nearest enclosing paragraph of the range; without one
            // the method returns false.
            Node paragraphNode = getFirstParagraphNode(_rangeNode);
            if (paragraphNode != null) {
                paragraphNode.getParentNode().insertBefore(altChunkNode, paragraphNode);
                return true;
            } else
                return false;
    }
        
    private Node getFirstParagraphNode(Node textNode) {
        Node testParagraphNode = textNode;
        // Starts at the given node itself and climbs through its parents until it finds a node
        // with local name p, returning null once it passes the root.
        while (testParagraphNode != null && !"p".equals(testParagraphNode.getLocalName())) {
            testParagraphNode =  testParagraphNode.getParentNode();
        } 
        return testParagraphNode;
    }
    
    NodeList getStructureNodes() throws Exception {
        return _doc.getXMLUtility().getStructureNodes(_rangeNode);
    }
    
    void delete() {
        // Detaches the range node from its parent, which must exist.
        _rangeNode.getParentNode().removeChild(_rangeNode);
    }
    
    private String getRichTextContent(String content) {
        // RTF_INIT is the literal characters brace, backslash and rtf. RTF_INIT_UNESCAPED is a
        // brace followed by a carriage return and tf, which is what {\rtf becomes when the
        // backslash was read as an escape.
        final String RTF_INIT = "{\\rtf";
        final String RTF_INIT_UNESCAPED = "{\rtf";
        // Null, and anything not starting with either marker, returns the empty string, which
        // setText treats as plain text.
        if (content == null)
            return "";
        if (content.startsWith(RTF_INIT))
            return content;
        if (content.startsWith(RTF_INIT_UNESCAPED))
                return reEscape(content);
        return "";        
    }
    
    private String reEscape(String content) {
        // Turns control characters back into the backslash-letter pairs they came from; for
        // example, a carriage return followed by tf1 becomes \rtf1 again, and a tab becomes \t.
        content = content.replace("\t", "\\t");
        content = content.replace("\b", "\\b");
        content = content.replace("\n", "\\n");
        content = content.replace("\r", "\\r");
        content = content.replace("\f", "\\f");        
        // only RTF's \'hh escape: apostrophes and quotes are plain text in RTF
        content = content.replaceAll("'(?=[0-9a-fA-F]{2})", "\\\\'");
        // After the replaceAll, an apostrophe followed by two hex digits gains a backslash, so 'e9
        // becomes \'e9, while an apostrophe before other text is unchanged.
        return content;
    }
}
