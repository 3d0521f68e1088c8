/*
 * Redraws structure images in a presentation. It loads the file as a slide show, then walks the
 * top-level shapes of every slide. For a picture, or for a shape in a group, the alt-text
 * description is read as a code. Only when CodeGenerator accepts the code is a new image made,
 * written over the picture file, and the description updated. Unless the options keep sizes, the
 * XML size of the shape and its enclosing group is rewritten, and each group is parsed as a table
 * and adapted. Errors are gathered per slide and thrown together, and afterwards the collected
 * resources are applied into the zip file.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.marvin.io.image.ImageExporter;

import java.awt.Dimension;
import java.io.IOException;
import java.util.List;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFGroupShape;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPicture;
import org.openxmlformats.schemas.presentationml.x2006.main.CTShape;
import org.w3c.dom.Node;

class PowerPointDocumentConverter extends DocumentConverterBase<XMLSlideShow> {

    private final String GROUP = "org.apache.poi.xslf.usermodel.XSLFGroupShape";
    private final String PICTURE = "org.apache.poi.xslf.usermodel.XSLFPictureShape";


    public PowerPointDocumentConverter(String filePath) throws Exception {

        super(filePath);
    }


    @Override
    protected ConverterDocumentResource<XMLSlideShow> loadDocument() throws IOException {

        return new ConverterDocumentResource<XMLSlideShow>(new XMLSlideShow(getInputStream()),
                                                           new PowerPointXMLUtility(),
                                                           new DocumentImages(DocumentType.PPT));
    }


    @Override
    public void convertAll(String moleculeImageSettingsFormat, IConversionOptions conversionOption) throws Exception {
        super.convertAll(moleculeImageSettingsFormat, conversionOption);
    }


    @Override
    public void convertAll(ImageExporter imageWriter, IConversionOptions conversionOption) throws Exception {
        super.convertAll(imageWriter, conversionOption);
    }


    @Override
    protected void findAndReplaceStructures() throws Exception {

        // Order matters: all slides are processed, the document is closed, and only then are the
        // collected resources written into the zip at the file path.
        findAllStructures();

        close();

        getDocument().getResources().applyInZip(getFilePath());
    }


    private void findAllStructures() throws Exception {

        // Cleared first, so only errors from this run are thrown at the end.
        getExceptions().clear();

        for (XSLFSlide slide : getSlides()) {
            // The try wraps the whole shape loop, so an error skips the rest of that slide's
            // shapes while later slides are still processed.
            try {
                for (XSLFShape shape : slide.getShapes()) {
                    if (isSingleShape(shape))
                        processPicture(shape);
                    else if (isGroupedShape(shape)) {
                        // Pictures in the group are handled before its other shapes.
                        List<XSLFShape> innerShapes = getShapes(shape);
                        processPictures(innerShapes);
                        processShapes(innerShapes);
                        // The table pass runs after both passes have rewritten sizes in the
                        // group's XML; parse may return null, in which case nothing is adapted.
                        if (!getConversionOption().getKeepSize()) {
                            PowerPointTableParser parser = new PowerPointTableParser(new PowerPointTableContext(getDocument().getObject(), slide, (XSLFGroupShape) shape));
                            PowerPointTable table = parser.parse();
                            if (table != null) table.adapt();
                        }
                    }
                }
            } catch (Throwable ex) {
                getExceptions().addCause(ex);
            }
        }

        getExceptions().throwThemWhenNeed();
    }


    private List<XSLFSlide> getSlides() throws IOException {
        return getDocument().getObject().getSlides();
    }


    private boolean isGroupedShape(XSLFShape shape) {
        // Exact class-name match, so a subclass of the group type would not count as a group.
        return GROUP.equals(shape.getClass().getName());
    }


    private boolean isSingleShape(XSLFShape shape) {
        return PICTURE.equals(shape.getClass().getName());
    }


    private List<XSLFShape> getShapes(XSLFShape shape) {
        List<XSLFShape> innerShapes = null;
        try {
            innerShapes = ((XSLFGroupShape)shape).getShapes();
        }
        catch (Exception ex) {
            // Any failure, including a shape that is not a group, surfaces as this exception
            // without the original cause.
            throw new ClassCastException("Error during group shape reading!");
        }

        return innerShapes;
    }


    private void processShapes(List<XSLFShape> innerShapes) {

        for (XSLFShape innerShape : innerShapes) {
            // Non-picture shapes only get their description replaced; no image file is written for
            // them.
            if (!innerShape.getClass().getName().equals(PICTURE))
                processShape(innerShape);
        }
    }


    private void processPictures(List<XSLFShape> innerShapes) {

        for (XSLFShape innerShape : innerShapes) {
            if (innerShape.getClass().getName().equals(PICTURE))
                processPicture(innerShape);
        }
    }


    private void processShape(XSLFShape shape) {

        try {
            CTShape cTshape = (CTShape)shape.getXmlObject();
            String code = cTshape.getNvSpPr().getCNvPr().getDescr();

            // A shape without a description is left untouched.
            if (StringUtil.isNullOrEmpty(code)) return;

            DocumentImages.DocumentImage documentImage = redrawShape(cTshape.getDomNode(), PowerPointXMLUtility.SP_NODE, code);

            if (documentImage == null) return;

            cTshape.getNvSpPr().getCNvPr().setDescr(documentImage.getNewCode());
        } catch (Exception ex) {
            throw new IllegalStateException("Error during image reading!", ex);
        }
    }


    private void processPicture(XSLFShape pictureShape) {

        try {
            CTPicture ctPic = (CTPicture)pictureShape.getXmlObject();
            String code = ctPic.getNvPicPr().getCNvPr().getDescr();

            if (StringUtil.isNullOrEmpty(code)) return;

            // Cast is safe in practice, since callers pass only shapes whose class name matched
            // PICTURE.
            XSLFPictureShape ps = (XSLFPictureShape) pictureShape;

            // The size is read from and written to the picture's xfrm child rather than the
            // picture node itself.
            Node xfrmNode = getDocument().getXMLUtility().findChildNodeWithName(ctPic.getDomNode(), "xfrm");
            DocumentImages.DocumentImage documentImage = redrawShape(xfrmNode, "xfrm", code);

            if (documentImage == null) return;

            String fileName = ps.getPictureData().getFileName();

            // The new image overwrites the file behind the picture data, and the description is
            // updated only after the write succeeds.
            documentImage.sendToFile(fileName);
            ctPic.getNvPicPr().getCNvPr().setDescr(documentImage.getNewCode());

        } catch (Exception ex) {
            throw new IllegalStateException("Error during image reading!", ex);
        }
    }


    private DocumentImages.DocumentImage redrawShape(Node domNode, String nodeName, final String code) throws Exception, IOException {

        CodeGenerator codeGenerator = new CodeGenerator(code);
        // Returns null for codes CodeGenerator does not accept, which tells both callers to leave
        // the shape as it is.
        if (!codeGenerator.isBeldeTiaCode()) return null;

        // The current size in the XML is given to createDocumentImage as the original size of the
        // new image.
        Dimension originalSize = getDocument().getXMLUtility().getNodeSize(domNode, nodeName);
        DocumentImages.DocumentImage documentImage = createDocumentImage(codeGenerator, originalSize.width, originalSize.height);

        // With keep-size set, the XML sizes stay as they were and only the image and code change.
        if (!getConversionOption().getKeepSize()) {
            getDocument().getXMLUtility().setNodeSize(domNode, nodeName, documentImage.getWidth(), documentImage.getHeight());
            resizeGropShape(domNode, documentImage);
        }

        return documentImage;
    }


    private void resizeGropShape(Node structNode, DocumentImages.DocumentImage image) throws Exception {

        // Returns silently when the node has no enclosing group shape or the group has no
        // properties node.
        Node groupShapeNode = getDocument().getXMLUtility().findParentNodeWithName(structNode, PowerPointXMLUtility.GRP_SP_NODE, PowerPointXMLUtility.PPT_MAIN_NODE);
        if (groupShapeNode == null) return;
        Node groupShapePropNode = getDocument().getXMLUtility().findChildNodeWithName(groupShapeNode, PowerPointXMLUtility.GRP_SP_PR_NODE);
        if (groupShapePropNode == null) return;

        // The group's properties are set to the new image's size, the same width and height just
        // written to the shape.
        getDocument().getXMLUtility().setNodeSize(groupShapePropNode, PowerPointXMLUtility.GRP_SP_PR_NODE, image.getWidth(), image.getHeight());
    }
}
