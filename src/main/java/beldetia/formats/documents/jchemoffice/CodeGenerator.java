package beldetia.formats.documents.jchemoffice;

import com.beldetia.version.VersionInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.UUID;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * To display a structure in an office file we save its rendering settings or
 * image generation method, molecule and original molecule format, a version and
 * structure GUID into the document. This structure GUID is used to make difference
 * between different structures as same structure can be saved into the document
 * via different settings.
 *
 */
public class CodeGenerator implements ICodeGenerator {

    /**
     * Converts the incoming {@link IMoleculeData} and {@link ISettings} into a {@link String}
     *
     * @param molecule The incoming {@link IMoleculeData}
     * @param settings The incoming {@link ISettings}
     * @return the generated {@link String}
     */
    public static String generateCode(IMoleculeData molecule, ISettings settings) throws IOException {
        // Beginning of the code
        UUID uuid = UUID.randomUUID();
        // A new id is drawn on every call, so saving the same structure twice, even with identical
        // settings, yields two different ids.
        String randomUUIDString = uuid.toString();

        // the code holds the prefix with a random id, the chemical format
        // and the compressed, encoded molecule structure

        byte[] compressed = compressByteArray(molecule.getStructure());
        // The MIME encoder breaks its output into lines, and getMolStringFromCode decodes with the
        // matching MIME decoder, which skips those line breaks.
        final byte[] encodedStructure = Base64.getMimeEncoder().encode(compressed);
        // Produces "BeldeTia{<uuid>} <format>|<base64>", for example "BeldeTia{1b2c...}
        // mol|eJzL...". Every later part starts with " BeldeTia{", which is the boundary splitCode
        // cuts on.
        String code = String.format("%s{%s} %s%s%s",
                CXN_PREFIX,
                randomUUIDString,
                molecule.getFormat(),
                SEPARATOR,
                new String(encodedStructure));
        // Image generation setting
        code += generatetImageSettingsCode(settings);
        // The version part always goes last, after the optional RS part.
        code += generateVersionCode();
        return code;
    }

    /**
     *  constructor
     *
     * @param code incoming string to be parsed
     * @throws Exception if parsing fails
     */
    CodeGenerator(String code) throws Exception {
        // A full code splits into [0] "BeldeTia{<uuid>", [1] "<format>|<data>", [2] "{<uuid>", [3]
        // "RS|<settings>", [4] "{<uuid>", [5] "Version|<version>".
        String[] splittedCodes = splitCode(code);
        if (splittedCodes != null) {
            // If the first item lacks the prefix, this returns with every field null and
            // isBeldeTiaCode() false.
            if (!extractMoleculeInformation(splittedCodes)) {
                return;
            }
            // A code with only the id and molecule items has no settings part, so _rsSettings and
            // _version stay null.
            if (isNewStyleCodeStorage(splittedCodes)) {
                _rsSettings = getRSSettingsFromCode(splittedCodes[3]);
                if (splittedCodes.length > 5) {
                    _version = getVersionFromCode(splittedCodes[5]);
                }
            }
        }
    }

    private String[] splitCode(String code) {

        // The leading space in the delimiter keeps the prefix on the first part, which has no
        // space before it. Later parts lose it, for example "{<uuid>} RS|s".
        String[] splittedCodes = code.split(" " + CXN_PREFIX);
        ArrayList<String> result = new ArrayList<String>();
        for (String codePart : splittedCodes) {
            // Splitting on "} " removes the closing brace of each id, and getIdFromCode puts it
            // back.
            String[] tokens = codePart.split("} ");
            for (String item : tokens) {
                result.add(item);
            }
        }
        return result.toArray(new String[result.size()]);
    }
    protected static final String CXN_PREFIX = "BeldeTia";
    private static final String SEPARATOR = "|";
    private static final String SPACE = " ";

    /**
     * Gets {@link Boolean}. True if the code is parsed successfully.
     */
    @Override
    public boolean isBeldeTiaCode() {
        return this._isBeldeTiaCode;
    }
    /**
     * Gets the id BeldeTia uses to identify the images.
     * The images can belong to the same molecule structure but they may have different rendering styles.
     */
    public String getId() {
        return _id;
    }
    /**
     * Gets the molecule code item as stored in the document.
     */
    public String getMolCode() {
        return _molCode;
    }
    /**
     * Gets the molecule structure's chemical format.
     */
    public String getMolFormat() {
        return _molFormat;
    }
    /**
     * Gets the molecule structure.
     */
    public String getMolString() {
        return _molString;
    }

    /**
     * Gets the molecule image rendering settings.
     */
    @Override
    public String getRendeingSettings() throws Exception {
        return _rsSettings;
    }

    /**
     * Gets the information about the JChemOffice library version.
     */
    public String getVersion() throws Exception {
        return _version;
    }

    public MoleculeData toMoleculeData() {
        return new MoleculeData(getMolString(), getMolFormat());
    }

    private static boolean isNewStyleCodeStorage(String[] officeCode) {
        // More than the id and the molecule items means settings parts follow.
        return officeCode.length > 2;
    }
    private boolean _isBeldeTiaCode = false;
    private String _id;
    private String _molCode;
    private String _molFormat;
    private String _molString;

    private String _rsSettings;
    private String _version;

    /**
     * A null id comes from an empty first item, which is rejected like a wrong prefix.
     */
    private boolean checkValidity(String id) {
        if (id == null) {
            return false;
        }
        return id.startsWith(CXN_PREFIX);
    }

