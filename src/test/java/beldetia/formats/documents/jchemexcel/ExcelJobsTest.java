/*
 * Runs a round trip between two writers and the workbook reader from WorkbookHandlerFactory. The
 * writers are StructureToJC4XL, which writes whole rows, and JChemExcelAPI, which writes single
 * cells; files go into a JUnit temp directory and are read back. LicenseHandler's static
 * getInstance is mocked before each test and closed after it, so the constructors see a licence;
 * one test closes the mock early to check the refusals. Shared helpers load the example SDF,
 * flatten a molecule's properties to strings, and build two workbooks: a three-row workbook and a
 * hand-laid sheet with a title row, a header row and a sub-structure. Several reader tests read
 * the hand-laid sheet again under different settings.
 */
package beldetia.formats.documents.jchemexcel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.formats.documents.jchemoffice.MoleculeData;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.struc.Molecule;
import beldetia.util.iterator.MoleculeIterator;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

/**
 * Writing with StructureToJC4XL and reading back with WorkbookHandlerFactory, and the reader's rules.
 */
public class ExcelJobsTest {

    /**
     * JUnit injects a fresh directory for each test, so fixed file names such as molecules.xlsx
     * never collide between tests.
     */
    @TempDir
    Path _dir;

    /**
     * A Mockito static mock is active only until it is closed, and opening a second one on the
     * same class before closing the first fails, so the handle is kept here for closing.
     */
    private MockedStatic<LicenseHandler> _licence;

    @BeforeEach
    public void passLicence() {
        _licence = Mockito.mockStatic(LicenseHandler.class);
        // A bare mock answers every licence call with defaults, which is enough for the
        // constructors under test to run without a LicenseException.
        _licence.when(LicenseHandler::getInstance).thenReturn(Mockito.mock(LicenseHandler.class));
    }

    @AfterEach
    public void closeLicence() {
        // Closing restores the real LicenseHandler so the static mock does not leak into later
        // tests.
        _licence.close();
    }

    /**
     * Returns the records of the example SDF in file order; tests index into this list and rely on
     * that order, with ethanol first. The path is relative, so the working directory must be the
     * project root.
     */
    static List<Molecule> readSdf() throws IOException {
        List<Molecule> molecules = new ArrayList<Molecule>();
        try (InputStream in = new FileInputStream("example/molecules.sdf")) {
            MolImporter importer = new MolImporter(in);
            MoleculeIterator it = importer.getMoleculeIterator();
            while (it.hasNext()) {
                molecules.add(it.next());
            }
            // Closes the importer itself; try-with-resources closes only the underlying stream.
            importer.close();
        }
        return molecules;
    }

    /**
     * Maps each property key to the toString of its value, keeping the key order of getKeys in a
     * LinkedHashMap; Map.equals ignores order, so comparisons here do not depend on it.
     */
    private static Map<String, String> properties(Molecule molecule) {
        Map<String, String> properties = new LinkedHashMap<String, String>();
        for (String key : molecule.properties().getKeys()) {
            properties.put(key, molecule.properties().get(key).getPropValue().toString());
        }
        return properties;
    }

    /**
     * Drains the reader's Iterable once into a list so that sizes and indexes can be checked.
     */
    private static List<IMoleculeMap> list(Iterable<IMoleculeMap> maps) {
        List<IMoleculeMap> list = new ArrayList<IMoleculeMap>();
        maps.forEach(list::add);
        return list;
    }

    /**
     * Writes the first three SDF molecules through three addStructure overloads: a Molecule object
     * with its format; exported mol text with a charset name and a property map; binary mrv with
     * properties, the id BZ-1 and a false flag. finish runs before the stream is closed.
     */
    private Path writeThree() throws Exception {
        List<Molecule> molecules = readSdf();
        Path path = _dir.resolve("molecules.xlsx");
        try (OutputStream out = new FileOutputStream(path.toFile())) {
            StructureToJC4XL writer = new StructureToJC4XL(out);
            writer.addStructure(molecules.get(0), "mrv");
            writer.addStructure(MolExporter.exportToFormat(molecules.get(1), "mol"), "utf8", "mol", properties(molecules.get(1)));
            writer.addStructure(MolExporter.exportToBinFormat(molecules.get(2), "mrv"), "mrv", properties(molecules.get(2)), "BZ-1", false);
            writer.finish();
        }
        return path;
    }

