/*
 * Tests the Word template writer from DocumentHandlerFactory against a template built in code with
 * POI. In that template, bookmarks mark a repeated page region, a property placeholder, a
 * structure picture, an optional repeated block and an optional numbered page. Each molecule gets
 * a separate report .docx in the output folder. merge then embeds the reports as altChunk parts in
 * a document based on the template, and chunks() resolves these parts and parses them back. As in
 * the other Word tests, LicenseHandler.getInstance is statically mocked around each test so that
 * the factory's licence check passes.
 */
package beldetia.formats.documents.jchemoffice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseHandler;
import beldetia.struc.Molecule;
import beldetia.util.iterator.MoleculeIterator;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Word template writer (one report per molecule, then merge), the PAGE tag and block repetition.
 */
public class WordTemplateTest {

    /**
     * Content type of the main part of a plain .docx, which the merged file must carry.
     */
    private static final String MAIN_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml";

    @TempDir
    Path _dir;

    private MockedStatic<LicenseHandler> _licence;

    @BeforeEach
    public void passLicence() {
        _licence = Mockito.mockStatic(LicenseHandler.class);
        _licence.when(LicenseHandler::getInstance).thenReturn(Mockito.mock(LicenseHandler.class));
    }

    @AfterEach
    public void closeLicence() {
        _licence.close();
    }

    private static List<IMoleculeData> readSdf() throws Exception {
        List<IMoleculeData> molecules = new ArrayList<IMoleculeData>();
        try (InputStream in = new FileInputStream("example/molecules.sdf")) {
            MolImporter importer = new MolImporter(in);
            MoleculeIterator it = importer.getMoleculeIterator();
            while (it.hasNext()) {
                molecules.add(new MoleculeData(it.next()));
            }
            importer.close();
        }
        return molecules;
    }

    /**
     * Adds a bookmark start with the given name and numeric id; end() closes it by the same id, so
     * each pair needs its own id.
     */
    private static void start(XWPFParagraph p, String name, int id) {
        CTBookmark start = p.getCTP().addNewBookmarkStart();
        start.setId(BigInteger.valueOf(id));
        start.setName(name);
    }

    private static void end(XWPFParagraph p, int id) {
        p.getCTP().addNewBookmarkEnd().setId(BigInteger.valueOf(id));
    }

    /*
     * Text outside the page; BELDETIA_REPEAT_PAGE around "Name: <NAME>" and a structure picture
     * (with a block of COMPONENT placeholders when asked); a numbered BELDETIA_REPEAT_PAGE1 when asked.
     */
    private String template(boolean block, boolean numberedPage) throws Exception {
        XWPFDocument doc = new XWPFDocument();
        doc.createParagraph().createRun().setText("Outside");
        XWPFParagraph p = doc.createParagraph();
        // The page bookmark opens in the second paragraph and closes in the End paragraph, so the
        // Outside text lies before it.
        start(p, "BELDETIA_REPEAT_PAGE", 1);
        p.createRun().setText("Name: ");
        // Property bookmark for NAME; the writer puts the molecule's value in place of the text
        // inside it, giving "Name: ethanol".
        start(p, "BELDETIA_PROPERTY_MAIN_NAME", 2);
        p.createRun().setText("placeholder");
        end(p, 2);
        p = doc.createParagraph();
        start(p, "BELDETIA_STRUCTURE_MAIN", 3);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        XWPFRun run = p.createRun();
        // A 4 by 4 pixel placeholder image, shown at 100 by 80 points.
        run.addPicture(new ByteArrayInputStream(png.toByteArray()), Document.PICTURE_TYPE_PNG, "s.png", Units.toEMU(100), Units.toEMU(80));
        // The fixed description is set on the docPr of the inline drawing, the element where a
        // picture's description is stored.
        run.getCTR().getDrawingArray(0).getInlineArray(0).getDocPr().setDescr("BeldeTia{0} RS|png:w100,h100");
        end(p, 3);
        // The block bookmark lies inside the page bookmark and wraps a COMPONENT property
        // placeholder, which is repeated for each sub-structure.
        if (block) {
            p = doc.createParagraph();
            start(p, "BELDETIA_REPEAT_BLOCK", 4);
            p.createRun().setText("Component: ");
            start(p, "BELDETIA_PROPERTY_COMPONENT_NAME", 5);
            p.createRun().setText("placeholder");
            end(p, 5);
            end(p, 4);
        }
        p = doc.createParagraph();
        p.createRun().setText("End");
        end(p, 1);
        // The numbered page bookmark comes after the page bookmark has closed, in a paragraph of
        // its own.
        if (numberedPage) {
            p = doc.createParagraph();
            // A second page bookmark, with the same name plus a number; merge fills it with the
            // report as well.
            start(p, "BELDETIA_REPEAT_PAGE1", 6);
            p.createRun().setText("placeholder");
            end(p, 6);
        }
        String path = _dir.resolve("template.docx").toString();
        try (OutputStream out = new FileOutputStream(path)) {
            doc.write(out);
        }
        return path;
    }

