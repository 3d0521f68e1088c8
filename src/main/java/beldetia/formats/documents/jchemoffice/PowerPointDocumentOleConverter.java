/*
 * Turns OLE objects embedded in a .pptx slide show into redrawn structure pictures. For each
 * slide, every graphic frame with an oleObj element is resolved through the slide's relationships
 * to an embedded package part. Its bytes are converted to a Molecule. The pic element in the same
 * graphicData is then redrawn from code generated for that molecule and written to the picture
 * part its blip references. A frame whose picture was replaced has its DOM node recorded, and it
 * is removed from its parent only after all of that slide's shapes have been visited.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.struc.Molecule;

import com.google.common.io.ByteStreams;

import java.awt.Dimension;
import java.awt.Point;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFGraphicFrame;
import org.apache.poi.xslf.usermodel.XSLFPictureData;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.openxmlformats.schemas.presentationml.x2006.main.CTGraphicalObjectFrame;
import org.w3c.dom.Node;

/**
 * Converter bound to XMLSlideShow; the base class calls loadDocument, and getDocument() afterwards
 * hands back the resource built there.
 */
class PowerPointDocumentOleConverter extends DocumentOleConverterBase<XMLSlideShow> {

    protected PowerPointDocumentOleConverter(String filePath, SupportedOLETypes oleTypes) throws IOException {
        super(filePath, oleTypes);
    }

    @Override
    protected ConverterDocumentResource<XMLSlideShow> loadDocument() throws IOException  {
        // Bundles the slide show parsed from the base class's input stream with the PowerPoint XML
        // helper and an image collection of type PPT, which later helper and image calls go
        // through.
        return new ConverterDocumentResource<XMLSlideShow>(  new XMLSlideShow(getInputStream()), new PowerPointXMLUtility(), new DocumentImages(DocumentType.PPT));
    }

    /**
     * Records one redrawn picture: its slide, the new image, the position read from its xfrm
     * element and the blip's relationship id. It does not override equals or hashCode, so a
     * HashSet keeps each instance as a separate entry.
     */
    class PictureReplace {
        XSLFSlide _slide;
        DocumentImages.DocumentImage _image;
        Point _location;
        String _imageId;
        
        public PictureReplace(XSLFSlide slide, DocumentImages.DocumentImage image, Point location, String imageId) {
            _slide = slide;
            _image = image;
            _location = location;
            _imageId = imageId;
        }
        
        public XSLFSlide getSlide() {
            return _slide;
        }
        
        public DocumentImages.DocumentImage getDocumentImage() {
            return _image;
        }
    
        public Point getLocation() {
            return _location;
        }
        
        public String getImageId() {
            return _imageId;
        }
    }
    
    @Override
    protected void findAndReplaceStructures() throws Exception {
        // Gathers a replacer for every successfully redrawn picture across all slides.
        Set<PictureReplace> pistureReplacers = new HashSet<PictureReplace>();
        for (XSLFSlide slide : getDocument().getObject().getSlides()) {

            // Maps each converted frame node to its parent for the current slide only; it is
            // rebuilt on every slide.
            HashMap<Node, Node> childParentNodes = new HashMap<Node, Node>();

            for (XSLFShape shape : slide.getShapes()) {
                // Exact class-name comparison, so only shapes whose runtime class is exactly
                // XSLFGraphicFrame are examined, not subclasses.
                if (shape.getClass().getName().equals("org.apache.poi.xslf.usermodel.XSLFGraphicFrame")) {


                    Node shapeNode = shape.getXmlObject().getDomNode();
                    
                    Node parentNode = shapeNode.getParentNode();

                    XSLFGraphicFrame graphicFrame = (XSLFGraphicFrame)shape;

                    CTGraphicalObjectFrame graphicObjectFrame = (CTGraphicalObjectFrame) graphicFrame.getXmlObject();

                    Node graphicDataNode = graphicObjectFrame.getGraphic().getGraphicData().getDomNode();
                    
                    // A frame with no oleObj child gets a null stream and is skipped entirely.
                    Node oleObjectNode = getDocument().getXMLUtility().findChildNodeWithName(graphicDataNode, "oleObj");
                    InputStream oleStream = oleObjectNode == null ? null : processOleObjectNode(oleObjectNode, slide);
                    // The picture element is looked up in the same graphicData and passed to
                    // processPicture as found.
                    Node pic = getDocument().getXMLUtility().findChildNodeWithName(graphicDataNode, "pic");
                    if (oleStream != null) {
                        // The whole embedded part is read into memory and the stream closed here,
                        // because processOleObjectNode leaves closing to the caller.
                        byte[] oleData = ByteStreams.toByteArray(oleStream);
                        oleStream.close();
                    
                // Recreate Molecule
                Molecule convertedMolecule = getConverter().convert(oleData);
                // Replace image
                PictureReplace replacer = processPicture(slide, pic, convertedMolecule);
                // only a converted object is removed
                if (replacer != null) { pistureReplacers.add(replacer); childParentNodes.put(shapeNode, parentNode); }
                
                    }
                }
            }
            // Removal happens after the shape loop. Only frames whose picture was actually
            // replaced were recorded, so unconverted OLE frames stay on the slide.
            for (Node key : childParentNodes.keySet()) {
                Node parent = childParentNodes.get(key);
                parent.removeChild(key);
            }
        }
    }