    /**
     * Expects one map per written molecule, equal to the original by SMILES and by properties,
     * with only the third carrying an id.
     */
    @Test
    public void writtenMoleculesReadBackWithPropertiesAndId() throws Exception {
        List<Molecule> molecules = readSdf();
        IWorkbookReader reader = WorkbookHandlerFactory.createWorkbookReader(writeThree().toString());
        // With header detection the property names come from the header row that the writer put
        // above the data.
        reader.setDetectHeader(true);

        assertTrue(reader.isDocumentJCXL());
        assertEquals(List.of("Sheet1"), reader.getSheetNames());
        List<IMoleculeMap> maps = list(reader.read("Sheet1"));
        assertEquals(3, maps.size());
        for (int i = 0; i < 3; i++) {
            Molecule read = maps.get(i).getMoleculeData().getMolecule();
            assertEquals(MolExporter.exportToFormat(molecules.get(i), "smiles"), MolExporter.exportToFormat(read, "smiles"));
            assertEquals(properties(molecules.get(i)), properties(read));
            // Row 0 holds the header, so molecule i sits on row i + 1.
            assertEquals(i + 1, maps.get(i).getLocation().getRowIndex());
        }
        assertEquals("BZ-1", maps.get(2).getMoleculeData().getId());
    }

    @Test
    public void appendingKeepsTheExistingRows() throws Exception {
        Path path = writeThree();
        // The workbook is loaded into memory before the FileOutputStream below truncates the same
        // file.
        Workbook wb = StructureToJC4XL.readWorkbook(new FileInputStream(path.toFile()));
        try (OutputStream out = new FileOutputStream(path.toFile())) {
            // This constructor continues the given workbook, so the new structure goes below the
            // existing rows.
            StructureToJC4XL writer = new StructureToJC4XL(wb, out);
            // Parses SMILES text followed by a name.
            writer.addStructure(MolImporter.importMol("CCN ethylamine"), "smiles");
            writer.finish();
        }

        IWorkbookReader reader = WorkbookHandlerFactory.createWorkbookReader(new FileInputStream(path.toFile()));
        reader.setDetectHeader(true);
        List<IMoleculeMap> maps = list(reader.readActiveSheet());
        // Three rows from writeThree plus the appended one.
        assertEquals(4, maps.size());
        assertEquals("ethanol", properties(maps.get(0).getMoleculeData().getMolecule()).get("NAME"));
        assertEquals("BZ-1", maps.get(2).getMoleculeData().getId());
        assertEquals("CCN", MolExporter.exportToFormat(maps.get(3).getMoleculeData().getMolecule(), "smiles"));
    }

    /**
     * After clearPropertyColumnNames only MW is written, under the header Mass; the structure
     * column keeps its Structure header and the mass is stored as text.
     */
    @Test
    public void clearedColumnNamesKeepTheStructureHeader() throws Exception {
        Path path = _dir.resolve("columns.xlsx");
        try (OutputStream out = new FileOutputStream(path.toFile())) {
            StructureToJC4XL writer = new StructureToJC4XL(out);
            writer.clearPropertyColumnNames();
            writer.addPropertyColumnName("MW", "Mass");
            writer.addStructure(readSdf().get(0), "mrv");
            writer.finish();
        }
        try (XSSFWorkbook wb = new XSSFWorkbook(path.toFile())) {
            assertEquals("Structure", wb.getSheet("Sheet1").getRow(0).getCell(0).getStringCellValue());
            assertEquals("Mass", wb.getSheet("Sheet1").getRow(0).getCell(1).getStringCellValue());
            assertEquals("46.07", wb.getSheet("Sheet1").getRow(1).getCell(1).getStringCellValue());
        }
    }

    @Test
    public void headerIsWrittenAtAStartRowSetBeforeTheFirstStructure() throws Exception {
        Path path = _dir.resolve("start.xlsx");
        try (OutputStream out = new FileOutputStream(path.toFile())) {
            StructureToJC4XL writer = new StructureToJC4XL(out);
            writer.addPropertyColumnName("NAME", "Name");
            // A start row of 2 set before the first structure puts the header on row 2 and the
            // first structure on row 3.
            writer.setStartRow(2);
            writer.addStructure(readSdf().get(0), "mrv");
            writer.finish();
        }
        try (XSSFWorkbook wb = new XSSFWorkbook(path.toFile())) {
            assertEquals("Name", wb.getSheet("Sheet1").getRow(2).getCell(1).getStringCellValue());
            assertEquals("ethanol", wb.getSheet("Sheet1").getRow(3).getCell(1).getStringCellValue());
        }
    }

