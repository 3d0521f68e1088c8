/*
 * Wraps a drawing node of a Word document, expected to be a docPr element, and exposes its
 * alternate text, the text of an attached text box, its size and its fill. From the wrapped node
 * the code locates the graphic element and derives a frame node: the enclosing pic element for
 * pictures, or the graphic's parent otherwise. Text is read and written through a WordRange on the
 * txbxContent found under the frame's parent. addPicture replaces the frame's fills with a
 * blipFill pointing at an image relationship id. The text methods swallow all errors, returning an
 * empty string or doing nothing.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.util.ArgumentException;

import java.awt.Dimension;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class WordShape implements IDocumentShape {
    private final Node _shape;
    private final WriterDocumentResource<XWPFDocument> _document;
    
    WordShape(Node node, WriterDocumentResource<XWPFDocument> document) throws ArgumentException {
        // A null node is rejected up front, since the other methods dereference it.
        if (node == null)
            throw new ArgumentException("Node is a required parameter for initializing WordSahpe wrppaer object.");
        _shape = node;
        _document = document;
    }
    
    @Override
    public String getText() {
        try {
            // Any exception along the way gives an empty string.
            Node root = getFrameNode().getParentNode();
            return new WordRange(_document.getXMLUtility().findChildNodeWithName(root,"txbxContent"),_document).getText();
        } catch(Exception e) {}
        return "";
    }
    
    @Override
    public void setText(String text) {
        try {
            Node root = getFrameNode().getParentNode();
            WordRange r = new WordRange(_document.getXMLUtility().findChildNodeWithName(root,"txbxContent"),_document);
            // The boolean from WordRange.setText is discarded along with any exception.
            r.setText(text);
        } catch(Exception e) {}   
    }
    
    private Node getDescAttribute() {
        NamedNodeMap attributes 
                = this.getShapeNode().getAttributes();
        // Matches by local name, so descr is found whatever prefix it carries. The first match
        // wins, and null means the attribute is absent.
        for (int index = 0; index < attributes.getLength(); index++) {            
            Node descrAttribute = attributes.item(index);
            if ("descr".equals(descrAttribute.getLocalName())) {
                return descrAttribute;
            }
        }
        return null;
    }
    
    @Override
    public String getAlternateText() {
        String desc = "";
        Node descrAttribute = getDescAttribute();        
        if (descrAttribute != null) {
            desc = descrAttribute.getNodeValue();
        }
        return desc;
    }
    
    @Override
    public void setAlternateText(String code) {
        Node descrAttribute = getDescAttribute();
        // When no descr attribute exists, nothing is created and the call has no effect.
        if (descrAttribute != null) {            
            descrAttribute.setNodeValue(code);
        }
    }
    
    Node getShapeNode() {
        return _shape;
    }
    
    @Override
    public Dimension getSize(XmlUtility utility) throws Exception {
         // The graphic node is located with the caller's utility, and its size is then read from
         // the xfrm element through the document's own utility.
         return _document.getXMLUtility()
                 .getNodeSize(utility.getStructureNode(getShapeNode(), "graphic"), "xfrm");    
    }
    
    @Override
    public void addPicture(String id) throws Exception {
        Node parentToAddBlipFill = getFrameNode();
        // A null frame leaves the shape unchanged.
        if(parentToAddBlipFill == null)
            return;
        // Existing fills are removed first, so the new blipFill is the only fill on the frame.
        ClearFills(parentToAddBlipFill);
        addBlipFillToParent(parentToAddBlipFill, id);       
    }
    
    @Override
    public boolean selectByValidation() {
        // Accepts the shape only when the wrapped node's local name is docPr.
        return "docPr".equals(_shape.getLocalName());
    }
    
    private static boolean isPicture(Node parent) {
        return "pic".equals(parent.getLocalName()); 
    }
    
    private Node getFrameNode() throws Exception {
        Node frmNode = _document.getXMLUtility().getStructureNode(this.getShapeNode(), "graphic");
        // The node two levels above graphic is checked for a pic element. For a picture, the pic
        // itself is the frame; otherwise the graphic's direct parent is used.
        Node parent = frmNode.getParentNode().getParentNode();
        if (isPicture(parent))
            return parent;
        return frmNode.getParentNode();
    }   
    
    private void ClearFills(Node parent) {
        NodeList children = parent.getChildNodes();
        for(int index = 0; index < children.getLength(); index++) {
            Node child = children.item(index);
            if (child != null && child.getLocalName() != null && child.getLocalName().endsWith("Fill")) {
                parent.removeChild(child);
                // Any child whose local name ends in Fill, such as solidFill or noFill, is
                // removed. The NodeList is live, so removing a child shifts the following ones
                // down, and stepping the index back keeps the next child from being skipped.
                index--;
            }
        }        
    }
    
    private void addBlipFillToParent(Node parent, String id) throws Exception {
        Element blipFill;
        Document doc = parent.getOwnerDocument();
        boolean isPictureNode = isPicture(parent);
        // Pictures take pic:blipFill from the picture namespace and other shapes take a:blipFill
        // from the DrawingML main namespace; the inner blip, stretch and fillRect are the same for
        // both.
        if(isPictureNode)
            blipFill = 
                doc.createElementNS("http://schemas.openxmlformats.org/drawingml/2006/picture", "pic:blipFill");
        else
            blipFill = 
                doc.createElementNS("http://schemas.openxmlformats.org/drawingml/2006/main", "a:blipFill");      
        Element blip = doc.createElementNS("http://schemas.openxmlformats.org/drawingml/2006/main", "a:blip");
        blipFill.appendChild(blip);
        // r:embed carries the relationship id passed to addPicture, linking the blip to the image
        // part.
        Attr embed = doc.createAttributeNS("http://schemas.openxmlformats.org/officeDocument/2006/relationships", "r:embed");
        embed.setValue(id);
        blip.getAttributes().setNamedItem(embed);
       
        Element stretch = doc.createElementNS("http://schemas.openxmlformats.org/drawingml/2006/main", "a:stretch");
        blipFill.appendChild(stretch);
        Element fill = doc.createElementNS("http://schemas.openxmlformats.org/drawingml/2006/main", "a:fillRect");
        stretch.appendChild(fill);
        // In a pic element, the blipFill goes before the child that contains the graphic; for
        // other shapes it follows the preset geometry.
        if(isPictureNode)
            parent.insertBefore(blipFill, _document.getXMLUtility().getStructureNode(parent, "graphic").getParentNode());
        else
            insertAfterGeom(parent,blipFill);
    }
    
    private void insertAfterGeom(Node parent,Element blipFill) {
        // DrawingML shape properties list geometry before fill, so the blipFill is placed right
        // after prstGeom; without prstGeom it is appended at the end.
        Node geom = _document.getXMLUtility().findChildNodeWithName(parent, "prstGeom");
        if (geom == null)
            parent.appendChild(blipFill);
        else {
            Node sibling = geom.getNextSibling();
            if (sibling != null)
                parent.insertBefore(blipFill, sibling);
            else
                parent.appendChild(blipFill);
        }
    }
}
