/*
 * Turns a Molecule into text or bytes. formatName lowercases the format string, drops any options
 * after ':' and maps aliases such as smi, sd, jpg, bmp and tif. exportToFormat then picks a writer
 * by that name, returning null for unknown names. exportToBinFormat sends image types to
 * MolImageRenderer with the text after the colon and encodes every other format as UTF-8. Molfile,
 * SDF and MRV output first pass through withCoordinates, which lays out a clone whenever any atom
 * lacks 2D coordinates.
 */
package beldetia.formats;

import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

/**
 * Stand-in for the toolkit's MolExporter: writes MRV (a small MRV writer of
 * its own), MDL molfile and SDF (CDK's MDLV2000Writer) and SMILES (CDK's
 * SmilesGenerator); renders images through {@link MolImageRenderer}.
 */
public final class MolExporter {

    private MolExporter() {
    }

    /**
     * Writes a molecule in a chemical text format.
     *
     * @param molecule the molecule
     * @param format "mrv", "mol", "sdf" or "smiles" (case-insensitive;
     *            options after ':' are ignored)
     * @return the text, or null if the format is not supported
     * @throws MolFormatException if writing fails, or for "name" (no name
     *             generator is available)
     */
    public static String exportToFormat(Molecule molecule, String format) throws MolFormatException {
        String name = formatName(format);
        if (name.equals("name")) {
            throw new MolFormatException("Cannot export to \"name\": no structure-to-name generator is available.");
        }
        try {
            switch (name) {
                case "mrv":
                    return toMrv(molecule);
                case "mol":
                    return toMolfile(molecule.getAtomContainer());
                case "sdf":
                    return toSdf(molecule);
                case "smiles":
                    return new SmilesGenerator(SmiFlavor.Isomeric).create(molecule.getAtomContainer());
                default:
                    return null;
            }
        } catch (MolFormatException ex) {
            throw ex;
        } catch (CDKException | IOException ex) {
            throw new MolFormatException("Cannot export to " + name + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Writes a molecule as bytes: a chemical format (UTF-8 text) or an image
     * (png, jpeg, msbmp, tiff, svg, emf) with the options after ':', e.g.
     * "png:w200,h150,marginSize7.0" or "emf:scale0.5".
     *
     * @param molecule the molecule
     * @param format the format or image settings string
     * @return the bytes
     * @throws MolFormatException if the format is unknown, an option value is
     *             malformed or writing fails
     */
    public static byte[] exportToBinFormat(Molecule molecule, String format) throws MolFormatException {
        String name = formatName(format);
        if (MolImageRenderer.isImageType(name)) {
            int colon = format.indexOf(':');
            return MolImageRenderer.render(molecule, name, colon < 0 ? "" : format.substring(colon + 1));
        }
        String text = exportToFormat(molecule, name);
        if (text == null) {
            throw new MolFormatException("Unsupported export format: " + format);
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static String formatName(String format) {
        String name = format == null ? "" : format.trim().toLowerCase(Locale.ROOT);
        int colon = name.indexOf(':');
        if (colon >= 0) {
            name = name.substring(0, colon).trim();
        }
        switch (name) {
            case "smi":
                return "smiles";
            case "sd":
                return "sdf";
            case "jpg":
                return "jpeg";
            case "bmp":
                return "msbmp";
            case "tif":
                return "tiff";
            default:
                return name;
        }
    }

    /**
     * Returns the container itself if every atom has 2D coordinates, otherwise
     * a copy laid out by the structure diagram generator.
     */
    static IAtomContainer withCoordinates(IAtomContainer container) throws MolFormatException {
        for (IAtom atom : container.atoms()) {
            if (atom.getPoint2d() == null) {
                try {
                    IAtomContainer copy = container.clone();
                    new StructureDiagramGenerator().generateCoordinates(copy);
                    return copy;
                } catch (CloneNotSupportedException | CDKException ex) {
                    throw new MolFormatException("2D layout failed: " + ex.getMessage(), ex);
                }
            }
        }
        return container;
    }

    private static String toMolfile(IAtomContainer container) throws CDKException, IOException {
        StringWriter text = new StringWriter();
        try (MDLV2000Writer writer = new MDLV2000Writer(text)) {
            writer.write(withCoordinates(container));
        }
        return text.toString();
    }

    private static String toSdf(Molecule molecule) throws CDKException, IOException {
        StringBuilder text = new StringBuilder(toMolfile(molecule.getAtomContainer()));
        MPropertyContainer properties = molecule.properties();
        for (String key : properties.getKeys()) {
            text.append("> <").append(key).append(">\n").append(properties.get(key)).append("\n\n");
        }
        return text.append("$$$$\n").toString();
    }

    private static String toMrv(Molecule molecule) throws MolFormatException {
        IAtomContainer container = withCoordinates(molecule.getAtomContainer());
        StringBuilder text = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<cml><MDocument><MChemicalStruct><molecule molID=\"m1\"");
        if (container.getTitle() != null && !container.getTitle().isEmpty()) {
            text.append(" title=\"").append(escape(container.getTitle())).append('"');
        }
        text.append('>');
        MPropertyContainer properties = molecule.properties();
        if (properties.size() > 0) {
            text.append("<propertyList>");
            for (String key : properties.getKeys()) {
                text.append("<property dictRef=\"").append(escape(key)).append("\" title=\"").append(escape(key))
                        .append("\"><scalar>").append(escape(properties.get(key).toString())).append("</scalar></property>");
            }
            text.append("</propertyList>");
        }
        if (container.getAtomCount() > 0) {
            text.append("<atomArray>");
            for (IAtom atom : container.atoms()) {
                String symbol = atom instanceof IPseudoAtom ? ((IPseudoAtom) atom).getLabel() : atom.getSymbol();
                text.append("<atom id=\"a").append(container.indexOf(atom) + 1).append("\" elementType=\"")
                        .append(escape(symbol)).append('"');
                if (atom.getFormalCharge() != null && atom.getFormalCharge() != 0) {
                    text.append(" formalCharge=\"").append(atom.getFormalCharge()).append('"');
                }
                if (atom.getMassNumber() != null && atom.getMassNumber() > 0) {
                    text.append(" isotope=\"").append(atom.getMassNumber()).append('"');
                }
                text.append(String.format(Locale.ROOT, " x2=\"%.4f\" y2=\"%.4f\"/>", atom.getPoint2d().x, atom.getPoint2d().y));
            }
            text.append("</atomArray>");
        }
        if (container.getBondCount() > 0) {
            text.append("<bondArray>");
            for (IBond bond : container.bonds()) {
                text.append("<bond atomRefs2=\"a").append(container.indexOf(bond.getBegin()) + 1)
                        .append(" a").append(container.indexOf(bond.getEnd()) + 1)
                        .append("\" order=\"").append(bondOrder(bond)).append('"');
                if (bond.getDisplay() == IBond.Display.WedgeBegin || bond.getDisplay() == IBond.Display.WedgedHashBegin) {
                    text.append("><bondStereo>").append(bond.getDisplay() == IBond.Display.WedgeBegin ? 'W' : 'H')
                            .append("</bondStereo></bond>");
                } else {
                    text.append("/>");
                }
            }
            text.append("</bondArray>");
        }
        return text.append("</molecule></MChemicalStruct></MDocument></cml>\n").toString();
    }

    private static String bondOrder(IBond bond) {
        if (bond.getOrder() == null || bond.getOrder() == IBond.Order.UNSET) {
            return bond.isAromatic() ? "A" : "1";
        }
        return String.valueOf(bond.getOrder().numeric());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