    @Test
    public void aWorkbookWithoutStructuresReadsAsEmpty() throws Exception {
        Path path = _dir.resolve("empty.xlsx");
        try (OutputStream out = new FileOutputStream(path.toFile())) {
            // finish with no structures still produces a workbook, which the reader reads as
            // having none.
            new StructureToJC4XL(out).finish();
        }
        assertEquals(0, list(WorkbookHandlerFactory.createWorkbookReader(path.toString()).readActiveSheet()).size());
    }

    /**
     * The API's row and column arguments are 1-based Excel indexes, so (1, 1) becomes the formula
     * cell at row 0, cell 0. An Excel cell holds at most 32767 characters, so the 60000-character
     * note pushes the SDF text over two cells of the record in the __JChemStructureSheet sheet.
     * The record is then 3 + 2 cells long, and its cell 1 holds the count "2". The seeded Random
     * makes the note the same on every run.
     */
    @Test
    public void apiTakesExcelIndexesAndCountsTheCellsOfALongStructure() throws Exception {
        Molecule molecule = MolImporter.importMol("CCO ethanol");
        Random random = new Random(1);
        StringBuilder note = new StringBuilder();
        for (int i = 0; i < 60000; i++) {
            note.append(Integer.toHexString(random.nextInt(16)));
        }
        molecule.setProperty("NOTE", note.toString());
        XSSFWorkbook wb = new XSSFWorkbook();
        JChemExcelAPI api = new JChemExcelAPI(wb, null);
        api.addStructure("Sheet1", 1, 1, molecule, "sdf");
        api.finish();

        assertEquals(CellType.FORMULA, wb.getSheet("Sheet1").getRow(0).getCell(0).getCellType());
        // The record for this structure is the row at index 1 of the structure sheet.
        Row record = wb.getSheet("__JChemStructureSheet").getRow(1);
        assertEquals(2, record.getLastCellNum() - 3);
        assertEquals("2", record.getCell(1).getStringCellValue());
    }

    @Test
    public void aStructureThatIsNoMoleculeIsRefused() throws Exception {
        JChemExcelAPI api = new JChemExcelAPI(new XSSFWorkbook(), null);
        // Bytes that parse as no molecule are refused with MolFormatException.
        assertThrows(MolFormatException.class, () -> api.addStructure("Sheet1", 1, 1, "this is no molecule".getBytes("utf8")));
    }

    @Test
    public void withoutLicenceTheApiRefuses() {
        // Closing the mock brings back the real LicenseHandler, so both constructors throw
        // LicenseException.
        _licence.close();
        assertThrows(LicenseException.class, () -> new JChemExcelAPI(new XSSFWorkbook(), null));
        assertThrows(LicenseException.class, () -> new StructureToJC4XL(OutputStream.nullOutputStream()));
        // Reopens an unstubbed mock only so that closeLicence has a mock to close.
        _licence = Mockito.mockStatic(LicenseHandler.class);
    }

    /**
     * A sheet written cell by cell: a title row, a header row, two rows with a main structure, a sub-structure
     * in the second, two property columns and a value without a header.
     */
    private IWorkbookReader sheetWithHeader() throws Exception {
        Path path = _dir.resolve("cells.xlsx");
        XSSFWorkbook wb = new XSSFWorkbook();
        try (OutputStream out = new FileOutputStream(path.toFile())) {
            // The API wraps the workbook; its finish writes the workbook to out.
            JChemExcelAPI api = new JChemExcelAPI(wb, out);
            // Row 0 holds a title that header detection has to skip.
            api.getOrCreateWorksheet("Data").createRow(0).createCell(0).setCellValue("Title");
            // Row 1 holds the headers of columns B and C.
            api.getOrCreateWorksheet("Data").createRow(1).createCell(1).setCellValue("Name");
            api.getOrCreateWorksheet("Data").getRow(1).createCell(2).setCellValue("Mass");
            // Excel column 1, row 3 is cell A3 (row index 2), written with the id E-1 and a true
            // flag.
            api.addStructure("Data", 1, 3, "CCO", "smiles", "E-1", true);
            // getRow(2) relies on addStructure having created that row.
            api.getOrCreateWorksheet("Data").getRow(2).createCell(1).setCellValue("ethanol");
            api.getOrCreateWorksheet("Data").getRow(2).createCell(2).setCellValue("46.07");
            // Column E has no header, so the reader names it "column E".
            api.getOrCreateWorksheet("Data").getRow(2).createCell(4).setCellValue("liquid");
            // Benzene goes to A4 (row index 3).
            api.addStructure("Data", 1, 4, "c1ccccc1", "smiles");
            // Methane in D4 sits on benzene's row; the default reader returns it as benzene's
            // property "column D".
            api.addStructure("Data", 4, 4, "C", "smiles");
            api.getOrCreateWorksheet("Data").getRow(3).createCell(1).setCellValue("benzene");
            api.finish();
        }
        return WorkbookHandlerFactory.createWorkbookReader(path.toString());
    }

