package beldetia.formats;

import beldetia.struc.Molecule;
import beldetia.util.iterator.MoleculeIterator;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.io.ISimpleChemObjectReader;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.io.MDLV3000Reader;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;
import org.w3c.dom.Element;

/**
 * Stand-in for the toolkit's MolImporter: reads MRV ({@link MrvReader}), MDL
 * molfiles and SDF (CDK's MDL readers; SDF data fields become properties in
 * file order) and SMILES (CDK's SmilesParser; the text after a space is the
 * name). The format is detected from the text when none is given. Binary
 * ChemDraw (CDX) and ISIS sketch (SKC) data are refused: no reader is available.
 */
public class MolImporter {

    private static final Pattern MOL_END = Pattern.compile("(?m)^M  END");
    private static final Pattern SDF_MARK = Pattern.compile("(?m)^(\\$\\$\\$\\$|>.*<.+>)");

    /** One record that is read when asked for. */
    private interface Record {
        Molecule read() throws MolFormatException;
    }

    private final InputStream _stream;
    private final List<Record> _records;

    /**
     * Reads a stream with one or more records (SDF, MRV, SMILES lines, molfile).
     *
     * @param stream the stream (empty: no records); closed by {@link #close()}
     * @throws MolFormatException if the format is not recognised or not supported
     * @throws IOException if the stream cannot be read
     */
    public MolImporter(InputStream stream) throws IOException {
        _stream = stream;
        String text = toText(stream.readAllBytes());
        _records = text.trim().isEmpty() ? new ArrayList<>() : records(text, detect(text));
    }

    /**
     * Returns an iterator over the records; each is parsed when reached.
     *
     * @return the iterator
     */
    public MoleculeIterator getMoleculeIterator() {
        return new MoleculeIterator() {
            private int _next = 0;

            @Override
            public boolean hasNext() {
                return _next < _records.size();
            }

            @Override
            public Molecule next() throws MolFormatException {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return _records.get(_next++).read();
            }
        };
    }

    /**
     * Closes the stream.
     *
     * @throws IOException if closing fails
     */
    public void close() throws IOException {
        _stream.close();
    }

    /**
     * Reads the first molecule of a text, detecting its format.
     *
     * @param text MRV, molfile, SDF or SMILES text
     * @return the molecule
     * @throws MolFormatException if the text cannot be read
     */
    public static Molecule importMol(String text) throws MolFormatException {
        return first(records(text, detect(text)));
    }

    /**
     * Reads the first molecule of a text in a given format.
     *
     * @param text the text
     * @param format "mrv", "mol", "sdf" or "smiles" (case-insensitive)
     * @return the molecule
     * @throws MolFormatException if the format is not supported or the text cannot be read
     */
    public static Molecule importMol(String text, String format) throws MolFormatException {
        String name = MolExporter.formatName(format);
        switch (name) {
            case "mrv":
            case "cml":
                return first(records(text, "mrv"));
            case "mol":
            case "mdl":
            case "sdf":
            case "smiles":
                return first(records(text, name.equals("mdl") ? "mol" : name));
            default:
                // Any format name other than those above is refused here, while the toolkit's own
                // importer reads many more formats.
                throw unsupported(name);
        }
    }

    /**
     * Reads the first molecule of bytes (UTF-8 text), detecting the format.
     *
     * @param data the bytes
     * @return the molecule
     * @throws MolFormatException if the data cannot be read, e.g. CDX or SKC
     */
    public static Molecule importMol(byte[] data) throws MolFormatException {
        return importMol(toText(data));
    }

    private static Molecule first(List<Record> records) throws MolFormatException {
        if (records.isEmpty()) {
            throw new MolFormatException("No molecule found.");
        }
        return records.get(0).read();
    }

    private static String toText(byte[] data) throws MolFormatException {
        String text = new String(data, StandardCharsets.UTF_8);
        if (text.startsWith("VjCD")) {
            throw unsupported("cdx");
        }
        if (data.length >= 4 && data[0] == 1 && data[1] == 3 && data[2] == 0 && data[3] == 4) {
            throw unsupported("skc");
        }
        return text.startsWith("\uFEFF") ? text.substring(1) : text;
    }