    private static String text(XWPFDocument doc) throws Exception {
        // Plain body text as POI extracts it; the tests read the altChunk documents separately,
        // and the merged body's own text lacks "Name".
        return new XWPFWordExtractor(doc).getText();
    }

    /* The documents embedded (w:altChunk) in the body, in order. */
    private static List<XWPFDocument> chunks(XWPFDocument doc) throws Exception {
        List<XWPFDocument> chunks = new ArrayList<XWPFDocument>();
        // Finds every altChunk element in the body's DOM, in document order.
        NodeList nodes = ((Element) doc.getDocument().getBody().getDomNode()).getElementsByTagNameNS(Bookmarks.WORD_NAMESPACE, "altChunk");
        for (int i = 0; i < nodes.getLength(); i++) {
            // The r:id attribute names the relationship that points at the embedded part.
            String id = ((Element) nodes.item(i)).getAttributeNS("http://schemas.openxmlformats.org/officeDocument/2006/relationships", "id");
            // Follows that relationship from the main part to the chunk's package part, which is
            // then parsed as a document of its own.
            PackagePart part = doc.getPackagePart().getRelatedPart(doc.getPackagePart().getRelationship(id));
            chunks.add(new XWPFDocument(part.getInputStream()));
        }
        return chunks;
    }

    private static XWPFDocument open(String path) throws Exception {
        try (InputStream in = new FileInputStream(path)) {
            // POI reads the whole package while constructing the document, so the stream can be
            // closed on return.
            return new XWPFDocument(in);
        }
    }

    @Test
    public void writesOneReportPerMoleculeThenMerges() throws Exception {
        List<IMoleculeData> molecules = readSdf();
        String[] names = { "ethanol", "acetic acid", "benzene" };
        String template = template(false, false);

        File loaded = _dir.resolve("loaded").toFile();
        loaded.mkdir();
        // The loader writes to its own folder, so its reports and the second writer's reports do
        // not mix.
        IDocumentTemplateWriter loader = DocumentHandlerFactory.createDocumentTemplateWriter(DocumentType.Word, template, loaded.getPath());
        // Structure-derived names fall back to generated ones: the stand-in has no "name" export.
        TemplateWriterOptions options = new TemplateWriterOptions();
        options.setFileNameGeneration(FileNameGenerationMode.StructureToFileName);
        // Loads directly from the SDF file rather than from molecules held in memory.
        loader.load("example/molecules.sdf", options);
        assertEquals(3, loader.getReportedFiles().length);

        IDocumentTemplateWriter writer = DocumentHandlerFactory.createDocumentTemplateWriter(DocumentType.Word, template, _dir.toString());
        // Without options, generated names are used here too, as the checks below show.
        writer.addStructures(molecules.toArray(new IMoleculeData[0]));
        String[] reports = writer.getReportedFiles();
        assertEquals(3, reports.length);
        for (int i = 0; i < 3; i++) {
            // Names for both writers are 36 characters of hex digits and hyphens, the shape of a
            // UUID string.
            assertTrue(new File(reports[i]).getName().matches("[0-9a-f-]{36}\\.docx"));
            assertTrue(new File(loader.getReportedFiles()[i]).getName().matches("[0-9a-f-]{36}\\.docx"));
            assertTrue(text(open(loader.getReportedFiles()[i])).contains("Name: " + names[i]));
            assertTrue(text(open(reports[i])).contains("Name: " + names[i]));
            IDocumentReader reader = DocumentHandlerFactory.createDocumentReader(DocumentType.Word, reports[i]);
            List<MoleculeMap> read = reader.getAllStructures();
            reader.close();
            assertEquals(1, read.size());
            // Each report holds exactly one structure, its own molecule's.
            assertEquals(molecules.get(i).getStructure(), read.get(0).getMoleculeData().getStructure());
        }

        // With true the separate reports are deleted after merging, as checked next.
        writer.merge("merged", true);
        for (String report : reports) {
            assertFalse(new File(report).exists());
        }
        XWPFDocument merged = open(_dir.resolve("merged.docx").toString());
        // The merged file's main part has a regular document's content type, not a template's.
        assertEquals(MAIN_CONTENT_TYPE, merged.getPackagePart().getContentType());
        List<XWPFDocument> chunks = chunks(merged);
        // One chunk per report, in the order the molecules were written.
        assertEquals(3, chunks.size());
        for (int i = 0; i < 3; i++) {
            assertTrue(text(chunks.get(i)).contains("Name: " + names[i]));
        }
        // The template's page region has been replaced, so the merged body's own text no longer
        // contains Name.
        assertFalse(text(merged).contains("Name"));
    }