    @Test
    public void headerIsDetectedAboveTheFirstStructureOrTakenFromTheGivenRow() throws Exception {
        IWorkbookReader reader = sheetWithHeader();
        // Detection finds the header in row 1, the row above the first structure, and not the
        // title in row 0. Column E stays "column E" in every mode.
        reader.setDetectHeader(true);
        Map<String, String> first = properties(list(reader.read("Data")).get(0).getMoleculeData().getMolecule());
        assertEquals(Map.of("Name", "ethanol", "Mass", "46.07", "column E", "liquid"), first);

        // Without detection the reader falls back to column letters.
        reader.setDetectHeader(false);
        first = properties(list(reader.read("Data")).get(0).getMoleculeData().getMolecule());
        assertEquals(Map.of("column B", "ethanol", "column C", "46.07", "column E", "liquid"), first);

        // Row index 1 is 0-based, i.e. Excel row 2, which names the columns even with detection
        // off.
        reader.setHeaderRowIndex(1);
        first = properties(list(reader.read("Data")).get(0).getMoleculeData().getMolecule());
        assertEquals(Map.of("Name", "ethanol", "Mass", "46.07", "column E", "liquid"), first);
    }

    @Test
    public void idFormulaAndSubStructuresAreRead() throws Exception {
        IWorkbookReader reader = sheetWithHeader();
        List<IMoleculeMap> maps = list(reader.read("Data"));
        // Only A3 and A4 give maps; D4 is attached to benzene instead.
        assertEquals(2, maps.size());
        assertEquals("E-1", maps.get(0).getMoleculeData().getId());
        Molecule benzene = maps.get(1).getMoleculeData().getMolecule();
        // The sub-structure is stored as a MoleculeData object, not as text.
        assertEquals("C", MolExporter.exportToFormat(
                ((MoleculeData) benzene.properties().getObject("column D")).getMolecule(), "smiles"));
    }

    @Test
    public void structuresOnlyModeGivesEveryStructureWithoutProperties() throws Exception {
        IWorkbookReader reader = sheetWithHeader();
        // In this mode all three structures, D4 included, come back as separate maps with no
        // properties; 3 is the 0-based index of column D.
        reader.setIsReadStructuresOnly(true);
        List<IMoleculeMap> maps = list(reader.read("Data"));
        assertEquals(3, maps.size());
        assertEquals(3, maps.get(2).getLocation().getColumnIndex());
        assertEquals(0, maps.get(0).getMoleculeData().getMolecule().properties().size());
    }

    @Test
    public void rowAndColumnRangesLimitWhatIsRead() throws Exception {
        IWorkbookReader reader = sheetWithHeader();
        // The indexes are 0-based, so a start of 3 keeps only benzene's row.
        reader.setStartRowIndex(3);
        List<IMoleculeMap> maps = list(reader.read("Data"));
        assertEquals(1, maps.size());
        assertEquals(3, maps.get(0).getLocation().getRowIndex());

        // null clears the start limit.
        reader.setStartRowIndex(null);
        reader.setEndRowIndex(2);
        // An end column of 1 (column B) drops the Mass value in column C.
        reader.setEndColumnIndex(1);
        maps = list(reader.read("Data"));
        assertEquals(1, maps.size());
        assertNull(properties(maps.get(0).getMoleculeData().getMolecule()).get("column C"));

        // A negative start row and an unknown sheet name make read throw.
        reader.setStartRowIndex(-1);
        assertThrows(Exception.class, () -> reader.read("Data"));
        assertThrows(Exception.class, () -> reader.read("Missing"));
    }
}