    /**
     * Generates structure code from the molecule via MolConverter and CodeGenerator, redraws the
     * picture's xfrm region, and writes the image to the file named by the blip's relationship. It
     * returns null when the code is not recognised or the blip has no embed attribute. Any
     * exception becomes an IllegalStateException, which ends findAndReplaceStructures.
     */
    private PictureReplace processPicture(XSLFSlide slide, Node pictureNode, Molecule convertedMolecule) {
        try {
            MolConverter converter = new MolConverter(new MoleculeData(convertedMolecule), getReportSettings());
            String code = CodeGenerator.generateCode(converter.getMoleculeData(), getReportSettings());
            Node xfrmNode = getDocument().getXMLUtility().findChildNodeWithName(pictureNode, "xfrm");

            DocumentImages.DocumentImage documentImage = redrawShape(xfrmNode, "xfrm", code);
            if (documentImage == null) return null;
            // The position is read from the same xfrm element whose size redrawShape may just have
            // rewritten.
            Point location = getDocument().getXMLUtility().getNodePosition(xfrmNode, "xfrm");
            Node blipNode = getDocument().getXMLUtility().findChildNodeWithName(pictureNode, "blip");
            String imageId = null;
            // Takes the value of the first blip attribute whose local name matches the embed
            // attribute name.
            for (int i = 0; i < blipNode.getAttributes().getLength(); i++) {
                if (blipNode.getAttributes().item(i).getLocalName().equals(PowerPointXMLUtility.EMBED_ATTRIBUTE)) {
                    imageId = blipNode.getAttributes().item(i).getNodeValue();
                    break;
                }
            }
            if (imageId == null) return null;
            // The relationship id is translated to a package part name, so the new image is
            // written under the name of the picture part the blip points at.
            String fileName = getPictureFileName(imageId);
            documentImage.sendToFile(fileName);
            return new PictureReplace(slide, documentImage, location, imageId);
        } catch (Exception ex) {
            throw new IllegalStateException("Error during image reading!", ex);
        }
    }

    /**
     * First prints picture-data and relationship details to standard output. It then walks the
     * relationship parts of every slide in order and returns the part name of the first
     * relationship whose id equals imageId. If imageId is null or nothing matches, a fixed file
     * name is returned.
     */
    private String getPictureFileName(String imageId) throws IOException, InvalidFormatException {
        for (XSLFPictureData pictureData : getDocument().getObject().getPictureData()) {
            System.out.println(pictureData.getRelations().size());
            System.out.println(pictureData.getFileName());
            System.out.println(pictureData.getPackagePart().getPartName());
            System.out.println(pictureData.getPackagePart().getRelationships().size());
        }
        if (imageId != null) {
            System.out.println(getDocument().getObject().getRelations().size());

                for (XSLFSlide slide : getDocument().getObject().getSlides()) {
                for (POIXMLDocumentPart.RelationPart relationPart : slide.getRelationParts()) {
                    POIXMLDocumentPart rel = relationPart.getDocumentPart();
                    String relId = relationPart.getRelationship().getId();
                    System.out.println(relId);
                    System.out.println(rel.getPackagePart().getPartName().getName());
                    if (relId.equals(imageId)) {
                        return rel.getPackagePart().getPartName().getName();
                    }
            }
        }
        }
        return "image1.emf";
    }
    
    
    /**
     * Returns null when the code is not recognised by CodeGenerator. Otherwise the image is
     * created at the node's current width and height. Unless the keep-size option is set, the node
     * is then resized to the image's dimensions.
     */
    private DocumentImages.DocumentImage redrawShape(Node domNode, String nodeName, String code) throws Exception, IOException {
        CodeGenerator codeGenerator = new CodeGenerator(code);
        if (!codeGenerator.isBeldeTiaCode()) {
            return null;
        }
        Dimension originalSize = getDocument().getXMLUtility().getNodeSize(domNode, nodeName);
        DocumentImages.DocumentImage documentImage = createDocumentImage(codeGenerator, originalSize.width, originalSize.height);
        if (!getConversionOption().getKeepSize()) getDocument().getXMLUtility().setNodeSize(domNode, nodeName, documentImage.getWidth(), documentImage.getHeight());
        return documentImage;
    }
    
    /**
     * Uses the first attribute whose local name is "id" and maps it to a part name through this
     * slide's relationships. It then returns an input stream for the embedded part with that name.
     * The result is null when there is no id attribute or no embedded part matches. The caller
     * must close the returned stream.
     */
    private InputStream processOleObjectNode(Node oleObjectNode, XSLFSlide slide) throws IOException, OpenXML4JException {
        InputStream oleStream = null;
        for (int i = 0; i < oleObjectNode.getAttributes().getLength(); i++) {
            if (oleObjectNode.getAttributes().item(i).getLocalName().equals("id")) {
                String oleObjectId = oleObjectNode.getAttributes().item(i).getNodeValue();
                String embeddingName = "";
                for (POIXMLDocumentPart.RelationPart relationPart : slide.getRelationParts()) {
                    POIXMLDocumentPart rel = relationPart.getDocumentPart();
                    String relId = relationPart.getRelationship().getId();
                    if (relId.equals(oleObjectId)) {
                        embeddingName = rel.getPackagePart().getPartName().getName();
                        break;
                    }
                }
                for (PackagePart embed : getDocument().getObject().getAllEmbeddedParts()) {
                    if (embed.getPartName().getName().equals(embeddingName)) {
                        oleStream = embed.getInputStream();
                        break;
                    }
                }
                // Only the first id attribute is considered, whether or not it resolved to an
                // embedded part.
                break;
                }
            }
        return oleStream;
    }

}
