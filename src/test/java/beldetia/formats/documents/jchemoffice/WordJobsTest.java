/*
 * Exercises the Word writer, reader and converter that DocumentHandlerFactory hands out, on real
 * .docx files. Each result is checked twice: by parsing it with Apache POI and by reading it back
 * through the factory's reader. Every test runs with LicenseHandler.getInstance statically mocked,
 * which lets the factory calls get past the licence check; the mock is opened before each test and
 * closed after it. Helpers load the example SDF, collect pictures in document order, tell an
 * image's format from its first bytes and build a plain POI document to append to or convert. Most
 * tests write, close, then reopen the output, because the checks need the finished file or byte
 * array.
 */
package beldetia.formats.documents.jchemoffice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.marvin.io.image.exporter.JpegExporter;
import beldetia.marvin.io.image.exporter.PngExporter;
import beldetia.util.iterator.MoleculeIterator;

import com.beldetia.version.VersionInfo;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.AdditionalAnswers;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

/**
 * Writing a Word document, reading its structures back and re-rendering its structure pictures, through
 * DocumentHandlerFactory, and the branches they rest on.
 */
public class WordJobsTest {

    /**
     * JUnit creates a fresh temporary directory for each test and injects it here; every
     * file-based test writes its documents inside it.
     */
    @TempDir
    Path _dir;

    /**
     * Static mock of LicenseHandler, open between passLicence and closeLicence;
     * withoutLicenceTheFactoryRefuses closes it and opens a new one, so the field holds an open
     * mock again when closeLicence runs.
     */
    private MockedStatic<LicenseHandler> _licence;

    @BeforeEach
    public void passLicence() {
        // A static mock is bound to the thread that created it and must be closed, hence the
        // pairing with closeLicence.
        _licence = Mockito.mockStatic(LicenseHandler.class);
        // getInstance returns a plain Mockito mock whose methods do nothing and return defaults,
        // and this is what lets the factory methods below succeed.
        _licence.when(LicenseHandler::getInstance).thenReturn(Mockito.mock(LicenseHandler.class));
    }

    @AfterEach
    public void closeLicence() {
        _licence.close();
    }

    /**
     * Reads every record of example/molecules.sdf, in file order, into MoleculeData; the table
     * checks below rely on that order being ethanol, acetic acid, benzene.
     */
    private static IMoleculeData[] readSdf() throws IOException {
        List<IMoleculeData> molecules = new ArrayList<IMoleculeData>();
        try (InputStream in = new FileInputStream("example/molecules.sdf")) {
            MolImporter importer = new MolImporter(in);
            MoleculeIterator it = importer.getMoleculeIterator();
            while (it.hasNext()) {
                molecules.add(new MoleculeData(it.next()));
            }
            // The importer is closed explicitly, because try-with-resources only closes the file
            // stream.
            importer.close();
        }
        return molecules.toArray(new IMoleculeData[0]);
    }

    /**
     * SMILES in the exporter's own form, which is why benzene written as c1ccccc1 is expected back
     * as C1=CC=CC=C1.
     */
    private static String smiles(IMoleculeData molecule) throws IOException {
        return MolExporter.exportToFormat(molecule.getMolecule(), "smiles");
    }

    /** The pictures of the document in document order, in body paragraphs and in table cells. */
    private static List<XWPFPicture> pictures(XWPFDocument document) {
        // Walks the body elements in order and, for a table, the paragraphs of each cell row by
        // row, so a picture's index in the result follows its place in the document.
        List<XWPFPicture> pictures = new ArrayList<XWPFPicture>();
        for (IBodyElement element : document.getBodyElements()) {
            List<XWPFParagraph> paragraphs = new ArrayList<XWPFParagraph>();
            if (element instanceof XWPFParagraph) {
                paragraphs.add((XWPFParagraph) element);
            } else {
                // Any body element that is not a paragraph is cast to a table; the documents built
                // in these tests hold only these two kinds.
                for (XWPFTableRow row : ((XWPFTable) element).getRows()) {
                    for (XWPFTableCell cell : row.getTableCells()) {
                        paragraphs.addAll(cell.getParagraphs());
                    }
                }
            }
            for (XWPFParagraph paragraph : paragraphs) {
                for (XWPFRun run : paragraph.getRuns()) {
                    pictures.addAll(run.getEmbeddedPictures());
                }
            }
        }
        return pictures;
    }

