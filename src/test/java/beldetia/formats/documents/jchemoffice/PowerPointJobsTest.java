/*
 * Drives PowerPoint decks through DocumentHandlerFactory's writer, reader and converter, and
 * through PowerPointDocumentOleConverter directly. Decks are written to the temp directory or to
 * byte arrays and then read back. Results are compared as "id@slide:x,y" strings, so a single
 * assertion checks the order, the slide and the position of every structure found. Other checks
 * open the deck with POI to inspect the shapes, anchors, picture bytes and custom parts left in
 * it. The licence is mocked as in the spreadsheet tests, and helpers load the three example
 * molecules with ids and search text shapes through groups.
 */
package beldetia.formats.documents.jchemoffice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseHandler;
import beldetia.marvin.io.image.ImageExporter;
import beldetia.marvin.io.image.exporter.PngExporter;
import beldetia.util.ArgumentException;
import beldetia.util.iterator.MoleculeIterator;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.management.InvalidAttributeValueException;

import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.openxml4j.opc.TargetMode;
import org.apache.poi.sl.usermodel.PictureData.PictureType;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.apache.poi.xslf.usermodel.XSLFGraphicFrame;
import org.apache.poi.xslf.usermodel.XSLFGroupShape;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.openxmlformats.schemas.presentationml.x2006.main.CTShape;

/**
 * Writing a deck, reading it back and re-rendering its pictures through DocumentHandlerFactory,
 * then the card layout, appending to an existing deck and the PowerPoint OLE converter.
 */
public class PowerPointJobsTest {

    /**
     * A fresh directory per test, so fixed names such as new.pptx never collide.
     */
    @TempDir
    Path _dir;

    private MockedStatic<LicenseHandler> _licence;

    @BeforeEach
    public void passLicence() {
        _licence = Mockito.mockStatic(LicenseHandler.class);
        // A bare mock lets the factory's writers and readers be created without a real licence.
        _licence.when(LicenseHandler::getInstance).thenReturn(Mockito.mock(LicenseHandler.class));
    }

    @AfterEach
    public void closeLicence() {
        _licence.close();
    }

    /** ethanol {NAME, MW}, acetic acid {NAME, LOGP}, benzene {NAME, MW} with the ids ID0, ID1, ID2. */
    private static IMoleculeData[] molecules() throws IOException {
        List<IMoleculeData> molecules = new ArrayList<IMoleculeData>();
        try (InputStream in = new FileInputStream("example/molecules.sdf")) {
            MolImporter importer = new MolImporter(in);
            MoleculeIterator it = importer.getMoleculeIterator();
            while (it.hasNext()) {
                // The id is taken before the add, so the ids run ID0, ID1, ID2 in file order.
                molecules.add(new MoleculeData(it.next(), "ID" + molecules.size()));
            }
            importer.close();
        }
        return molecules.toArray(new IMoleculeData[0]);
    }

    /**
     * Closes the reader even when getAllStructures throws.
     */
    private static List<MoleculeMap> read(String path) throws Exception {
        IDocumentReader reader = DocumentHandlerFactory.createDocumentReader(DocumentType.PPT, path);
        try {
            return reader.getAllStructures();
        } finally {
            reader.close();
        }
    }

    /**
     * Builds id@slide:x,y; the slide number is 0-based and a structure without an id prints as an
     * empty id.
     */
    private static String where(MoleculeMap map) {
        return map.getMoleculeData().getId() + "@" + map.getLocation().getPageNumber() + ":"
                + map.getLocation().getX() + "," + map.getLocation().getY();
    }

    private static List<String> where(List<MoleculeMap> maps) {
        List<String> list = new ArrayList<String>();
        for (MoleculeMap map : maps) {
            list.add(where(map));
        }
        return list;
    }