    private static MolFormatException unsupported(String format) {
        if (format.equals("skc") || format.equals("cdx")) {
            return new MolFormatException("Cannot import " + format.toUpperCase()
                    + " (binary " + (format.equals("cdx") ? "ChemDraw" : "ISIS/Draw sketch") + " data): no reader for this format is available.");
        }
        return new MolFormatException("Unsupported import format: " + format);
    }

    private static String detect(String text) throws MolFormatException {
        String trimmed = text.trim();
        if (trimmed.indexOf('\0') >= 0) {
            throw new MolFormatException("Cannot recognise the molecule format of binary data.");
        }
        if (trimmed.startsWith("<") || trimmed.contains("<cml") || trimmed.contains("<MDocument")) {
            return "mrv";
        }
        if (MOL_END.matcher(text).find()) {
            return SDF_MARK.matcher(text).find() ? "sdf" : "mol";
        }
        if (trimmed.isEmpty()) {
            throw new MolFormatException("Cannot recognise the molecule format of empty text.");
        }
        return "smiles";
    }

    private static List<Record> records(String text, String format) throws MolFormatException {
        List<Record> records = new ArrayList<>();
        if (format.equals("mrv")) {
            int start = text.indexOf("<?xml") >= 0 ? text.indexOf("<?xml") : text.indexOf('<');
            int end = text.lastIndexOf('>');
            List<Element> elements = MrvReader.moleculeElements(start < 0 ? text : text.substring(start, end + 1));
            for (Element element : elements) {
                records.add(() -> MrvReader.read(element));
            }
        } else if (format.equals("smiles")) {
            for (String line : text.split("\\r?\\n")) {
                if (!line.trim().isEmpty()) {
                    records.add(() -> readSmiles(line.trim()));
                }
            }
        } else {
            StringBuilder record = new StringBuilder();
            for (String line : (text + "\n$$$$").split("\\r?\\n")) {
                if (line.trim().equals("$$$$")) {
                    String block = record.toString();
                    if (!block.trim().isEmpty()) {
                        records.add(() -> readMdl(block, format));
                    }
                    record.setLength(0);
                } else {
                    record.append(line).append('\n');
                }
            }
        }
        return records;
    }

    private static Molecule readSmiles(String line) throws MolFormatException {
        try {
            IAtomContainer container = new SmilesParser(SilentChemObjectBuilder.getInstance()).parseSmiles(line);
            return new Molecule(container, "smiles");
        } catch (CDKException ex) {
            throw new MolFormatException("Cannot read SMILES \"" + line + "\": " + ex.getMessage(), ex);
        }
    }

    /** Reads a molfile or an SDF record: the molblock up to "M  END", then the data fields. */
    private static Molecule readMdl(String record, String format) throws MolFormatException {
        String[] lines = record.split("\n", -1);
        int end = 0;
        while (end < lines.length && !lines[end].startsWith("M  END")) {
            end++;
        }
        StringBuilder block = new StringBuilder();
        for (int i = 0; i <= end && i < lines.length; i++) {
            block.append(lines[i]).append('\n');
        }
        Molecule molecule;
        try (ISimpleChemObjectReader reader = block.indexOf("V3000") >= 0
                ? new MDLV3000Reader(new StringReader(block.toString()))
                : new MDLV2000Reader(new StringReader(block.toString()))) {
            IAtomContainer container = reader.read(SilentChemObjectBuilder.getInstance().newAtomContainer());
            molecule = new Molecule(container, format);
        } catch (CDKException | IOException | RuntimeException ex) {
            throw new MolFormatException("Cannot read " + format + ": " + ex.getMessage(), ex);
        }
        for (int i = end + 1; i < lines.length; i++) {
            int open = lines[i].indexOf('<');
            int close = lines[i].indexOf('>', open + 1);
            if (lines[i].startsWith(">") && open > 0 && close > open) {
                String key = lines[i].substring(open + 1, close);
                StringBuilder value = new StringBuilder();
                for (i++; i < lines.length && !lines[i].trim().isEmpty(); i++) {
                    value.append(value.length() > 0 ? "\n" : "").append(lines[i]);
                }
                molecule.setProperty(key, value.toString());
            }
        }
        return molecule;
    }
}