    private static XWPFDocument open(Path path) throws IOException {
        // The whole file is read into memory first, so the XWPFDocument keeps no handle on the
        // file while the converter tests rewrite and reopen the same path.
        return new XWPFDocument(new ByteArrayInputStream(Files.readAllBytes(path)));
    }

    private static String imageType(XWPFPicture picture) {
        byte[] data = picture.getPictureData().getData();
        // Tells the format from the leading bytes: a PNG file begins with one byte and then the
        // letters PNG, so index 1 is 'P'; a JPEG begins with 0xFF; an EMF begins with its header
        // record, whose type is 1. Anything else gives "?".
        return data[1] == 'P' ? "png" : (data[0] & 0xff) == 0xff ? "jpeg" : data[0] == 1 ? "emf" : "?";
    }

    private static String rowText(XWPFTableRow row) {
        List<String> texts = new ArrayList<String>();
        for (XWPFTableCell cell : row.getTableCells()) {
            texts.add(cell.getText().trim());
        }
        // Cells are trimmed and joined with '|', so an empty cell shows as nothing between
        // separators; for example "|ethanol|46.07|" has a blank structure cell text and a blank
        // LOGP.
        return String.join("|", texts);
    }

    private static byte[] photo() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A black 20 by 10 pixel PNG; the converter test compares a stored picture against a
        // second call of this method, so the bytes must come out the same each time.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    /** A plain document made with POI: a text paragraph, then an ordinary picture. */
    private Path plainDocument() throws Exception {
        Path path = _dir.resolve("plain.docx");
        // The document and the stream are both closed after write, so the file is complete when
        // its path is returned.
        try (XWPFDocument document = new XWPFDocument(); FileOutputStream out = new FileOutputStream(path.toFile())) {
            document.createParagraph().createRun().setText("Hello");
            // Shown at 20 by 10 points, converted to EMU; the file name becomes the picture's
            // description, which the append test checks.
            document.createParagraph().createRun().addPicture(new ByteArrayInputStream(photo()), Document.PICTURE_TYPE_PNG,
                    "photo.png", Units.toEMU(20), Units.toEMU(10));
            document.write(out);
        }
        return path;
    }

    /** Ethanol (with an id, default EMF), benzene (with an id, PNG), then acetic acid (no id, an ImageExporter's JPEG). */
    private static void writeThree(IDocumentWriter writer) throws Exception {
        // With no ReportSettings the default rendering is used, and it reads back as
        // "emf:marginSize7.0".
        writer.addStructure(new MoleculeData("CCO", "smiles", "E-1"));
        // getAppendLocation is queried at call time; the pages read back (0, 1, 2) show that each
        // addStructure starts a new page.
        writer.addStructure(new MoleculeData("c1ccccc1", "smiles", "B-1"), new ReportSettings(writer.getAppendLocation(), "png:w200,h150"));
        // This structure gets no id, so it reads back with an empty id, like the SDF records.
        writer.addStructure(new MoleculeData("CC(=O)O", "smiles"),
                new ReportSettings(writer.getAppendLocation(), JpegExporter.builder().width(120).height(90).build()));
    }