    private boolean extractMoleculeInformation(String[] officeCode) throws Exception {
        // ID should be the first code item
        _id = getIdFromCode(officeCode[0]);
        if (!checkValidity(_id)) {
            return false;
        }

        _isBeldeTiaCode = true;

        // molecule should be the second code item
        _molCode = getMolCodeFromCode(officeCode[1]);
        // The format and the structure are both read from the same "<format>|<data>" item, split
        // at the first '|'.
        _molFormat = getMolFormatFromCode(officeCode[1]);
        _molString = getMolStringFromCode(officeCode[1]);
        return true;
    }

    /**
     * Any other generation method writes no RS part at all.
     */
    private static String generatetImageSettingsCode(ISettings settings) {
        if (settings.getImageGenerationMethod() == ImageGenerationType.FormattingString) { // Rendering settings its string
            return buildAdditionalSettingString("RS", settings.getImageSettings());

        } else if (settings.getImageGenerationMethod() == ImageGenerationType.ImageWriter) {
            return buildAdditionalSettingString("RS", settings.getImageWriter().toString());
        }
        return "";
    }

    private static String generateVersionCode() {
        return buildAdditionalSettingString("Version", VersionInfo.getVersion());
    }

    /**
     * A null or empty value adds nothing, so no part exists with an empty body.
     */
    private static String buildAdditionalSettingString(String prefix, String settings) {
        if (settings != null && settings.length() > 0) {
            UUID uuid = UUID.randomUUID();
            String randomUUIDString = uuid.toString();
            return String.format(" %s{%s} %s%s%s",
                    CXN_PREFIX,
                    randomUUIDString,
                    prefix,
                    SEPARATOR,
                    settings);
        } else {
            return "";
        }
    }

    private static String getIdFromCode(String code) {
        if (StringUtil.isNullOrEmpty(code)) {
            return null;
        }
        // Restores the brace removed by splitCode, so "BeldeTia{abc" becomes "BeldeTia{abc}".
        return code.trim() + "}";
    }

    private static String getMolCodeFromCode(String code) {
        if (StringUtil.isNullOrEmpty(code)) {
            return null;
        }
        return code.trim();
    }

    private static String getMolFormatFromCode(String code) {
        if (StringUtil.isNullOrEmpty(code)) {
            return null;
        }
        try {
            // Without a separator, indexOf returns -1, substring throws, and the format is
            // reported as null.
            return code.substring(0, code.indexOf(SEPARATOR)).trim();
        } catch (Exception ex) {
            return null;
        }
    }

    private static String getMolStringFromCode(String code) throws Exception {
        if (StringUtil.isNullOrEmpty(code)) {
            return null;
        }

        // Without a separator, indexOf + 1 is 0, so the whole item is decoded.
        String compressedCodedString = code.substring(code.indexOf(SEPARATOR) + 1).trim();
        final byte[] decodedCompressedArray = Base64.getMimeDecoder().decode(compressedCodedString);
        // A body that decodes to no bytes gives a null structure instead of attempting to inflate.
        if (decodedCompressedArray.length == 0) {
            return null;
        }

        return new String(decompressByteArray(decodedCompressedArray));
    }

    protected static String getRSSettingsFromCode(String code) throws Exception {
        if (StringUtil.isNullOrEmpty(code)) {
            return null;
        }
        // Keeps only the text after the first '|': "RS|abc" gives "abc". With no '|', the whole
        // trimmed item is returned.
        return code.substring(code.indexOf(SEPARATOR) + 1).trim();
    }

    private static String getVersionFromCode(String code) throws Exception {
        if (StringUtil.isNullOrEmpty(code)) {
            return null;
        }
        return code.substring(code.indexOf(SEPARATOR) + 1).trim();
    }

    /**
     * Compresses a string to a byte array.
     */
    private static byte[] compressByteArray(String data) {
        //compress
        Deflater compressor = new Deflater();
        compressor.setLevel(Deflater.DEFAULT_COMPRESSION);

        // The encoding uses the platform default charset, and decoding back with new String does
        // the same, so both sides must run with the same default.
        byte[] input = data.getBytes();
        compressor.setInput(input);
        compressor.finish();

        // The input length is only a starting capacity, since deflated output is usually smaller.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);

        try {
            byte[] buf = new byte[1024];
            // finish() was called first, so deflate keeps emitting until the stream end is
            // written, and finished() becomes true.
            while (!compressor.finished()) {
                int count = compressor.deflate(buf);
                bos.write(buf, 0, count);
            }
        } finally {
            try {
                bos.close();
            } catch (IOException ex) {
                // closing an in-memory stream can be ignored
            }
        }

        return bos.toByteArray();
    }

    /**
     * Decompress
     *
     * @param data
     * @return decompressed data
     * @throws DataFormatException
     */
    private static byte[] decompressByteArray(byte[] data)
            throws DataFormatException {
        // Decompress the bytes
        Inflater decompressor = new Inflater();
        decompressor.setInput(data, 0, data.length);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();//do not need to pass the size in ctor

        try {
            // Decompress the data
            byte[] tmp = new byte[4 * 1024];
            boolean hasToContinue = true;
            // The zero-size check stops the loop when inflate needs more input or a dictionary.
            // This happens with truncated data, which would otherwise loop forever.
            while (!decompressor.finished() && hasToContinue) {
                int size = decompressor.inflate(tmp);
                baos.write(tmp, 0, size);
                hasToContinue = size > 0;
            }
        } finally {
            try {
                baos.close();
            } catch (IOException ex) {
                // closing an in-memory stream can be ignored
            }
        }
        return baos.toByteArray();
    }
}
