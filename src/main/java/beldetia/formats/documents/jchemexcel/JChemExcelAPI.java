package beldetia.formats.documents.jchemexcel;

import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.license.Base64;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.struc.Molecule;
import beldetia.util.ArgumentException;

import com.beldetia.common.annotations.PublicAPI;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import org.apache.poi.ss.formula.OperationEvaluationContext;
import org.apache.poi.ss.formula.eval.ErrorEval;
import org.apache.poi.ss.formula.eval.ValueEval;
import org.apache.poi.ss.formula.functions.FreeRefFunction;
import org.apache.poi.ss.formula.udf.DefaultUDFFinder;
import org.apache.poi.ss.formula.udf.UDFFinder;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Helper class for Excel manipulation
 */
@PublicAPI
public class JChemExcelAPI {

    /**
     * Column header names of the structure sheet
     */
    private static class StructureSheetColumns {

        /**
         * A molecule hash code. This value is equals with the molecule in the same row as this field
         */
        public static final String Hash = "Hash";
        /**
         * The number of the JChemExcel strings what belongs to the same structure.
         * The maximum cell size in excel 32767. This is why we need to split the molecule data into many cells
         * and paste it as a formula.
         */
        public static final String StructureStringLength = "StructureStringLength";
        /**
         * The exported molecule format
         */
        public static final String StructureStringFormat = "StructureStringFormat";
        /**
         * The part of the molecule that exported from molecule hash the molecule byte array to a string
         * Its maximum length is 32767 and its prefixed with JChemExcel string
         */
        public static final String StructureString = "StructureString";
    }
    /**
     * Structure sheet name
     */
    private final String _structureSheetName = "__JChemStructureSheet";
    /**
     * A formula format for non readable excel structure formula
     */
    private final String _formulaFormat = "_xll.JChemExcel.Functions.JCSYSStructure(\"%s\")";
    /**
     * A formula format for non readable excel structure formula with an id
     */
    private final String _idFormulaFormat = "_xll.JChemExcel.Functions.JCIDSYSStructure(\"%s\",\"%s\",%s)";
    /**
     * The prefix of the structure string in the structure sheet
     */
    private final String _structurePrefix = "JChemExcel";
    /**
     * The structure size limit in a cell in excel
     */
    private final int _cellSizeLimit = 32767;
    /**
     * Excel structure string length limit
     */
    private final int _splitStructureLimit = _cellSizeLimit - _structurePrefix.length();
    /**
     * Structure string count in the structure sheet
     */
    private int _structureStringCount = 1;
    /**
     * The parsed workbook, what will be written into the output stream.
     */
    private Workbook _wb;
    /**
     * The structure sheet, where the structures can be found with the formula
     */
    private Sheet _structureSheet;
    /**
     * The structure sheet row header
     */
    private Row _structureSheetRowHeader;
    /**
     * The output stream, where the parsed excel file will be written
     */
    private OutputStream _out;
    /**
     * A hashset represent the structure hash of a molecule
     */
    private HashSet<String> _hashes;