    @Test
    public void writtenStructuresReadBack() throws Exception {
        Path path = _dir.resolve("written.docx");
        IDocumentWriter writer = DocumentHandlerFactory.createDocumentWriter(DocumentType.Word, path.toString());
        writeThree(writer);
        // Loads the SDF three structures per page with PNG settings; all three land in one table
        // on page 3, after the three single structures.
        writer.load("example/molecules.sdf", new ReportSettings(writer.getAppendLocation(), "png:w100,h100"), 3);
        writer.close();

        try (XWPFDocument document = open(path)) {
            // The first paragraph has no runs, so the writer put nothing, not even a page break,
            // ahead of the first structure.
            assertTrue(document.getParagraphs().get(0).getRuns().isEmpty(), "no page break before the first structure");
            List<String> types = new ArrayList<String>();
            for (XWPFPicture picture : pictures(document)) {
                types.add(imageType(picture));
            }
            // Picture order follows the document: the three single structures, then the three SDF
            // structures in their table.
            assertEquals(List.of("emf", "png", "jpeg", "png", "png", "png"), types);
            // XWPFPicture width is in points and matches w200 from benzene's settings, within one
            // point.
            assertEquals(200, pictures(document).get(1).getWidth(), 1);
        }

        IDocumentReader reader = DocumentHandlerFactory.createDocumentReader(DocumentType.Word, path.toString());
        assertTrue(reader.isDocumentJCO());
        List<MoleculeMap> maps = reader.getAllStructures();
        IMoleculeData[] sdf = readSdf();
        // tables first (ethanol, benzene, the SDF's table), then pictures outside tables (acetic acid)
        String[] smiles = {"CCO", "C1=CC=CC=C1", smiles(sdf[0]), smiles(sdf[1]), smiles(sdf[2]), "CC(=O)O"};
        String[] formats = {"smiles", "smiles", "sdf", "sdf", "sdf", "smiles"};
        String[] ids = {"E-1", "B-1", "", "", "", ""};
        // Page numbers are zero-based and count from the first structure: ethanol 0, benzene 1,
        // acetic acid 2, the SDF table 3.
        int[] pages = {0, 1, 3, 3, 3, 2};
        String png = "png:w100,h100,marginSize7.0";
        // Settings given as a string read back with ",marginSize7.0" appended; the settings built
        // from a JPEG exporter read back without it.
        String[] settings = {"emf:marginSize7.0", "png:w200,h150,marginSize7.0", png, png, png, "jpeg:w120,h90"};
        // Six structures: three added one at a time and three loaded from the SDF.
        assertEquals(6, maps.size());
        for (int i = 0; i < 6; i++) {
            IMoleculeData read = maps.get(i).getMoleculeData();
            assertEquals(smiles[i], smiles(read));
            assertEquals(formats[i], read.getFormat());
            assertEquals(ids[i], read.getId());
            assertEquals(pages[i], maps.get(i).getLocation().getPageNumber());
            assertEquals(settings[i], maps.get(i).getImageRenderingSettings());
            // Each map also records the library version, taken from VersionInfo.
            assertEquals(VersionInfo.getVersion(), maps.get(i).getVersion());
        }
        // A second call returns the same count, so getAllStructures does not add to the results of
        // an earlier call.
        assertEquals(6, reader.getAllStructures().size());
        reader.close();
    }