    /**
     * Depth-first search into groups that returns the first text shape whose whole text equals the
     * given text, or null; a group is not itself a text shape.
     */
    private static XSLFTextShape findText(XSLFShape shape, String text) {
        if (shape instanceof XSLFGroupShape) {
            for (XSLFShape inner : ((XSLFGroupShape) shape).getShapes()) {
                XSLFTextShape found = findText(inner, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return shape instanceof XSLFTextShape && text.equals(((XSLFTextShape) shape).getText()) ? (XSLFTextShape) shape : null;
    }

    private static XSLFTextShape findText(XSLFSlide slide, String text) {
        for (XSLFShape shape : slide.getShapes()) {
            XSLFTextShape found = findText(shape, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ReportSettings png(Location location) throws ArgumentException {
        // A fixed 120 x 90 PNG at the given location; the reader reports it with marginSize7.0
        // appended.
        return new ReportSettings(location, "png:w120,h90");
    }

    @Test
    public void writesADeckThatTheReaderReadsBack() throws Exception {
        IMoleculeData[] molecules = molecules();
        String path = _dir.resolve("new.pptx").toString();
        IDocumentWriter writer = DocumentHandlerFactory.createDocumentWriter(DocumentType.PPT, path);
        ReportSettings settings = png(new Location());
        writer.addStructure(molecules[0], settings);
        // Without an id the structure is written as a plain picture shape and read back with an
        // empty id.
        writer.addStructure(new MoleculeData(molecules[1].getMolecule()), settings); // without an id: a bare picture
        writer.addStructureAndProperties(molecules[2], settings);
        // The append location puts the next batch after what is already written; here that is on a
        // new slide.
        ReportSettings coloured = png(writer.getAppendLocation());
        PropertyColoring coloring = new PropertyColoring();
        coloring.setProperty("MW");
        // Only values of MW above 50 turn red, so benzene at 78.11 qualifies and ethanol at 46.07
        // does not.
        coloring.getRules().add(new ConditionRule(ConditionalRuleOperators.Greater, 50));
        coloring.setValueColor(Color.RED);
        coloured.getConditionalFormatting().add(coloring);
        // Three molecules at two per slide fill slides 1 and 2.
        writer.addStructures(molecules, coloured, 2);
        try (InputStream sdf = new FileInputStream("example/molecules.sdf")) {
            // The SDF records arrive without ids and all go on one slide, three per slide.
            writer.load(sdf, png(writer.getAppendLocation()), 3);
        }
        // A table of one row and two cells: text in the first, ethanol in the second.
        ITableModel table = writer.createTableModel(1, 2);
        table.getSettings().setLocation(new Location(300, 40, 0));
        table.getItem(0, 0).getData().Assign("custom");
        table.getItem(0, 1).getData().Assign(molecules[0]);
        writer.addTable(table);
        writer.close();

        IDocumentReader reader = DocumentHandlerFactory.createDocumentReader(DocumentType.PPT, path);
        List<MoleculeMap> maps = reader.getAllStructures();
        // Slide 0 lists the three single structures stacked down the slide, then the table's
        // molecule at the table location 300,40. The two-per-slide batch follows on slides 1 and
        // 2, and the three SDF records without ids on slide 3.
        assertEquals(List.of("ID0@0:0,0", "@0:0,119", "ID2@0:0,214", "ID0@0:300,40", "ID0@1:0,0", "ID1@1:0,0", "ID2@2:0,0",
                "@3:0,0", "@3:0,0", "@3:0,0"), where(maps));
        assertTrue(reader.isDocumentJCO());
        // Reading twice from the same reader gives the same list.
        assertEquals(where(maps), where(reader.getAllStructures()));
        MoleculeMap first = maps.get(0);
        assertEquals("sdf", first.getMoleculeData().getFormat());
        assertEquals("CCO", MolExporter.exportToFormat(first.getMoleculeData().getMolecule(), "smiles"));
        assertEquals("png:w120,h90,marginSize7.0", first.getImageRenderingSettings());
        assertEquals("1.0.0", first.getVersion());
        try (XMLSlideShow deck = new XMLSlideShow(new FileInputStream(path))) {
            List<XSLFShape> shapes = deck.getSlides().get(0).getShapes();
            // isObjectJCO recognises a single shape and returns the same map as the full scan.
            assertEquals("ID0", reader.isObjectJCO(shapes.get(0)).getMoleculeData().getId());
            assertInstanceOf(XSLFPictureShape.class, shapes.get(1));
            assertEquals("CC(=O)O", MolExporter.exportToFormat(reader.isObjectJCO(shapes.get(1)).getMoleculeData().getMolecule(), "smiles"));
            // Only the batch written with the colouring rule is coloured: benzene on slide 2 is
            // red, while ethanol on slide 1 (46.07) and benzene on slide 0 (written without a
            // rule) are not.
            assertEquals(Color.RED, findText(deck.getSlides().get(2), "78.11").getFillColor());
            assertNotEquals(Color.RED, findText(deck.getSlides().get(1), "46.07").getFillColor());
            assertNotEquals(Color.RED, findText(deck.getSlides().get(0), "78.11").getFillColor());
        }
        reader.close();
    }

    private static List<String> settingsOf(List<MoleculeMap> maps) {
        List<String> list = new ArrayList<String>();
        for (MoleculeMap map : maps) {
            list.add(map.getImageRenderingSettings());
        }
        return list;
    }

    @Test
    public void converterRerendersEveryPictureAndTheReaderStillReadsThem() throws Exception {
        IMoleculeData[] molecules = molecules();
        String path = _dir.resolve("convert.pptx").toString();
        byte[] plain = MolExporter.exportToBinFormat(molecules[0].getMolecule(), "png:w50,h50");
        // The deck is written with POI alone, so its picture carries no structure code and the
        // reader skips it.
        try (XMLSlideShow deck = new XMLSlideShow(); OutputStream out = new FileOutputStream(path)) {
            // a picture without a structure code comes first
            deck.createSlide().createPicture(deck.addPicture(plain, PictureType.PNG));
            deck.write(out);
        }
        IDocumentWriter writer = DocumentHandlerFactory.createDocumentWriter(DocumentType.PPT, path);
        // The writer appends to the existing file, after the plain picture's slide.
        ReportSettings settings = png(writer.getAppendLocation());
        writer.addStructure(new MoleculeData(molecules[1].getMolecule()), settings);
        // The bare molecule plus three at three per slide gives the four maps read below.
        writer.addStructures(molecules, settings, 3);
        writer.close();
        // a cell of the table whose text box was deleted in PowerPoint stays an empty cell
        try (XMLSlideShow deck = new XMLSlideShow(new FileInputStream(path))) {
            // The text box with empty text sits inside a group, which is why its parent is cast to
            // a group.
            XSLFTextShape empty = findText(deck.getSlides().get(1), "");
            ((XSLFGroupShape) empty.getParent()).removeShape(empty);
            try (OutputStream out = new FileOutputStream(path)) {
                deck.write(out);
            }
        }
        List<String> before = where(read(path));

        // With ConversionOptions(false) every structure picture is re-rendered at 200 x 160 and
        // the positions stay the same.
        DocumentHandlerFactory.createDocumentConverter(DocumentType.PPT, path).convertAll("png:w200,h160", new ConversionOptions(false));
        List<MoleculeMap> maps = read(path);
        assertEquals(before, where(maps));
        assertEquals(List.of("png:w200,h160,marginSize7.0", "png:w200,h160,marginSize7.0", "png:w200,h160,marginSize7.0",
                "png:w200,h160,marginSize7.0"), settingsOf(maps));
        byte[] bare;
        try (XMLSlideShow deck = new XMLSlideShow(new FileInputStream(path))) {
            // The picture without a code is left byte for byte as it was.
            assertArrayEquals(plain, ((XSLFPictureShape) deck.getSlides().get(0).getShapes().get(0)).getPictureData().getData());
            XSLFPictureShape picture = (XSLFPictureShape) deck.getSlides().get(1).getShapes().get(0);
            // The new anchor width follows the w200 of the settings.
            assertEquals(200, picture.getAnchor().getWidth(), 0.5);
            bare = picture.getPictureData().getData();
        }

        ImageExporter exporter = PngExporter.builder().width(60).height(60).build();
        // With ConversionOptions(true) the anchor stays 200 wide although the exporter asks for
        // 60, while the picture bytes change and the stored settings become the exporter's string.
        DocumentHandlerFactory.createDocumentConverter(DocumentType.PPT, path).convertAll(exporter, new ConversionOptions(true));
        maps = read(path);
        assertEquals(Collections.nCopies(4, exporter.toString()), settingsOf(maps));
        assertEquals(before, where(maps));
        try (XMLSlideShow deck = new XMLSlideShow(new FileInputStream(path))) {
            XSLFPictureShape picture = (XSLFPictureShape) deck.getSlides().get(1).getShapes().get(0);
            assertEquals(200, picture.getAnchor().getWidth(), 0.5);
            assertFalse(Arrays.equals(bare, picture.getPictureData().getData()));
        }
    }

    @Test
    public void cardLayoutPutsRowsTimesColumnsCardsOnASlide() throws Exception {
        IMoleculeData[] molecules = molecules();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IDocumentWriter writer = DocumentHandlerFactory.createDocumentWriter(DocumentType.PPT, out);
        CardLayoutArrangement[] layouts = { CardLayoutArrangement.Layout1x2, CardLayoutArrangement.Layout2x1, CardLayoutArrangement.Layout2x2 };
        for (int index = 0; index < layouts.length; index++) {
            ReportSettings settings = png(writer.getAppendLocation());
            settings.getCardLayoutSettings().setApplyCardLayout(true);
            settings.getCardLayoutSettings().setLayout(layouts[index]);
            settings.getCardLayoutSettings().setHeaderVisible(index != 1);
            settings.getCardLayoutSettings().setStructurePercentageOnCard(40 + 10 * index);
            // Each layout gets row x column structures per slide: 1x2 puts ID0 and ID1 on slide 0
            // and ID2 on slide 1, 2x1 fills slides 2 and 3, and 2x2 fits all three on slide 4,
            // five slides in all. The header is hidden only for 2x1, and the structure takes 40,
            // 50 and 60 percent of the card.
            writer.addStructures(molecules, settings, layouts[index].getRow() * layouts[index].getColumn());
        }
        ReportSettings tooMany = png(writer.getAppendLocation());
        tooMany.getCardLayoutSettings().setApplyCardLayout(true);
        tooMany.getCardLayoutSettings().setLayout(CardLayoutArrangement.Layout1x2);
        assertInstanceOf(ArgumentException.class, assertThrows(BatchProcessingException.class,
                () -> writer.addStructures(molecules, tooMany, 3)).getCause());
        // The percentage range ends at 100.
        assertThrows(InvalidAttributeValueException.class, () -> tooMany.getCardLayoutSettings().setStructurePercentageOnCard(101));
        writer.close();

        // For 1x2 the card width is 720 / 2 = 360 and the margin 20 / 1 = 20, so ID1 is at 360 +
        // 20 = 380. For 2x1 the card height is 540 / 2 = 270 and the margin 10, so ID1 is at 270 +
        // 10 = 280. For 2x2 the positions are 360 + 10 = 370 and 280.
        IDocumentReader reader = DocumentHandlerFactory.createDocumentReader(DocumentType.PPT, new ByteArrayInputStream(out.toByteArray()));
        // a 720 x 540 slide: cards of 720 / columns x 540 / rows, inset by a margin of 20 / rows
        assertEquals(List.of("ID0@0:20,20", "ID1@0:380,20", "ID2@1:20,20", "ID0@2:10,10", "ID1@2:10,280", "ID2@3:10,10",
                "ID0@4:10,10", "ID1@4:370,10", "ID2@4:10,280"), where(reader.getAllStructures()));
        reader.close();
        try (XMLSlideShow deck = new XMLSlideShow(new ByteArrayInputStream(out.toByteArray()))) {
            assertEquals(5, deck.getSlides().size());
            // the structure takes its percentage of the card's height
            assertEquals(new Rectangle(20, 20, 340, 196), deck.getSlides().get(0).getShapes().get(0).getAnchor().getBounds());
            // The widths are card width minus margin: 360 - 20 = 340 and 720 - 10 = 710. The
            // heights are percentage x card height minus margin: 0.4 x 540 - 20 = 196 and 0.5 x
            // 270 - 10 = 125.
            assertEquals(new Rectangle(10, 10, 710, 125), deck.getSlides().get(2).getShapes().get(0).getAnchor().getBounds());
            assertTrue(findText(deck.getSlides().get(0), "Name") != null);
            // With the header hidden, slide 2 has no "Name" label but still shows a "NAME" text.
            assertTrue(findText(deck.getSlides().get(2), "Name") == null);
            assertTrue(findText(deck.getSlides().get(2), "NAME") != null);
        }
    }
    @Test
    public void appendingKeepsTheDeckWithItsSlideTags() throws Exception {
        IMoleculeData[] molecules = molecules();
        String path = _dir.resolve("existing.pptx").toString();
        String tagsId;
        try (XMLSlideShow deck = new XMLSlideShow(); OutputStream out = new FileOutputStream(path)) {
            XSLFSlide slide = deck.createSlide();
            slide.createTextBox().setText("hello");
            // Adds a custom tags part and links it from the first slide, so the test can check
            // that appending keeps parts the writer did not create.
            PackagePart part = deck.getPackage().createPart(PackagingURIHelper.createPartName("/ppt/tags/tag1.xml"),
                    "application/vnd.openxmlformats-officedocument.presentationml.tags+xml");
            try (OutputStream tags = part.getOutputStream()) {
                tags.write("<p:tagLst xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\"><p:tag name=\"MINE\" val=\"1\"/></p:tagLst>"
                        .getBytes(StandardCharsets.UTF_8));
            }
            PackageRelationship relation = slide.getPackagePart().addRelationship(part.getPartName(), TargetMode.INTERNAL,
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/tags");
            tagsId = relation.getId();
            slide.getXmlObject().getCSld().addNewCustDataLst().addNewTags().setId(tagsId);
            // An empty slide that was in the deck before the writer opened it.
            deck.createSlide(); // a blank slide of the deck's own
            deck.write(out);
        }
        IDocumentWriter writer = DocumentHandlerFactory.createDocumentWriter(DocumentType.PPT, path);
        ReportSettings settings = png(writer.getAppendLocation());
        // Both structures land on a new slide 2, one below the other, after the deck's two slides.
        writer.addStructure(molecules[0], settings);
        writer.addStructure(molecules[1], settings);
        writer.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(path)) {
            // This writer reads the deck from in and writes the result to out, leaving the file
            // unchanged; its append location falls on a further slide 3.
            IDocumentWriter streams = DocumentHandlerFactory.createDocumentWriter(DocumentType.PPT, in, out);
            streams.addStructureAndProperties(molecules[2], png(streams.getAppendLocation()));
            streams.close();
        }

        IDocumentReader reader = DocumentHandlerFactory.createDocumentReader(DocumentType.PPT, new ByteArrayInputStream(out.toByteArray()));
        assertEquals(List.of("ID0@2:0,0", "ID1@2:0,119", "ID2@3:0,0"), where(reader.getAllStructures()));
        reader.close();
        try (XMLSlideShow deck = new XMLSlideShow(new ByteArrayInputStream(out.toByteArray()))) {
            List<XSLFSlide> slides = deck.getSlides();
            assertEquals(4, slides.size());
            assertEquals("hello", ((XSLFTextShape) slides.get(0).getShapes().get(0)).getText());
            // The first slide keeps both its tag relationship id and the target of that
            // relationship.
            assertEquals(tagsId, slides.get(0).getXmlObject().getCSld().getCustDataLst().getTags().getId());
            assertEquals("/ppt/tags/tag1.xml", slides.get(0).getPackagePart().getRelationship(tagsId).getTargetURI().toString());
            assertEquals(0, slides.get(1).getShapes().size());
            for (XSLFSlide slide : slides) {
                // GetEmptySlideId returns null for every slide, the empty slide of the deck's own
                // included.
                assertEquals(null, PowerPointUtility.GetEmptySlideId(slide));
            }
        }
    }

    @Test
    public void isObjectJCOReadsAStructureAutoShapeAsTheFullScanDoes() throws Exception {
        String path = _dir.resolve("autoshape.pptx").toString();
        try (XMLSlideShow deck = new XMLSlideShow(); OutputStream out = new FileOutputStream(path)) {
            XSLFAutoShape shape = deck.createSlide().createAutoShape();
            shape.setAnchor(new Rectangle(10, 20, 100, 80));
            shape.setText("ID0");
            ((CTShape) shape.getXmlObject()).getNvSpPr().getCNvPr().setDescr(CodeGenerator.generateCode(molecules()[0], png(new Location())));
            deck.write(out);
        }
        IDocumentReader reader = DocumentHandlerFactory.createDocumentReader(DocumentType.PPT, path);
        // Both the full scan and the single-shape check report the shape's anchor position 10,20
        // with the id ID0.
        assertEquals(List.of("ID0@0:10,20"), where(reader.getAllStructures()));
        try (XMLSlideShow deck = new XMLSlideShow(new FileInputStream(path))) {
            assertEquals("ID0@0:10,20", where(reader.isObjectJCO(deck.getSlides().get(0).getShapes().get(0))));
        }
        reader.close();
    }

    @Test
    public void oleConverterLeavesSlidesWithoutStructuresAsTheyWere() throws Exception {
        String path = _dir.resolve("ole.pptx").toString();
        try (XMLSlideShow deck = new XMLSlideShow(); OutputStream out = new FileOutputStream(path)) {
            deck.createSlide().createTextBox().setText("hello");
            // A chart slide gives the converter a graphic frame that holds no structure.
            deck.createSlide().addChart(deck.createChart(), new Rectangle(10, 10, 200, 150));
            deck.write(out);
        }
        // made here: the factory refuses PowerPoint
        new PowerPointDocumentOleConverter(path, SupportedOLETypes.ALL).convertAll("png:w100,h100");
        try (XMLSlideShow deck = new XMLSlideShow(new FileInputStream(path))) {
            // Both slides keep their shapes, the chart is still a graphic frame, and no picture
            // data is added to the deck.
            assertEquals(2, deck.getSlides().size());
            assertEquals("hello", ((XSLFTextShape) deck.getSlides().get(0).getShapes().get(0)).getText());
            assertEquals(1, deck.getSlides().get(0).getShapes().size());
            assertInstanceOf(XSLFGraphicFrame.class, deck.getSlides().get(1).getShapes().get(0));
            assertEquals(0, deck.getPictureData().size());
        }
    }
}
