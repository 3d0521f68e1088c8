package beldetia.formats.documents.jchemoffice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseHandler;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.openxml4j.opc.TargetMode;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.xmlbeans.XmlOptions;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTR;

/**
 * Embedded chemistry OLE objects of a Word document become structures.
 */
public class WordOleConverterTest {

    /**
     * The relationship type that links a document to an embedded OLE part.
     */
    private static final String OLE_REL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/oleObject";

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

    /**
     * The OLE data as the MRV strategy reads it: the UTF-16 name "Contents", then the MRV in UTF-16
     * 518 bytes after it.
     */
    private static byte[] oleWithMrv(String mrv) {
        // "Contents" (16 bytes in UTF-16LE) is placed at byte 10 and the MRV at 10 + 518 = 528.
        // The 600 extra bytes leave room for both, and everything else stays zero.
        byte[] contents = "Contents".getBytes(StandardCharsets.UTF_16LE);
        byte[] text = mrv.getBytes(StandardCharsets.UTF_16LE);
        byte[] data = new byte[600 + text.length];
        System.arraycopy(contents, 0, data, 10, contents.length);
        System.arraycopy(text, 0, data, 10 + 518, text.length);
        return data;
    }

    private static void addOleObject(XWPFDocument document, int number, byte[] data) throws Exception {
        PackagePart part = document.getPackage().createPart(
                PackagingURIHelper.createPartName("/word/embeddings/oleObject" + number + ".bin"),
                "application/vnd.openxmlformats-officedocument.oleObject");
        try (OutputStream out = part.getOutputStream()) {
            out.write(data);
        }
        String oleId = document.getPackagePart().addRelationship(part.getPartName(), TargetMode.INTERNAL, OLE_REL).getId();
        // A preview height of 20 + number gives each object its own PNG bytes.
        String imageId = document.addPictureData(MolExporter.exportToBinFormat(MolImporter.importMol("C"), "png:w20,h" + (20 + number)), Document.PICTURE_TYPE_PNG);
        String xml = "<w:r xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\""
                + " xmlns:v=\"urn:schemas-microsoft-com:vml\" xmlns:o=\"urn:schemas-microsoft-com:office:office\""
                + " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"><w:object>"
                + "<v:shape id=\"s" + number + "\" style=\"width:40pt;height:40pt\"><v:imagedata r:id=\"" + imageId + "\"/></v:shape>"
                + "<o:OLEObject Type=\"Embed\" ProgID=\"Marvin.Document\" ShapeID=\"s" + number + "\" r:id=\"" + oleId + "\"/>"
                + "</w:object></w:r>";
        // Replacing the document element drops the parsed w:r itself. Its w:object then goes into
        // the new run instead of nesting a run in a run.
        document.createParagraph().getCTP().addNewR().set(CTR.Factory.parse(xml, new XmlOptions().setLoadReplaceDocumentElement(null)));
    }

    private Path documentWithTwoObjects() throws Exception {
        Path path = _dir.resolve("ole.docx");
        String mrv = MolExporter.exportToFormat(MolImporter.importMol("c1ccccc1O phenol"), "mrv");
        try (XWPFDocument document = new XWPFDocument(); OutputStream out = new FileOutputStream(path.toFile())) {
            document.createParagraph().createRun().setText("Objects follow.");
            addOleObject(document, 1, oleWithMrv(mrv));
            addOleObject(document, 2, "no chemistry in here".getBytes(StandardCharsets.UTF_8));
            document.write(out);
        }
        return path;
    }

    /**
     * Counts paragraphs that still hold at least one run with a w:object.
     */
    private static long objects(Path path) throws Exception {
        try (XWPFDocument document = new XWPFDocument(new FileInputStream(path.toFile()))) {
            return document.getParagraphs().stream()
                    .filter(p -> p.getCTP().getRList().stream().anyMatch(r -> r.sizeOfObjectArray() > 0)).count();
        }
    }

    @Test
    public void chemistryObjectBecomesAStructureAndTheOtherStays() throws Exception {
        Path path = documentWithTwoObjects();
        IDocumentConverter converter = DocumentHandlerFactory.createDocumentOLEConverter(DocumentType.Word, path.toString());
        // The object without chemistry fails after the chemistry one has been converted. The
        // failure is reported as a BatchProcessingException whose cause is set.
        BatchProcessingException errors = assertThrows(BatchProcessingException.class, () -> converter.convertAll("png:w200,h200"));
        assertNotNull(errors.getCause());

        // Only the object without chemistry is left, with its embedded part.
        assertEquals(1, objects(path));
        try (XWPFDocument document = new XWPFDocument(new FileInputStream(path.toFile()))) {
            assertEquals(1, document.getAllEmbeddedParts().size());
            assertEquals(1, document.getAllPictures().size() - 1);
        }
        List<MoleculeMap> structures = DocumentHandlerFactory.createDocumentReader(DocumentType.Word, path.toString()).getAllStructures();
        assertEquals(1, structures.size());
        // Phenol is read back in its Kekulé form.
        assertEquals("C1=CC=CC=C1O", MolExporter.exportToFormat(structures.get(0).getMoleculeData().getMolecule(), "smiles"));
    }

    @Test
    public void legacyPictureWithoutObjectIsLeftAlone() throws Exception {
        Path path = _dir.resolve("pict.docx");
        try (XWPFDocument document = new XWPFDocument(); OutputStream out = new FileOutputStream(path.toFile())) {
            // A legacy w:pict with no OLE object comes before the real object. The conversion must
            // pass over it and still convert the object after it.
            document.createParagraph().getCTP().addNewR().set(CTR.Factory.parse("<w:r xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\""
                    + " xmlns:v=\"urn:schemas-microsoft-com:vml\"><w:pict><v:shape id=\"p\"/></w:pict></w:r>", new XmlOptions().setLoadReplaceDocumentElement(null)));
            addOleObject(document, 1, oleWithMrv(MolExporter.exportToFormat(MolImporter.importMol("CCO"), "mrv")));
            document.write(out);
        }
        DocumentHandlerFactory.createDocumentOLEConverter(DocumentType.Word, path.toString()).convertAll("png:w200,h200");
        assertEquals(0, objects(path));
    }

    @Test
    public void onlyTheChosenTypesAreConverted() throws Exception {
        Path path = documentWithTwoObjects();
        // Neither object is CDX, so both stay. The call still reports a failure.
        IDocumentConverter converter = DocumentHandlerFactory.createDocumentOLEConverter(DocumentType.Word, path.toString(), SupportedOLETypes.CDX);
        assertThrows(BatchProcessingException.class, () -> converter.convertAll("png:w200,h200"));
        assertEquals(2, objects(path));
    }

    @Test
    public void skcDataWithoutAnEndMarkerIsGivenUp() throws Exception {
        Path path = _dir.resolve("skc.docx");
        try (XWPFDocument document = new XWPFDocument(); OutputStream out = new FileOutputStream(path.toFile())) {
            addOleObject(document, 1, new byte[] {0, 1, 3, 0, 4, 9, 9, 9}); // the SKC start marker, then no end marker
            document.write(out);
        }
        IDocumentConverter converter = DocumentHandlerFactory.createDocumentOLEConverter(DocumentType.Word, path.toString());
        // The SKC data must end in an error within 30 seconds, not a scan that never ends. The
        // object stays in place.
        assertTimeoutPreemptively(Duration.ofSeconds(30),
                () -> assertThrows(BatchProcessingException.class, () -> converter.convertAll("png:w200,h200")));
        assertEquals(1, objects(path));
    }
}
