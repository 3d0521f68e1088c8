package beldetia.formats.documents.jchemoffice;

import beldetia.marvin.io.image.ImageExporter;

import java.awt.Dimension;
import java.awt.Point;
import java.io.IOException;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Converts a Word document.
 *
 */
class WordDocumentConverter extends DocumentConverterBase<XWPFDocument> {

    /**
     * Constructor.
     * @param filePath file path
     * @throws IOException if an I/O error occurs.
     */
    protected WordDocumentConverter(String filePath) throws IOException {
        super(filePath);
    }

    /**
     * Converts all structures and saves the results.
     * @param moleculeImageSettingsFormat molecule image settings format
     * @param conversionOption conversion options
     */
    @Override
    public void convertAll(String moleculeImageSettingsFormat, IConversionOptions conversionOption) throws Exception {
        super.convertAll(moleculeImageSettingsFormat, conversionOption);
    }

    /**
     * Converts all structures with the given image exporter and saves the results.
     * @param imageWriter image writer
     * @param conversionOption conversion options
     */
    @Override
    public void convertAll(ImageExporter imageWriter, IConversionOptions conversionOption) throws Exception {
        super.convertAll(imageWriter, conversionOption);
    }
    
    /**
     * Loads a Word document.
     * @return document resource
     * @throws IOException if an I/O error occurs.
     */
    @Override
    protected ConverterDocumentResource<XWPFDocument> loadDocument() throws IOException {
        // The whole input stream is parsed into the XWPFDocument before any structure lookup.
        return new ConverterDocumentResource<XWPFDocument>(new XWPFDocument(getInputStream()), new WordXMLUtility(), new DocumentImages(DocumentType.Word)); 
    }
    
    /**
     * Finds all the structures in the document and replaces them.
     * @throws IOException if an I/O error occurs.
     * @throws Exception  if an error occurs.
     */
    @Override
    protected void findAndReplaceStructures() throws Exception {
        // Order matters. Structures are found, the document is closed, and only then are the
        // collected resources written into the zip at the file path. If findAllStructures throws,
        // nothing is applied.
        findAllStructures();
        close();
        getDocument().getResources().applyInZip(getFilePath());
    }

    
    /**
     * Finds all the structures in the Word document.
     * @throws Exception  if an error occurs.
     */
    private void findAllStructures() throws Exception {
        // Exceptions from an earlier run are cleared, so only this run's causes are reported.
        getExceptions().clear();
        
        // A failure in any node ends processing of the remaining nodes. The cause is collected and
        // raised through throwThemWhenNeed.
        try {
            NodeList structureNodes = getDocument().getXMLUtility().getStructureNodes(
                    getDocument().getObject().getDocument().getDomNode());
            processStructureNodes(structureNodes);
        } catch (Throwable ex) {
            getExceptions().addCause(ex);
        }
        
        getExceptions().throwThemWhenNeed();
    }

    /**
     * Process the given structure nodes.
     * @param nodes node list
     * @throws Exception  if an error occurs.
     */
    private void processStructureNodes(NodeList nodes) throws Exception {
        for (int index = 0; index < nodes.getLength(); index++) {
            Node node = nodes.item(index);

            // Nodes without a recognised code in their descr attribute are skipped entirely.
            DocumentImages.DocumentImage documentImage = processNode(node);
            if (documentImage == null) {
                continue;
            }

            // For grouped shapes the blip is searched under the wgp ancestor, otherwise under the
            // drawing ancestor.
            if (isGroupedShape(node)) {
                collectEmbeddedImageId(node, "wgp", documentImage);
                // With KeepSize set, the geometry stays untouched. The descr code and the embed id
                // are still updated.
                if (!getConversionOption().getKeepSize()) {
                    resizeGroup(node, documentImage);
                }
            } else {
                collectEmbeddedImageId(node, "drawing", documentImage);
                if (!getConversionOption().getKeepSize()) {
                    resizeNonGroupedShape(node, documentImage);
                }
            }
        }
    }