    @Test
    public void convertedPicturesAreRenderedAnewAndReadBack() throws Exception {
        // Starts from the plain document, so the converter has an ordinary picture that it must
        // leave untouched.
        Path path = plainDocument();
        IDocumentWriter writer = DocumentHandlerFactory.createDocumentWriter(DocumentType.Word, path.toString());
        writeThree(writer);
        writer.close();

        // Re-renders every structure picture with the given PNG settings; with false the new
        // display size comes from the settings, 300 by 200 points.
        DocumentHandlerFactory.createDocumentConverter(DocumentType.Word, path.toString())
                .convertAll("png:w300,h200", new ConversionOptions(false));

        try (XWPFDocument document = open(path)) {
            List<XWPFPicture> pictures = pictures(document);
            // Four pictures: the photo from plainDocument plus the three written structures.
            assertEquals(4, pictures.size());
            assertArrayEquals(photo(), pictures.get(0).getPictureData().getData(), "the ordinary picture is left alone");
            for (XWPFPicture picture : pictures.subList(1, 4)) {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture.getPictureData().getData()));
                assertEquals("png", imageType(picture));
                assertEquals(1200, image.getWidth()); // 300 points at the default DPI factor 4
                // The display size in points follows w300,h200, while the pixel width is four
                // times larger.
                assertEquals(300, picture.getWidth(), 1);
                assertEquals(200, picture.getDepth(), 1);
            }
        }

        IDocumentReader reader = DocumentHandlerFactory.createDocumentReader(DocumentType.Word, path.toString());
        List<MoleculeMap> maps = reader.getAllStructures();
        // Ethanol comes first and acetic acid last: pictures in tables come before those outside
        // tables, as in the first test.
        assertEquals(3, maps.size());
        assertEquals("E-1", maps.get(0).getMoleculeData().getId());
        assertEquals("CC(=O)O", smiles(maps.get(2).getMoleculeData()));
        for (MoleculeMap map : maps) {
            // Conversion also rewrites each structure's stored settings, including the margin
            // entry.
            assertEquals("png:w300,h200,marginSize7.0", map.getImageRenderingSettings());
        }
        reader.close();
    }

    @Test
    public void converterRendersWithTheExporterAtTheOptionsDpiAndKeepsTheSizeWhenAsked() throws Exception {
        Path path = _dir.resolve("converted.docx");
        IDocumentWriter writer = DocumentHandlerFactory.createDocumentWriter(DocumentType.Word, path.toString());
        writeThree(writer);
        writer.close();

        ConversionOptions options = new ConversionOptions(false);
        // With DPI factor 2, a JPEG 100 points wide is rendered 200 pixels wide.
        options.setDPIFactor(2);
        DocumentHandlerFactory.createDocumentConverter(DocumentType.Word, path.toString())
                .convertAll(JpegExporter.builder().width(100).height(80).build(), options);
        try (XWPFDocument document = open(path)) {
            for (XWPFPicture picture : pictures(document)) {
                assertEquals("jpeg", imageType(picture));
                assertEquals(200, ImageIO.read(new ByteArrayInputStream(picture.getPictureData().getData())).getWidth());
                // The display width stays at the exporter's 100 points.
                assertEquals(100, picture.getWidth(), 1);
            }
        }

        // Keep-size pass at DPI factor 1 with a PNG exporter given no size: each picture keeps the
        // 80-point height from the JPEG pass, which at factor 1 is 80 pixels.
        options = new ConversionOptions(true);
        options.setDPIFactor(1);
        DocumentHandlerFactory.createDocumentConverter(DocumentType.Word, path.toString())
                .convertAll(PngExporter.builder().build(), options);
        try (XWPFDocument document = open(path)) {
            for (XWPFPicture picture : pictures(document)) {
                assertEquals("png", imageType(picture));
                assertEquals(80, ImageIO.read(new ByteArrayInputStream(picture.getPictureData().getData())).getHeight());
                assertEquals(80, picture.getDepth(), 1);
            }
        }
        IDocumentReader reader = DocumentHandlerFactory.createDocumentReader(DocumentType.Word, path.toString());
        // An exporter built with no options is stored as just its format name and a colon.
        assertEquals("png:", reader.getAllStructures().get(1).getImageRenderingSettings());
        reader.close();
    }

    @Test
    public void aConversionRefusedWhileAnotherRunsLeavesTheRunningOneAlone() throws Exception {
        Path path = _dir.resolve("busy.docx");
        IDocumentWriter writer = DocumentHandlerFactory.createDocumentWriter(DocumentType.Word, path.toString());
        writeThree(writer);
        writer.close();

        IDocumentConverter converter = DocumentHandlerFactory.createDocumentConverter(DocumentType.Word, path.toString());
        List<Exception> refused = new ArrayList<Exception>();
        // The subclass hooks into the running conversion: the first time getKeepSize is asked, it
        // starts a second convertAll on the same converter and records the exception that call
        // must throw.
        converter.convertAll("png:w300,h200", new ConversionOptions(false) {
            @Override
            public boolean getKeepSize() { // asked while the conversion runs: a second one starts here
                // Guard so that only the first query starts the second conversion; later queries
                // just answer.
                if (refused.isEmpty()) {
                    refused.add(assertThrows(Exception.class, () -> converter.convertAll("jpeg:w50,h50")));
                }
                return super.getKeepSize();
            }
        });
        // Exactly one refusal was recorded, so the hook did run while the first conversion was
        // under way.
        assertEquals(1, refused.size());
        IDocumentReader reader = DocumentHandlerFactory.createDocumentReader(DocumentType.Word, path.toString());
        for (MoleculeMap map : reader.getAllStructures()) {
            // Every structure carries the first conversion's settings, so the refused JPEG
            // conversion changed nothing.
            assertEquals("png:w300,h200,marginSize7.0", map.getImageRenderingSettings());
        }
        reader.close();
    }

    @Test
    public void withoutLicenceTheFactoryRefuses() throws Exception {
        // Closing the static mock restores the real LicenseHandler, under which each factory
        // method must throw LicenseException.
        _licence.close();
        String path = plainDocument().toString();
        assertThrows(LicenseException.class, () -> DocumentHandlerFactory.createDocumentWriter(DocumentType.Word, path));
        assertThrows(LicenseException.class, () -> DocumentHandlerFactory.createDocumentReader(DocumentType.Word, path));
        assertThrows(LicenseException.class, () -> DocumentHandlerFactory.createDocumentConverter(DocumentType.Word, path));
        // A new static mock is opened only so that closeLicence has an open one to close.
        _licence = Mockito.mockStatic(LicenseHandler.class);
    }

    @Test
    public void severalPerPageTablesPutEachPropertyUnderItsOwnHeader() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IDocumentWriter writer = DocumentHandlerFactory.createDocumentWriter(DocumentType.Word, out);
        // Two structures per page: ethanol and acetic acid share the first table, and benzene
        // alone makes the second.
        writer.addStructures(readSdf(), new ReportSettings(), 2);
        writer.close();

        try (XWPFDocument document = new XWPFDocument(new ByteArrayInputStream(out.toByteArray()))) {
            XWPFTable first = document.getTables().get(0);
            // The header holds the union of the page's property names, and a structure lacking a
            // property gets an empty cell.
            assertEquals("Structure|NAME|MW|LOGP", rowText(first.getRow(0)));
            assertEquals("|ethanol|46.07|", rowText(first.getRow(1)));
            // Acetic acid has a blank MW cell, just as ethanol has a blank LOGP cell.
            assertEquals("|acetic acid||-0.17", rowText(first.getRow(2)));
            XWPFTable second = document.getTables().get(1);
            // The second table lists only benzene's properties, so it has no LOGP column.
            assertEquals("Structure|NAME|MW", rowText(second.getRow(0)));
            assertEquals("|benzene|78.11", rowText(second.getRow(1)));
        }
        IDocumentReader reader = DocumentHandlerFactory.createDocumentReader(DocumentType.Word, new ByteArrayInputStream(out.toByteArray()));
        List<MoleculeMap> maps = reader.getAllStructures();
        assertEquals(3, maps.size());
        // Benzene is on page 1, the second page of the two-per-page layout.
        assertEquals(1, maps.get(2).getLocation().getPageNumber());
        reader.close();
    }

    @Test
    public void conditionalColouringMarksTheHeaderAndTheMatchingValues() throws Exception {
        PropertyColoring coloring = new PropertyColoring();
        coloring.setProperty("MW");
        coloring.setPropertyColor(Color.ORANGE);
        coloring.setValueColor(Color.RED);
        // MW values greater than 50 get the value colour, and the MW header gets the property
        // colour.
        coloring.getRules().add(new ConditionRule(ConditionalRuleOperators.Greater, 50));
        ReportSettings settings = new ReportSettings();
        settings.getConditionalFormatting().add(coloring);
        IMoleculeData[] molecules = readSdf();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IDocumentWriter writer = DocumentHandlerFactory.createDocumentWriter(DocumentType.Word, out);
        writer.addStructures(molecules, settings, 3);
        // Also writes benzene with its property table, copying the colouring from settings into a
        // new ReportSettings at the append location.
        writer.addStructureAndProperties(molecules[2], new ReportSettings(writer.getAppendLocation(), settings));
        writer.close();

        try (XWPFDocument document = new XWPFDocument(new ByteArrayInputStream(out.toByteArray()))) {
            XWPFTable table = document.getTables().get(0);
            // FFC800 is Color.ORANGE in hex, on the MW header cell (column 2).
            assertEquals("FFC800", table.getRow(0).getCell(2).getColor());
            // The LOGP header is not named in the colouring, so it keeps a header fill other than
            // orange.
            assertEquals("4F81BD", table.getRow(0).getCell(3).getColor());
            assertEquals("D0D8E8", table.getRow(1).getCell(2).getColor()); // 46.07
            assertEquals("FF0000", table.getRow(3).getCell(2).getColor()); // 78.11
            XWPFTable properties = document.getTables().get(1);
            // Row 2 of the property table is MW, and both of its cells take the colours: the name
            // in orange, the value 78.11 in red.
            assertEquals("MW|78.11", rowText(properties.getRow(2)));
            assertEquals("FFC800", properties.getRow(2).getCell(0).getColor());
            assertEquals("FF0000", properties.getRow(2).getCell(1).getColor());
        }
    }

    @Test
    public void appendingKeepsTheDocumentAndMarksItAsJco() throws Exception {
        byte[] plain = Files.readAllBytes(plainDocument());
        IDocumentReader reader = DocumentHandlerFactory.createDocumentReader(DocumentType.Word, new ByteArrayInputStream(plain));
        // The plain POI document carries none of the writer's markings, so it is not JCO and has
        // no structures.
        assertFalse(reader.isDocumentJCO());
        assertTrue(reader.getAllStructures().isEmpty());
        reader.close();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A writer over an existing document: it reads the document from the input stream and
        // writes the whole result to out.
        IDocumentWriter writer = DocumentHandlerFactory.createDocumentWriter(DocumentType.Word, new ByteArrayInputStream(plain), out);
        writer.addStructure(new MoleculeData("CCO", "smiles"), new ReportSettings(writer.getAppendLocation()));
        writer.close();

        reader = DocumentHandlerFactory.createDocumentReader(DocumentType.Word, new ByteArrayInputStream(out.toByteArray()));
        assertTrue(reader.isDocumentJCO());
        try (XWPFDocument document = new XWPFDocument(new ByteArrayInputStream(out.toByteArray()))) {
            assertEquals("Hello", document.getParagraphs().get(0).getText());
            List<XWPFPicture> pictures = pictures(document);
            // The photo plus the new structure picture; the photo stays first and keeps its
            // description.
            assertEquals(2, pictures.size());
            assertEquals("photo.png", pictures.get(0).getDescription());
            // The appended structure is the last paragraph of the body.
            XWPFParagraph withStructure = document.getParagraphs().get(document.getParagraphs().size() - 1);
            assertEquals("CCO", smiles(reader.isObjectJCO(withStructure).getMoleculeData()));
            // isObjectJCO takes either a paragraph or a run: the run holding the structure picture
            // is non-empty, while the Hello paragraph and the photo's run are empty.
            assertFalse(reader.isObjectJCO(withStructure.getRuns().get(withStructure.getRuns().size() - 1)).IsEmpty());
            assertTrue(reader.isObjectJCO(document.getParagraphs().get(0)).IsEmpty());
            assertTrue(reader.isObjectJCO(document.getParagraphs().get(1).getRuns().get(0)).IsEmpty());
        }
        // The appended structure reads back on page 1, not 0, because it follows the existing
        // content.
        assertEquals(1, reader.getAllStructures().get(0).getLocation().getPageNumber());
        reader.close();
    }

    @Test
    public void aStructureOfTheCallersOwnMoleculeTypeIsWritten() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IDocumentWriter writer = DocumentHandlerFactory.createDocumentWriter(DocumentType.Word, out);
        // the caller's own IMoleculeData, not a MoleculeData
        writer.addStructure(Mockito.mock(IMoleculeData.class, AdditionalAnswers.delegatesTo(new MoleculeData("CCO", "smiles", "E-1"))));
        writer.close();
        IDocumentReader reader = DocumentHandlerFactory.createDocumentReader(DocumentType.Word, new ByteArrayInputStream(out.toByteArray()));
        // The id comes through the delegating mock, whose class is not MoleculeData, so the writer
        // relies only on the IMoleculeData methods here.
        assertEquals("E-1", reader.getAllStructures().get(0).getMoleculeData().getId());
        reader.close();
    }

    @Test
    public void customTableHoldsTextAndStructureCells() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IDocumentWriter writer = DocumentHandlerFactory.createDocumentWriter(DocumentType.Word, out);
        // A 2 by 2 table model from the writer; cells are addressed by row and then column and
        // filled through getData().Assign.
        ITableModel table = writer.createTableModel(2, 2);
        table.getItem(0, 0).getData().Assign("Compound");
        table.getItem(0, 1).getData().Assign("Note");
        // Assigning a MoleculeData makes this a structure cell: it holds the picture and shows the
        // id BZ as its text.
        table.getItem(1, 0).getData().Assign(new MoleculeData("c1ccccc1", "smiles", "BZ"));
        table.getItem(1, 1).getData().Assign("aromatic");
        writer.addTable(table);
        writer.close();

        try (XWPFDocument document = new XWPFDocument(new ByteArrayInputStream(out.toByteArray()))) {
            assertEquals(1, document.getTables().size());
            assertEquals("Compound|Note", rowText(document.getTables().get(0).getRow(0)));
            assertEquals("BZ|aromatic", rowText(document.getTables().get(0).getRow(1)));
            // Only the structure cell holds a picture.
            assertEquals(1, pictures(document).size());
        }
        IDocumentReader reader = DocumentHandlerFactory.createDocumentReader(DocumentType.Word, new ByteArrayInputStream(out.toByteArray()));
        assertTrue(reader.isDocumentJCO());
        List<MoleculeMap> maps = reader.getAllStructures();
        // The text cells are not structures, so only BZ is read back.
        assertEquals(1, maps.size());
        assertEquals("BZ", maps.get(0).getMoleculeData().getId());
        reader.close();
    }
}