    /**
     * Initialize the excel exporter
     *
     * @param wb Workbook what will be written into the output stream
     * @param output The output stream where the parsed excel file will be written
     * @throws FileNotFoundException
     * @throws LicenseException
     */
    public JChemExcelAPI(Workbook wb, OutputStream output) throws FileNotFoundException, LicenseException {
        // The license is checked before the workbook is touched, so a failed check leaves it
        // unchanged.
        checkLicense();

        // These functions are registered so that POI can parse and evaluate formulas that name
        // them. Evaluation always gives #N/A, because POI cannot compute these functions itself.
        String[] functionNames = new String[]{
                    "_xll.JChemExcel.Functions.JCSYSStructure",
                    "_xll.JChemExcel.Functions.JCIDSYSStructure"
                };
        
        FreeRefFunction[] functionImpls = new FreeRefFunction[]{
            new FreeRefFunction(){
                @Override
                public ValueEval evaluate(ValueEval[] args, OperationEvaluationContext ec) {
                    return ErrorEval.NA;
                }                
            },
            new FreeRefFunction(){
                @Override
                public ValueEval evaluate(ValueEval[] args, OperationEvaluationContext ec) {
                    return ErrorEval.NA;
                }                
            }
        };
        
        UDFFinder udfToolpack = new DefaultUDFFinder(functionNames, functionImpls);
        wb.addToolPack(udfToolpack);
        
        this._out = output;
        this._wb = wb;
        this._hashes = new HashSet<String>();
        _structureSheet = _wb.getSheet(_structureSheetName);
        if (null == _structureSheet) {
            _structureSheet = _wb.createSheet(_structureSheetName);
        }
        // Row 0 is reserved for the header. Its cells are filled only in finish, once the widest
        // structure row is known.
        _structureSheetRowHeader = _structureSheet.createRow(0);
    }

    /**
     * Check if there is a valid license
     *
     * @throws LicenseException Generated if there is no valid license
     */
    private void checkLicense() throws LicenseException {
        LicenseHandler.getInstance().checkLicense(getProductName());
    }

    /**
     * Get the name of the product what is used in the license checking
     *
     * @return The name of the product
     */
    private String getProductName() {
        return "JChem for Excel";
    }

    /**
     * Get the workbook that is prepared to write molecules into
     *
     * @return The prepared workbook
     */
    public Workbook getWorkbook() {
        return _wb;
    }

    /**
     * If the given worksheet name exist in the workbook, this method returns with it, else creates a new worksheet and
     * returns with it
     *
     * @param worksheetName
     * @return the existing or the created worksheet
     */
    public Sheet getOrCreateWorksheet(String worksheetName) {
        Sheet ws = _wb.getSheet(worksheetName);
        if (ws == null) {
            return _wb.createSheet(worksheetName);
        }
        return ws;
    }

    /**
     * Generate a formula based on the structure data and cut the structure data
     * into smaller pieces and save it in the structure sheet
     *
     * @param structureData The molecule structure in byte array
     * @return Return with a formula what expects the hash code of the structure
     * as parameter
     */
    private String getFormula(byte[] structureData, String format, String id, boolean showId) throws UnsupportedOperationException, IOException {
        String hash = computeMd5Hash(structureData);

        // Equal byte data gives the same MD5 key and is stored only once, with the format of its
        // first call. Later calls just return a formula pointing at that hash.
        if (!_hashes.contains(hash)) {
            String structure = computeStructureString(structureData);
            _hashes.add(hash);
            // Data rows are appended after the last row. With only the header present this is 0,
            // so the first structure goes into row 1.
            int lastRowNum = _structureSheet.getLastRowNum();
            // Create the hash in the first cell from the row
            int curCell = 0;
            Row row = _structureSheet.createRow(++lastRowNum);
            Cell cell = row.createCell(curCell);
            cell.setCellValue(hash);
            curCell++;

            // Add the number of cells what belongs to this molecule
            cell = row.createCell(curCell);
            // Ceiling division by 32757 (32767 minus the 10-character prefix). E.g. 70000 chars
            // gives (70000 + 32756) / 32757 = 3 cells.
            cell.setCellValue(String.valueOf((structure.length() + _splitStructureLimit - 1) / _splitStructureLimit));
            curCell++;

            // Add the format of the stored molecule
            cell = row.createCell(curCell);
            cell.setCellValue(format);
            curCell++;

            // Add the JChemExcel prefixed molecule parts into the binary cells
            int strCellNo = 0;
            // Each cell holds the prefix plus at most 32757 chars, so it never exceeds the
            // 32767-character cell limit.
            for (int i = 0; i < structure.length(); i += _splitStructureLimit) {
                cell = row.createCell(curCell);
                int pos = i + _splitStructureLimit;
                if (pos > structure.length()) {
                    pos = structure.length();
                }
                String part = structure.substring(i, pos);
                cell.setCellValue(_structurePrefix + part);
                curCell++;
                strCellNo++;
            }
            // Tracks the widest row so that finish writes enough StructureString header columns.
            if (strCellNo > _structureStringCount) {
                _structureStringCount = strCellNo;
            }
        }

        // With a non-empty id, the third formula argument is the literal true or false of !showId.
        // For example, showId true gives false. A null or empty id gives the plain formula.
        if (id != null && !id.equals("")) {
            return String.format(_idFormulaFormat, hash, id, !showId);
        }

        return String.format(_formulaFormat, hash);
    }