    private DocumentImages.DocumentImage processNode(Node node) throws Exception, IOException {
        NamedNodeMap attributes = node.getAttributes();

        // Only the first descr attribute holding a recognised code is used. Its size is read from
        // the pic xfrm before the attribute is overwritten with the new code.
        for (int index = 0; index < attributes.getLength(); index++) {
            Node descrAttribute = attributes.item(index);
            if ("descr".equals(descrAttribute.getLocalName())) {
                CodeGenerator codeGenerator = new CodeGenerator(descrAttribute.getNodeValue());
                if (codeGenerator.isBeldeTiaCode()) {

                    Dimension size = getDocument().getXMLUtility().getNodeSize(getDocument().getXMLUtility().getStructureNode(node, "pic"), "xfrm");
                    DocumentImages.DocumentImage documentImage = createDocumentImage(codeGenerator, size.width, size.height);
                    descrAttribute.setNodeValue(documentImage.getNewCode());
                    return documentImage;
                }
            }
        }

        return null;
    }

    private void collectEmbeddedImageId(Node structureNode, String parentNodeName, DocumentImages.DocumentImage documentImage) throws Exception {
        // If no ancestor or no blip is found, the image gets no id.
        Node parentNode = getDocument().getXMLUtility().findParentNodeWithName(structureNode, parentNodeName, "document");
        if (parentNode == null) {
            return;
        }
        Node blipNode = getDocument().getXMLUtility().findChildNodeWithName(parentNode, "blip");
        if (blipNode == null) {
            return;
        }
        
        NamedNodeMap attributes = blipNode.getAttributes();
        
        for (int index = 0; index < attributes.getLength(); index++) {
            Node rIdAttribute = attributes.item(index);
            // Only the first embed attribute is taken.
            if ("embed".equals(rIdAttribute.getLocalName())) {
                documentImage.sendToId(rIdAttribute.getNodeValue());
                break;
            }
        }
    }
    
    /**
     * Decides whether this structure belongs to a grouped shape
     * @return true if the node belongs to a grouped shape, false otherwise
     */
    private boolean isGroupedShape(Node node) {
        Node parentRoot = getDocument().getXMLUtility().findParentNodeWithName(node, "drawing", "document");
        if (parentRoot == null) {
            return false;
        }
        Node groupNode = getDocument().getXMLUtility().findChildNodeWithName(parentRoot, "wgp");
        return groupNode != null;
    }

    /**
     * Resizes the grouped image
     * @param node structure node
     */
    private void resizeGroup(Node node, DocumentImages.DocumentImage documentImage) throws Exception {

        // get original size
        Node picNode = getDocument().getXMLUtility().getStructureNode(node, "pic");
        // The picture position is read before any size changes.
        Point picturePos = getDocument().getXMLUtility().getNodePosition(picNode, "xfrm");

        Node idNode = getDocument().getXMLUtility().getStructureNode(node, "wsp");
        // The id shape keeps its height, which is added below the image. For example, an image
        // height of 200 and an id height of 30 give a drawing and group height of 230, with the id
        // shape at picture y + 200.
        Dimension sizeIdShape = getDocument().getXMLUtility().getNodeSize(idNode, "xfrm");
        
        // set size
        getDocument().getXMLUtility().setNodeSize(node, "drawing", documentImage.getWidth(), documentImage.getHeight() + sizeIdShape.height);
        
        Node group = getDocument().getXMLUtility().getStructureNode(node, "grpSpPr");
        getDocument().getXMLUtility().setNodeSize(group, "xfrm", documentImage.getWidth(), documentImage.getHeight() + sizeIdShape.height);
        
        // set id position
        Point posId = new Point(picturePos.x, picturePos.y + documentImage.getHeight());
        getDocument().getXMLUtility().setNodePosition(idNode, "xfrm", posId.x, posId.y);
        
        // set id size
        getDocument().getXMLUtility().setNodeSize(idNode, "xfrm", documentImage.getWidth(), sizeIdShape.height);
        
        // set pic size
        getDocument().getXMLUtility().setNodeSize(picNode, "xfrm", documentImage.getWidth(), documentImage.getHeight());
    }

    private void resizeNonGroupedShape(Node node, DocumentImages.DocumentImage documentImage) throws Exception {
        // The drawing extent and the pic xfrm get the same size.
        getDocument().getXMLUtility().setNodeSize(node, "drawing", documentImage.getWidth(), documentImage.getHeight());
        getDocument().getXMLUtility().setNodeSize(getDocument().getXMLUtility().getStructureNode(node, "pic"), "xfrm", documentImage.getWidth(), documentImage.getHeight());
    }
    
}
