/*
 * Tests the PowerPoint template writer end to end: each test builds a .pptx template with POI
 * whose shapes and slides carry customer-data tag parts, gives it to a writer from
 * DocumentHandlerFactory together with molecules from an SDF file, and checks the per-molecule
 * report files and the merged file. Results are read back twice, as the texts of each slide
 * through POI and as structures through the document reader, where each structure is turned into
 * SMILES and prefixed with its slide index. LicenseHandler.getInstance is mocked statically around
 * every test. template() must run before out() or merge(), because it creates the output folder
 * held in _out.
 */
package beldetia.formats.documents.jchemoffice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseHandler;
import beldetia.struc.Molecule;
import beldetia.util.iterator.MoleculeIterator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.openxml4j.opc.TargetMode;
import org.apache.poi.sl.usermodel.PictureData.PictureType;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFSlideMaster;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.openxmlformats.schemas.presentationml.x2006.main.CTCustomerDataList;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPicture;
import org.openxmlformats.schemas.presentationml.x2006.main.CTShape;

/**
 * The PowerPoint template writer (customer-data tags): reports, then merge, read back with POI and the reader.
 */
public class PowerPointTemplateTest {

    /**
     * Tag names for properties and the structure of the main molecule; template() makes a shape a
     * picture whenever its spec contains STRUCTURE, and a text box otherwise.
     */
    private static final String NAME = "BELDETIA_PROPERTY_MAIN_NAME";
    private static final String MW = "BELDETIA_PROPERTY_MAIN_MW";
    private static final String STRUCTURE = "BELDETIA_STRUCTURE_MAIN";

    /**
     * JUnit creates this folder for each test and removes it afterwards; the template and every
     * output folder are created inside it.
     */
    @TempDir
    Path _dir;

    /**
     * A static mock stays registered on the current thread until it is closed, so closeLicence
     * must run, or the next test's mockStatic of the same class fails.
     */
    private MockedStatic<LicenseHandler> _licence;

    @BeforeEach
    public void passLicence() {
        // getInstance returns a bare Mockito mock, so any call the writer makes on the licence
        // handler does nothing and returns default values.
        _licence = Mockito.mockStatic(LicenseHandler.class);
        _licence.when(LicenseHandler::getInstance).thenReturn(Mockito.mock(LicenseHandler.class));
    }

    @AfterEach
    public void closeLicence() {
        _licence.close();
    }

    /**
     * Path relative to the working directory; the tests expect three records in it, in the order
     * ethanol, acetic acid, benzene.
     */
    private static final String SDF = "example/molecules.sdf";

    /**
     * Builds a new list on every call, so a test may change its entries (as the repeat test does
     * with setSubStructures) without affecting another call.
     */
    private static List<IMoleculeData> readSdf() throws Exception {
        List<IMoleculeData> molecules = new ArrayList<IMoleculeData>();
        try (InputStream in = new FileInputStream(SDF)) {
            MolImporter importer = new MolImporter(in);
            MoleculeIterator it = importer.getMoleculeIterator();
            while (it.hasNext()) {
                molecules.add(new MoleculeData(it.next()));
            }
            importer.close();
        }
        return molecules;
    }