    /**
     * Add a molecule to a selected cell into a selected worksheet. This cell will point to the structure sheet where
     * the molecule parts are
     *
     * @param worksheetName The name of the target worksheet
     * @param columnIndex The columnIndex of the excel, not the POI value (!)
     * @param rowIndex The rowIndex of the excel, not the POI value (!)
     * @param molecule The created molecule
     * @param targetFormat
     * @return It returns with POI cell class for further modifications
     */
    public Cell addStructure(String worksheetName, int columnIndex, int rowIndex, Molecule molecule, String targetFormat) throws IOException, MolFormatException, ArgumentException {
        byte[] structure = MolExporter.exportToBinFormat(molecule, targetFormat);
        return addStructure(worksheetName, columnIndex, rowIndex, structure, targetFormat);
    }

    public Cell addStructure(String worksheetName, int columnIndex, int rowIndex, Molecule molecule, String targetFormat, String id, boolean showId) throws IOException, MolFormatException, ArgumentException {
        byte[] structure = MolExporter.exportToBinFormat(molecule, targetFormat);
        return addStructure(worksheetName, columnIndex, rowIndex, structure, targetFormat, id, showId);
    }

    public Cell addStructure(String worksheetName, int columnIndex, int rowIndex, String structure) throws MolFormatException, ArgumentException, UnsupportedEncodingException, IOException {
        // Here null is the id, not the format. The format is detected by importing the data.
        return addStructure(worksheetName, columnIndex, rowIndex, structure, null, false);
    }

    /**
     * Add a molecule to a selected cell into a selected worksheet. This cell will point to the structure sheet where
     * the molecule parts are.
     *
     * @param worksheetName The name of the target worksheet
     * @param columnIndex The columnIndex of the excel, not the POI value (!)
     * @param rowIndex The rowIndex of the excel, not the POI value (!)
     * @param structure The molecule in a string format
     * @return It returns with POI cell class for further modifications
     */
    public Cell addStructure(String worksheetName, int columnIndex, int rowIndex, String structure, String format) throws UnsupportedEncodingException, MolFormatException, ArgumentException, IOException, UnsupportedOperationException {
        return addStructure(worksheetName, columnIndex, rowIndex, structure, format, null, false);
    }

    public Cell addStructure(String worksheetName, int columnIndex, int rowIndex, String structure, String id, boolean showId) throws MolFormatException, ArgumentException, UnsupportedEncodingException, IOException {
        // Strings are hashed and stored as their UTF-8 bytes.
        byte[] structureData = structure.getBytes("utf8");
        return addStructure(worksheetName, columnIndex, rowIndex, structureData, id, showId);
    }

    public Cell addStructure(String worksheetName, int columnIndex, int rowIndex, String structure, String format, String id, boolean showId) throws UnsupportedEncodingException, MolFormatException, ArgumentException, IOException, UnsupportedOperationException {
        byte[] structureData = structure.getBytes("utf8");
        return addStructure(worksheetName, columnIndex, rowIndex, structureData, format, id, showId);
    }