    @Test
    public void pictureFrameWithWhitespaceGetsTheStructure() throws Exception {
        String template = template(false, false);
        XWPFDocument doc = open(template);
        // The first pic:pic element in the DrawingML picture namespace, which is the structure
        // placeholder's picture.
        Node pic = ((Element) doc.getDocument().getBody().getDomNode()).getElementsByTagNameNS("http://schemas.openxmlformats.org/drawingml/2006/picture", "pic").item(0);
        // A whitespace text node as the first child, as pretty-printed XML would have; the writer
        // must still find the picture's elements.
        pic.insertBefore(pic.getOwnerDocument().createTextNode("\n  "), pic.getFirstChild());
        try (OutputStream out = new FileOutputStream(template)) {
            doc.write(out);
        }
        IDocumentTemplateWriter writer = DocumentHandlerFactory.createDocumentTemplateWriter(DocumentType.Word, template, _dir.toString());
        writer.addStructures(new IMoleculeData[] { readSdf().get(0) });
        IDocumentReader reader = DocumentHandlerFactory.createDocumentReader(DocumentType.Word, writer.getReportedFiles()[0]);
        // Reading back one structure shows that the frame was filled despite the whitespace.
        assertEquals(1, reader.getAllStructures().size());
        reader.close();
    }

    @Test
    public void pageTagAndBlockRepetition() throws Exception {
        List<IMoleculeData> molecules = readSdf();
        IMoleculeData parent = molecules.get(0);
        // Acetic acid and benzene become sub-structures of ethanol and drive the block repetition.
        parent.setSubStructures(new IMoleculeData[] { molecules.get(1), molecules.get(2) });
        TemplateWriterOptions options = new TemplateWriterOptions();
        options.setFileNameGeneration(FileNameGenerationMode.StructureToFileName);

        // The template with both the block and the numbered page.
        IDocumentTemplateWriter writer = DocumentHandlerFactory.createDocumentTemplateWriter(DocumentType.Word, template(true, true), _dir.toString());
        // The stand-in has no "name" export: names come from the NAME property here.
        try (MockedStatic<MolExporter> exporter = Mockito.mockStatic(MolExporter.class, invocation ->
                invocation.getMethod().getName().equals("exportToFormat") && "name".equals(invocation.getArgument(1))
                        ? ((Molecule) invocation.getArgument(0)).properties().get("NAME").getPropValue().toString()
                        : invocation.callRealMethod())) {
            writer.addStructure(parent, options);
        }
        String[] reports = writer.getReportedFiles();
        assertEquals(1, reports.length);
        // The report file takes ethanol's structure name from the mocked "name" export.
        assertEquals(_dir.resolve("ethanol.docx").toString(), reports[0]);
        // Sub-structures get no reports of their own.
        assertFalse(new File(_dir.resolve("acetic acid.docx").toString()).exists());

        // The report keeps only the page; the block is repeated once per sub-structure.
        XWPFDocument report = open(reports[0]);
        assertFalse(text(report).contains("Outside"));
        assertTrue(text(report).contains("Name: ethanol"));
        assertFalse(text(report).contains("Component"));
        List<XWPFDocument> components = chunks(report);
        // One chunk per sub-structure, in the order they were set.
        assertEquals(2, components.size());
        assertTrue(text(components.get(0)).contains("Component: acetic acid"));
        assertTrue(text(components.get(1)).contains("Component: benzene"));

        // The report goes to every numbered page bookmark of the merged document.
        writer.merge("merged", true);
        XWPFDocument merged = open(_dir.resolve("merged.docx").toString());
        assertTrue(text(merged).contains("Outside"));
        assertFalse(text(merged).contains("Name"));
        List<XWPFDocument> pages = chunks(merged);
        // One chunk for each of the two page bookmarks, each holding the same single report.
        assertEquals(2, pages.size());
        for (XWPFDocument page : pages) {
            assertTrue(text(page).contains("Name: ethanol"));
        }
    }
}