    /** Puts a tag part with the given tag names on the slide and returns its relationship id. */
    private static String tags(XSLFSlide slide, String... names) throws Exception {
        // Each name becomes one tag with the value "1"; the closing element is appended just
        // before writing.
        StringBuilder xml = new StringBuilder("<p:tagLst xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\">");
        for (String name : names) {
            xml.append("<p:tag name=\"").append(name).append("\" val=\"1\"/>");
        }
        // The part is numbered one past the count of tag parts already in the whole package, so
        // successive calls, even on different slides, give tag1.xml, tag2.xml and so on with no
        // name clash.
        PackagePart part = slide.getSlideShow().getPackage().createPart(PackagingURIHelper.createPartName(
                "/ppt/tags/tag" + (slide.getSlideShow().getPackage().getPartsByContentType(
                "application/vnd.openxmlformats-officedocument.presentationml.tags+xml").size() + 1) + ".xml"),
                "application/vnd.openxmlformats-officedocument.presentationml.tags+xml");
        try (OutputStream out = part.getOutputStream()) {
            out.write(xml.append("</p:tagLst>").toString().getBytes(StandardCharsets.UTF_8));
        }
        // The relationship goes from the slide part to the new tag part; its id is what the caller
        // puts into the custDataLst tags element, which links the shape to its tag names.
        return slide.getPackagePart().addRelationship(part.getPartName(), TargetMode.INTERNAL,
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/tags").getId();
    }

    /**
     * A template with one slide per argument. Each argument lists shapes separated by ';', each shape the tag names
     * it carries separated by ','; a shape tagged with a structure is a picture whose description is a BeldeTia code,
     * the others are text boxes showing their tags; the shape "SLIDE:tag" tags the slide itself.
     */
    private String template(String... slides) throws Exception {
        // y is shared across all slides and grows by 60 before each shape is placed, so shapes
        // stack downwards: the first at 80, the next at 140, and so on.
        XMLSlideShow ppt = new XMLSlideShow();
        int y = 20;
        for (String slideSpec : slides) {
            XSLFSlide slide = ppt.createSlide();
            for (String shape : slideSpec.split(";")) {
                CTCustomerDataList custData;
                // A "SLIDE:" spec puts the tag list on the slide's common data instead of on a new
                // shape, and the prefix is cut off so that only tag names remain.
                if (shape.startsWith("SLIDE:")) {
                    custData = slide.getXmlObject().getCSld().addNewCustDataLst();
                    shape = shape.substring(6);
                } else if (shape.contains("STRUCTURE")) {
                    XSLFPictureShape picture = slide.createPicture(ppt.addPicture(new byte[] { 1, 2, 3 }, PictureType.PNG));
                    picture.setAnchor(new java.awt.Rectangle(20, y += 60, 150, 100));
                    CTPicture ct = (CTPicture) picture.getXmlObject();
                    ct.getNvPicPr().getCNvPr().setDescr("BeldeTia{0} RS|png:w150,h100");
                    custData = ct.getNvPicPr().getNvPr().addNewCustDataLst();
                } else {
                    XSLFTextBox box = slide.createTextBox();
                    box.setAnchor(new java.awt.Rectangle(200, y += 60, 300, 40));
                    // The text box shows its own spec, so a tag the writer leaves unfilled still
                    // shows up as the tag name in read(); the acetic acid MW check depends on
                    // this.
                    box.setText(shape);
                    custData = ((CTShape) box.getXmlObject()).getNvSpPr().getNvPr().addNewCustDataLst();
                }
                // Splitting on ',' lets one shape carry several tags, for example the name tag
                // together with BELDETIA_REPEAT_PAGE.
                custData.addNewTags().setId(tags(slide, shape.split(",")));
            }
        }
        File file = _dir.resolve("template.pptx").toFile();
        try (OutputStream out = new FileOutputStream(file)) {
            ppt.write(out);
        }
        // Each template gets a new output folder, so files from an earlier writer in the same test
        // never appear in the folder that merge() lists.
        _out = Files.createTempDirectory(_dir, "out");
        return file.getPath();
    }

    /** The target folder of the last template. */
    private Path _out;

    /**
     * Only valid after template() has run; when both appear in one call, Java evaluates the
     * arguments left to right, so template(...) runs first and sets _out.
     */
    private String out() {
        return _out.toString();
    }

    /** The texts of each slide, joined by '|' (and whether a picture lost its image), then the structures read back: "slide:SMILES". */
    private static List<String> read(String file) throws Exception {
        // One entry per slide holding its texts, followed by one "slideIndex:SMILES" entry per
        // structure; the tests show that slide indexes start at 0.
        List<String> result = new ArrayList<String>();
        try (XMLSlideShow ppt = new XMLSlideShow(new FileInputStream(file))) {
            for (XSLFSlide slide : ppt.getSlides()) {
                StringBuilder texts = new StringBuilder();
                for (XSLFShape shape : slide.getShapes()) {
                    if (shape instanceof XSLFTextShape) {
                        texts.append(texts.length() > 0 ? "|" : "").append(((XSLFTextShape) shape).getText());
                    } else if (((XSLFPictureShape) shape).getPictureData() == null) {
                        texts.append("|picture lost");
                    }
                }
                result.add(texts.toString());
            }
        }
        // The reader opens the file again after POI has closed it, and finds structures by itself,
        // independently of the slide texts read above.
        IDocumentReader reader = DocumentHandlerFactory.createDocumentReader(DocumentType.PPT, file);
        for (MoleculeMap map : reader.getAllStructures()) {
            result.add(map.getLocation().getPageNumber() + ":" + smiles(map.getMoleculeData().getMolecule()));
        }
        reader.close();
        return result;
    }

    private static String smiles(Molecule molecule) throws Exception {
        return MolExporter.exportToFormat(molecule, "smiles");
    }

    /**
     * Returns the SMILES in list order, so s[i] matches the i-th SDF record.
     */
    private static String[] smiles(List<IMoleculeData> molecules) throws Exception {
        String[] result = new String[molecules.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = smiles(molecules.get(i).getMolecule());
        }
        return result;
    }

    private List<String> merge(IDocumentTemplateWriter writer) throws Exception {
        // After merging, the output folder must hold exactly merged.pptx and no other file.
        writer.merge("merged", true);
        assertEquals(Arrays.asList("merged.pptx"), Arrays.asList(new File(out()).list()));
        return read(_out.resolve("merged.pptx").toString());
    }

    @Test
    public void oneSlideTemplateReportsEachMoleculeThenMergesThemInOrder() throws Exception {
        List<IMoleculeData> molecules = readSdf();
        String[] s = smiles(molecules);
        // A one-slide template: every report has a single slide, so each structure is on page 0,
        // while in the merge the slides follow input order and the structures move to pages 0, 1
        // and 2.
        IDocumentTemplateWriter writer = DocumentHandlerFactory.createDocumentTemplateWriter(DocumentType.PPT,
                template(NAME + ";" + STRUCTURE), out());
        writer.addStructures(molecules.toArray(new IMoleculeData[0]));

        String[] reports = writer.getReportedFiles();
        assertEquals(3, reports.length);
        assertEquals(Arrays.asList("ethanol", "0:" + s[0]), read(reports[0]));
        assertEquals(Arrays.asList("acetic acid", "0:" + s[1]), read(reports[1]));
        assertEquals(Arrays.asList("benzene", "0:" + s[2]), read(reports[2]));

        assertEquals(Arrays.asList("ethanol", "acetic acid", "benzene", "0:" + s[0], "1:" + s[1], "2:" + s[2]),
                merge(writer));
    }

    @Test
    public void twoSlideTemplateFromAStreamLoadsAnSdfWithGeneratedNames() throws Exception {
        String[] s = smiles(readSdf());
        IDocumentTemplateWriter writer;
        // The template stream is closed as soon as the writer exists, so the writer has to take in
        // the whole template when it is created.
        try (InputStream template = new FileInputStream(template(NAME, MW + ";" + STRUCTURE))) {
            writer = DocumentHandlerFactory.createDocumentTemplateWriter(DocumentType.PPT, template, out());
        }
        TemplateWriterOptions options = new TemplateWriterOptions();
        options.setFileNameGeneration(FileNameGenerationMode.StructureToFileName);
        // Here the writer reads the molecules from the SDF path itself, instead of being given
        // IMoleculeData objects.
        writer.load(SDF, options);

        String[] reports = writer.getReportedFiles();
        assertEquals(3, reports.length);
        for (String report : reports) { // the stand-in has no name export: generated names
            // The pattern matches 36 characters of hex digits and dashes followed by .pptx.
            assertTrue(new File(report).getName().matches("[0-9a-f-]{36}\\.pptx"), report);
        }
        // acetic acid has no MW: its tagged text stays
        assertEquals(Arrays.asList("acetic acid", MW, "1:" + s[1]), read(reports[1]));
        // Two slides per molecule, name then MW with structure, so in the merge the structures
        // land on the odd slides 1, 3 and 5, and acetic acid's MW slide at index 3 keeps its tag
        // text.
        assertEquals(Arrays.asList("ethanol", "46.07", "acetic acid", MW, "benzene", "78.11",
                "1:" + s[0], "3:" + s[1], "5:" + s[2]), merge(writer));
    }

    @Test
    public void repeatPageKeepsItsSlideAndRepeatBlockRepeatsPerComponent() throws Exception {
        List<IMoleculeData> molecules = readSdf();
        String[] s = smiles(molecules);
        Molecule methane = MolImporter.importMol("C");
        methane.setProperty("NAME", "methane");
        Molecule ammonia = MolImporter.importMol("N");
        ammonia.setProperty("NAME", "ammonia");
        // Only ethanol gets components; the first writer below ignores them, and the repeat-block
        // writer uses them.
        molecules.get(0).setSubStructures(new IMoleculeData[] { new MoleculeData(methane), new MoleculeData(ammonia) });

        // BELDETIA_REPEAT_PAGE on a shape (with another tag): each report and the merge keep only that slide
        IDocumentTemplateWriter writer = DocumentHandlerFactory.createDocumentTemplateWriter(DocumentType.PPT,
                template("Title", NAME + ",BELDETIA_REPEAT_PAGE;" + STRUCTURE), out());
        writer.addStructures(molecules.toArray(new IMoleculeData[0]));
        // Slide 0 ("Title") is dropped, so the repeated slide becomes page 0 of the report.
        assertEquals(Arrays.asList("benzene", "0:" + s[2]), read(writer.getReportedFiles()[2]));
        assertEquals(Arrays.asList("ethanol", "acetic acid", "benzene", "0:" + s[0], "1:" + s[1], "2:" + s[2]),
                merge(writer));
        // The first writer is closed before the variable is reused for a second template with its
        // own output folder.
        writer.close();

        // a first slide tagged BELDETIA_REPEAT_BLOCK: one copy per component of the molecule, each with the
        // molecule's own tags filled too, the slides after it follow; benzene has no components: its block slide
        // stays as in the template
        writer = DocumentHandlerFactory.createDocumentTemplateWriter(DocumentType.PPT, template(
                "SLIDE:BELDETIA_REPEAT_BLOCK;" + NAME + ";BELDETIA_PROPERTY_COMPONENT_NAME;BELDETIA_STRUCTURE_COMPONENT",
                MW), out());
        writer.addStructures(new IMoleculeData[] { molecules.get(0), molecules.get(2) });
        // Ethanol has two components, so the block slide appears twice (name plus methane, then
        // name plus ammonia), followed by the MW slide; the component structures read back are on
        // pages 0 and 1.
        assertEquals(Arrays.asList("ethanol|methane", "ethanol|ammonia", "46.07", "0:C", "1:N"),
                read(writer.getReportedFiles()[0]));
        assertEquals(Arrays.asList("ethanol|methane", "ethanol|ammonia", "46.07",
                "benzene|BELDETIA_PROPERTY_COMPONENT_NAME", "78.11", "0:C", "1:N"), merge(writer));
    }

    @Test
    public void mergeRegistersEachClonedLayoutOnceInTheMaster() throws Exception {
        String template = template(NAME + ";" + STRUCTURE);
        // Reopens the saved template and adds a picture to the first slide's layout, then saves
        // over the same file before the writer reads it.
        try (XMLSlideShow ppt = new XMLSlideShow(new FileInputStream(template))) {
            // the slide's layout holds a picture: it has a relationship besides the master
            ppt.getSlides().get(0).getSlideLayout().createPicture(ppt.addPicture(new byte[] { 4, 5, 6 }, PictureType.PNG));
            try (OutputStream out = new FileOutputStream(template)) {
                ppt.write(out);
            }
        }
        IDocumentTemplateWriter writer = DocumentHandlerFactory.createDocumentTemplateWriter(DocumentType.PPT, template, out());
        writer.addStructures(readSdf().toArray(new IMoleculeData[0]));
        // Only the first three entries, the slide texts, are checked; the structures are not the
        // point of this test.
        assertEquals(Arrays.asList("ethanol", "acetic acid", "benzene"), merge(writer).subList(0, 3));
        try (XMLSlideShow ppt = new XMLSlideShow(new FileInputStream(_out.resolve("merged.pptx").toFile()))) {
            XSLFSlideMaster master = ppt.getSlideMasters().get(0);
            List<String> layouts = new ArrayList<String>();
            for (PackageRelationship layout : master.getPackagePart().getRelationshipsByType(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/slideLayout")) {
                layouts.add(layout.getTargetURI().toString());
            }
            // No layout may be the target of two master relationships, which would happen if one
            // cloned layout were registered twice.
            assertEquals(layouts.size(), new HashSet<String>(layouts).size());
            // The master's layout id list must have exactly one entry per layout relationship.
            assertEquals(layouts.size(), master.getXmlObject().getSldLayoutIdLst().sizeOfSldLayoutIdArray());
        }
    }
}