    /**
     * Add a molecule to a selected cell into a selected worksheet. This cell will point to the structure sheet where
     * the molecule parts are.
     *
     * @param worksheetName The name of the target worksheet
     * @param columnIndex The columnIndex of the excel, not the POI value (!)
     * @param rowIndex The rowIndex of the excel, not the POI value (!)
     * @param structureData The molecule in a byte array
     */
    public Cell addStructure(String worksheetName, int columnIndex, int rowIndex, byte[] structureData) throws MolFormatException, ArgumentException, IOException, UnsupportedOperationException {
        // The format is taken from what MolImporter detects. Data whose format cannot be
        // determined is rejected before anything is written.
        Molecule m = MolImporter.importMol(structureData);
        if (m.getInputFormat() == null) {
            throw new ArgumentException("Molecule input format cannot be determined");
        }
        return addStructure(worksheetName, columnIndex, rowIndex, structureData, m.getInputFormat());
    }

    public Cell addStructure(String worksheetName, int columnIndex, int rowIndex, byte[] structureData, String id, boolean showId) throws MolFormatException, ArgumentException, IOException, UnsupportedOperationException {
        Molecule m = MolImporter.importMol(structureData);
        if (m.getInputFormat() == null) {
            throw new ArgumentException("Molecule input format cannot be determined");
        }
        return addStructure(worksheetName, columnIndex, rowIndex, structureData, m.getInputFormat(), id, showId);
    }

    /**
     * Add a molecule to a selected cell into a selected worksheet. This cell will point to the structure sheet where
     * the molecule parts are.
     *
     * @param worksheetName The name of the target worksheet
     * @param columnIndex The columnIndex of the excel, not the POI value (!)
     * @param rowIndex The rowIndex of the excel, not the POI value (!)
     * @param structureData The molecule in a byte array
     * @param format The format of exported structure
     * @return It returns with POI cell class for further modifications
     */
    public Cell addStructure(String worksheetName, int columnIndex, int rowIndex, byte[] structureData, String format) throws UnsupportedOperationException, IOException {
        return addStructure(worksheetName, columnIndex, rowIndex, structureData, format, null, false);
    }

    /**
     * Add a molecule to a selected cell into a selected worksheet. This cell will point to the structure sheet where
     * the molecule parts are.
     *
     * @param worksheetName The name of the target worksheet
     * @param columnIndex The columnIndex of the excel, not the POI value (!)
     * @param rowIndex The rowIndex of the excel, not the POI value (!)
     * @param structureData The molecule in a byte array
     * @param format The format of exported structure
     */
    public Cell addStructure(String worksheetName, int columnIndex, int rowIndex, byte[] structureData, String format, String id, boolean showId) throws UnsupportedOperationException, IOException {
        Sheet ws = getOrCreateWorksheet(worksheetName);
        // Each call makes the target sheet active, so the last sheet written to is the active one.
        _wb.setActiveSheet(_wb.getSheetIndex(ws.getSheetName()));
        // The formula is built before the target cell is created, so the structure sheet row
        // already exists when the formula refers to its hash.
        String formula = getFormula(structureData, format, id, showId);
        // Converts the 1-based Excel indices to 0-based POI ones, e.g. column 1, row 1 is POI (0,
        // 0), cell A1. Values below 1 give negative POI indices.
        Row row = ws.getRow(rowIndex - 1);
        if (row == null) {
            row = ws.createRow(rowIndex - 1);
        }
        // createCell replaces any cell already at that position, so its previous content is lost.
        Cell cell = row.createCell(columnIndex - 1);
        cell.setCellFormula(formula);
        return cell;
    }

    /**
     * Finish the actual sheets writings and create the structure sheet
     */
    public void finish() throws IOException {
        // A second call returns at once because _wb is cleared at the end. This keeps finalize
        // from writing twice.
        if (null == _wb) {
            return;
        }

        // The header is written last because the number of StructureString columns is known only
        // after all structures were added.
        PrepareStructureSheet(_structureSheetRowHeader, _structureSheet, _structureStringCount);
        // Hides the structure data
        _wb.setSheetHidden(_wb.getSheetIndex(_structureSheet.getSheetName()), true);
        // select sheet for initial view (afterwards). Selects the first visible sheet.
        _wb.setSelectedTab(_wb.getFirstVisibleTab());
        // ensures formula evaluation on open
        _wb.setForceFormulaRecalculation(true);

        // The stream is closed even if writing fails. With no stream, the workbook is prepared but
        // not written.
        if (null != _out) {
            try {
                _wb.write(_out);
            } finally {
                _out.close();
            }
        }
        _wb = null;
        _out = null;
    }

