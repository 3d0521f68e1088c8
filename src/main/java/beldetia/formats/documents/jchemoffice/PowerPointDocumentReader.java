/*
 * Reads structures back from a .pptx by parsing the alt-text description (descr) of picture and
 * auto shapes, including those directly inside group shapes. Each description recognised by
 * CodeGenerator becomes a MoleculeMap with the anchor position and slide index. Repeated codes are
 * skipped by id through _foundStructures, which getAllStructures and isObjectJCO clear before each
 * pass. getAllStructures collects per-shape failures in the exception list instead of throwing. An
 * optional id comes from a caption text box in the same group or from an auto shape's own first
 * text run.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFGroupShape;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTextParagraph;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPicture;
import org.openxmlformats.schemas.presentationml.x2006.main.CTShape;

class PowerPointDocumentReader extends DocumentReaderBase<XMLSlideShow> implements IDocumentReader  {

    /**
     * Runtime class names compared exactly against shape.getClass().getName() to pick the handling
     * for each shape.
     */
    private static final String GROUP = "org.apache.poi.xslf.usermodel.XSLFGroupShape";
    private static final String PICTURE = "org.apache.poi.xslf.usermodel.XSLFPictureShape";
    private static final String TEXT = "org.apache.poi.xslf.usermodel.XSLFTextBox";
    private static final String AUTOSHAPE = "org.apache.poi.xslf.usermodel.XSLFAutoShape";

    public PowerPointDocumentReader(String filePath) throws Exception {
        super(filePath);
    }
    
    public PowerPointDocumentReader(InputStream inputStream) throws Exception {
        super(inputStream);
    }

    @Override
    protected DocumentResource<XMLSlideShow> loadDocument() throws IOException {
        return new DocumentResource<XMLSlideShow>( new XMLSlideShow(getInputStream()), new PowerPointXMLUtility());
    }
    
    @Override    
    public ArrayList<MoleculeMap> getAllStructures() throws Exception {
        // Both lists are cleared so that repeated calls start fresh and ids seen in an earlier
        // pass do not suppress results.
        getExceptions().clear();
        _foundStructures.clear();
        ArrayList<MoleculeMap> moleculeInfos = new ArrayList<MoleculeMap>();
        // Zero-based slide index, incremented after each slide, so shapes on the first slide get
        // 0.
        int slideNumber = 0;
        for (XSLFSlide slide : getDocument().getObject().getSlides()) {
            List<XSLFShape> shapes = slide.getShapes();
            for (XSLFShape shape : shapes ) {
                // Catching Throwable per shape lets one unreadable shape be recorded without
                // stopping the rest of the scan.
                try {
                    readGroupShapesFromDocument(shape, moleculeInfos, slideNumber);
                } catch (Throwable ex) {
                    getExceptions().addCause(ex);
                }
            }
            slideNumber++;
        }
        return moleculeInfos;
    }

    /**
     * A group's direct children are all handed to readPictureShape with the group as the location
     * shape, so they share the group's anchor and can find a caption among its children. At top
     * level, only picture and auto shapes are read; other shape types are ignored.
     */
    private void readGroupShapesFromDocument(XSLFShape shape, ArrayList<MoleculeMap> moleculeInfos, int slideNumber) {
        if (shape.getClass().getName().equals(GROUP)) {
            List<XSLFShape> innerShapes = null;
            try {
                innerShapes = ((XSLFGroupShape)shape).getShapes();
            } catch (Exception ex) {
                throw new ClassCastException("Error during group shape reading!");
            }
            for (XSLFShape innerShape : innerShapes) {
                    readPictureShape(innerShape, moleculeInfos, slideNumber, shape);
            }
        } else if (shape.getClass().getName().equals(PICTURE)) {
            readPictureShape(shape, moleculeInfos, slideNumber, shape);
        } else if (shape.getClass().getName().equals(AUTOSHAPE)) {
            readPictureShape(shape, moleculeInfos, slideNumber, shape);
        }        
    }

    /**
     * Codes already turned into results during the current pass; contains is a linear search.
     */
    private List<String> _foundStructures = new ArrayList<String>();
    
    private void readPictureShape(XSLFShape pictureShape, ArrayList<MoleculeMap> moleculeInfos, int slideNumber, XSLFShape locationShape) {
        // Position is the location shape's anchor minimum X and Y truncated to int, e.g. minX 72.9
        // becomes 72.
        Location location = new Location((int)locationShape.getAnchor().getMinX(), (int)locationShape.getAnchor().getMinY(), slideNumber);
        if (pictureShape.getClass().getName().equals(PICTURE)) {
            try {
                CTPicture ctPic = (CTPicture)pictureShape.getXmlObject();
                String code = ctPic.getNvPicPr().getCNvPr().getDescr();
                // A shape without a description is not a structure and is left silently.
                if (StringUtil.isNullOrEmpty(code)) return;
                CodeGenerator codegenerator = new CodeGenerator(code);
                if (!codegenerator.isBeldeTiaCode()) {
                    return;
                }
                // Only the first shape carrying a given code id yields a result in a pass; later
                // shapes with the same id are skipped.
                if (!_foundStructures.contains(codegenerator.getId())) {
                    _foundStructures.add(codegenerator.getId());
                    IMoleculeData moleculeData = codegenerator.toMoleculeData();
                    // For a picture, the id comes from a text box in the same group whose
                    // description equals this code. It is empty otherwise.
                    String id = readTextShape(locationShape, code);
                    if (!StringUtil.isNullOrEmpty(id)) {
                        moleculeData.setId(id);
                    }    
                    moleculeInfos.add(new MoleculeMap(moleculeData, location, codegenerator.getRendeingSettings(), codegenerator.getVersion())); 
                }
            }  catch (Exception ex) {
                throw new IllegalStateException("Error during image reading!", ex);
            }
        } else {
            // Every non-picture shape reaching here is read as a CTShape, and its description is
            // parsed the same way as a picture's.
            try {
                CTShape shape = (CTShape)pictureShape.getXmlObject();
                String code = shape.getNvSpPr().getCNvPr().getDescr();
                if (StringUtil.isNullOrEmpty(code)) return;
                CodeGenerator codegenerator = new CodeGenerator(code);
                if (!codegenerator.isBeldeTiaCode()) {
                    return;
                }
                if (!_foundStructures.contains(codegenerator.getId())) {
                    _foundStructures.add(codegenerator.getId());
                    IMoleculeData moleculeData = codegenerator.toMoleculeData();
                    String id = "";
                    // The id is the text of the first run of the first paragraph; it stays empty
                    // when the body has no paragraphs or the paragraph no runs.
                    if (shape.getTxBody().getPList().size()>0) {
                        CTTextParagraph textParagraph = shape.getTxBody().getPArray(0);
                        if (textParagraph.getRList().size()>0) {
                            id = textParagraph.getRArray(0).getT();
                        }
                    }
                    if (!StringUtil.isNullOrEmpty(id)) {
                        moleculeData.setId(id);
                    }
                    moleculeInfos.add(new MoleculeMap(moleculeData, location, codegenerator.getRendeingSettings(), codegenerator.getVersion())); 
                }
            }  catch (Exception ex) {
                throw new IllegalStateException("Error during image reading!", ex);
            }           
        } 
    }

    /**
     * Returns an empty string unless the shape is a group. Otherwise it returns the text of the
     * first child text box whose description equals the given code.
     */
    private static String readTextShape(XSLFShape groupShape, String code) {
        String id = "";
        if (groupShape.getClass().getName().equals(PowerPointDocumentReader.GROUP)) {
            List<XSLFShape> innerShapes = null;
            try {
                innerShapes = ((XSLFGroupShape)groupShape).getShapes();
            } catch (Exception ex) {
                throw new ClassCastException("Error during group shape reading!");
            }
            for (XSLFShape innerShape : innerShapes) {
                if (innerShape.getClass().getName().equals(TEXT)) {
                    String descr = ((CTShape)innerShape.getXmlObject()).getNvSpPr().getCNvPr().getDescr();
                    if (StringUtil.equals(descr, code)){
                        id = ((XSLFTextShape)innerShape).getText();
                        break;
                    }
                }
            }
        }
        return id; 
    }
    
    @Override
    public boolean isDocumentJCO() {
        return DocumentUtility.isJCODocument(getDocument());
    }

    @Override
    /*
     * It needs a XSLFShape as range object
     */
    public MoleculeMap isObjectJCO(Object range)  {
        if (!(range instanceof XSLFShape)) {
           throw new ClassCastException("The given object is not a valid PPTX shape!"); 
        }
        XSLFShape shape = (XSLFShape) range;
        // Only the found-code list is reset here; the exception list is left as it was.
        _foundStructures.clear();
        ArrayList<MoleculeMap> moleculeInfos = new ArrayList<MoleculeMap>();
        // Shapes are reported with slide index 0. For a group, only the first molecule found among
        // its children is returned, and MoleculeMap.Empty when none is found.
        if (shape.getClass().getName().equals(GROUP)) {
            readGroupShapesFromDocument(shape, moleculeInfos, 0);       
        }
        if (shape.getClass().getName().equals(PICTURE) || shape.getClass().getName().equals(AUTOSHAPE)) {
            readPictureShape(shape, moleculeInfos, 0, shape);
        }
        if (moleculeInfos.size() > 0) {
            return moleculeInfos.get(0);
        }
        return MoleculeMap.Empty;
    }
}