    @Override
    @SuppressWarnings("FinalizeDeclaration")
    public void finalize() throws Throwable {
        // Writes out a workbook that was never finished when the object is collected.
        finish();
        super.finalize();
    }

    /**
     * Creates the header of the stucture sheet in the given row
     *
     * @param row The header row of the structure sheet
     * @param structureSheet The structure data maintainer worksheet
     * @param structureStringCount The number of structure string columns
     */
    private void PrepareStructureSheet(Row row, Sheet structureSheet, int structureStringCount) {
        // Logs before throwing, so the failure is recorded even if the caller swallows the
        // exception.
        if (structureSheet == null) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "Structure sheet does not exists.");
            throw new NullPointerException("Structure sheet does not exists.");
        }
        int curCell = 0;
        Cell cell = row.createCell(curCell);
        cell.setCellValue(StructureSheetColumns.Hash);
        curCell++;
        cell = row.createCell(curCell);
        cell.setCellValue(StructureSheetColumns.StructureStringLength);
        curCell++;
        cell = row.createCell(curCell);
        cell.setCellValue(StructureSheetColumns.StructureStringFormat);
        curCell++;
        // _structureStringCount starts at 1, so the header always has at least one StructureString
        // column, even with no structures.
        for (int i = 0; i < structureStringCount; i++) {
            cell = row.createCell(curCell);
            cell.setCellValue(StructureSheetColumns.StructureString);
            curCell++;
        }
    }

    /**
     * Creates the structure string what contains the molecule structure and ,
     * what is base64 coded and gzipped
     *
     * @param structureData The molecule structure as a byte array
     * @return The converted molecule as a versatile string (base64, gzipped)
     */
    private String computeStructureString(byte[] structureData) throws IOException {
        if (null == structureData) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "Structure is not available.");
            throw new NullPointerException("Structure is not available.");
        }
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();

        // A 4-byte little-endian uncompressed length goes before the gzip data, e.g. 300 bytes
        // gives 2C 01 00 00. decodeDecompressString reads it back.
        byte[] len = new byte[4];
        len[0] = (byte) (structureData.length & 0xff);
        len[1] = (byte) ((structureData.length >> 8) & 0xff);
        len[2] = (byte) ((structureData.length >> 16) & 0xff);
        len[3] = (byte) (structureData.length >> 24);

        bStream.write(len);

        GZIPOutputStream zipStream = new GZIPOutputStream(bStream);
        zipStream.write(structureData);
        // Closing writes the gzip trailer, which must happen before toByteArray or the data is
        // truncated.
        zipStream.close();
        byte[] outArray = bStream.toByteArray();
        bStream.close();

        return new String(Base64.encode(outArray));
    }

    /**
     * Generates a hashcode of the molecule from the molecule content
     *
     * @param structure The molecule structure as a byte array
     * @return The generated hash code of the molecule
     */
    private String computeMd5Hash(byte[] structure) throws UnsupportedOperationException {
        MessageDigest algorithm;
        try {
            algorithm = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            throw new UnsupportedOperationException("Cannot get instance of MD5 creator.", ex);
        }
        algorithm.reset();
        algorithm.update(structure);
        byte messageDigest[] = algorithm.digest();

        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < messageDigest.length; i++) {
            // Uppercase hex, two chars per byte, so the 16-byte digest becomes a 32-character key.
            // It is used in the structure sheet and in the formulas.
            hexString.append(String.format("%02X", messageDigest[i]));
        }
        return hexString.toString();
    }
}
