/*
 * Turns MRV or CML text into Molecule objects: moleculeElements parses the text to a DOM, with
 * external DTD loading and entity expansion turned off, and gathers molecule elements depth-first,
 * not descending into a molecule once found; read then converts one such element. Tags are matched
 * by the part after any namespace prefix. Atoms come either from atom children or, when an
 * atomArray has none, from parallel whitespace-separated attribute lists read by position. Bonds
 * find their ends through the atomsById map filled from atom ids, so an atomRefs2 naming an
 * unknown id throws MolFormatException. Once bonds are added, each non-pseudo atom gets implicit
 * hydrogens from the lowest table valence not below its bond count, looked up by atomic number
 * minus charge (N+ with four single bonds uses carbon's 4, giving 0), and kekulization runs after
 * that. Property titles, or dictRef when a title is empty, become the Molecule's property keys.
 */
package beldetia.formats;

import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.config.Elements;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Part of the stand-in toolkit: reads Marvin MRV (and plain CML) documents into
 * CDK atom containers. It reads the XML itself because CDK's CMLReader skips
 * everything in Marvin's XML namespace. Implicit hydrogens follow the usual
 * default valences (as in MDL molfiles); aromatic bonds are kekulized.
 */
final class MrvReader {

    private static final IChemObjectBuilder BUILDER = SilentChemObjectBuilder.getInstance();
    /** Default valences by atomic number; a charged atom takes those of its isoelectronic neighbour. */
    private static final Map<Integer, int[]> VALENCES = new HashMap<>();

    static {
        int[][] table = {{1, 1}, {5, 3}, {6, 4}, {7, 3, 5}, {8, 2}, {9, 1}, {14, 4}, {15, 3, 5}, {16, 2, 4, 6},
            {17, 1, 3, 5, 7}, {33, 3, 5}, {34, 2, 4, 6}, {35, 1, 3, 5, 7}, {53, 1, 3, 5, 7}};
        for (int[] row : table) {
            VALENCES.put(row[0], Arrays.copyOfRange(row, 1, row.length));
        }
    }

    private MrvReader() {
    }

    /** Returns the top-level molecule elements of an MRV or CML document, in document order. */
    static List<Element> moleculeElements(String text) throws MolFormatException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            factory.setExpandEntityReferences(false);
            Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
            List<Element> molecules = new ArrayList<>();
            collect(root, molecules);
            return molecules;
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            throw new MolFormatException("Cannot read MRV: " + ex.getMessage(), ex);
        }
    }

    private static void collect(Element element, List<Element> molecules) {
        if (name(element).equals("molecule")) {
            molecules.add(element);
            return;
        }
        for (Element child : children(element, null)) {
            collect(child, molecules);
        }
    }

    /** Reads one molecule element: atoms, bonds, title and property list. */
    static Molecule read(Element element) throws MolFormatException {
        IAtomContainer container = BUILDER.newAtomContainer();
        if (!element.getAttribute("title").isEmpty()) {
            container.setTitle(element.getAttribute("title"));
        }
        Map<String, IAtom> atomsById = new HashMap<>();
        for (Element atomArray : children(element, "atomArray")) {
            List<Element> atoms = children(atomArray, "atom");
            int count = atoms.isEmpty() ? split(atomArray.getAttribute("atomID")).length : atoms.size();
            for (int i = 0; i < count; i++) {
                Element source = atoms.isEmpty() ? atomArray : atoms.get(i);
                int index = atoms.isEmpty() ? i : -1;
                IAtom atom = newAtom(value(source, "elementType", index));
                String x2 = value(source, "x2", index);
                String y2 = value(source, "y2", index);
                if (!x2.isEmpty() && !y2.isEmpty()) {
                    atom.setPoint2d(new Point2d(number(x2), number(y2)));
                }
                String z3 = value(source, "z3", index);
                if (!z3.isEmpty()) {
                    atom.setPoint3d(new Point3d(number(value(source, "x3", index)), number(value(source, "y3", index)), number(z3)));
                }
                String charge = value(source, "formalCharge", index);
                atom.setFormalCharge(charge.isEmpty() ? 0 : (int) number(charge));
                String isotope = value(source, "isotope", index);
                if (!isotope.isEmpty() && number(isotope) > 0) {
                    atom.setMassNumber((int) number(isotope));
                }
                container.addAtom(atom);
                atomsById.put(value(source, atoms.isEmpty() ? "atomID" : "id", index), container.getAtom(container.getAtomCount() - 1));
            }
        }
        for (Element bondArray : children(element, "bondArray")) {
            for (Element bondElement : children(bondArray, "bond")) {
                String[] refs = split(bondElement.getAttribute("atomRefs2"));
                if (refs.length != 2 || !atomsById.containsKey(refs[0]) || !atomsById.containsKey(refs[1])) {
                    throw new MolFormatException("Cannot read MRV: bad atomRefs2 \"" + bondElement.getAttribute("atomRefs2") + "\"");
                }
                IBond bond = BUILDER.newInstance(IBond.class, atomsById.get(refs[0]), atomsById.get(refs[1]));
                setOrder(bond, bondElement.getAttribute("order"));
                for (Element stereo : children(bondElement, "bondStereo")) {
                    String wedge = stereo.getTextContent().trim();
                    bond.setDisplay(wedge.equals("W") ? IBond.Display.WedgeBegin : wedge.equals("H") ? IBond.Display.WedgedHashBegin : IBond.Display.Solid);
                }
                container.addBond(bond);
            }
        }
        assignImplicitHydrogens(container);
        try {
            Kekulization.kekulize(container);
        } catch (CDKException ex) {
            // aromatic bonds without a Kekulé form stay aromatic
        }
        Molecule molecule = new Molecule(container, "mrv");
        for (Element list : children(element, "propertyList")) {
            for (Element property : children(list, "property")) {
                String key = property.getAttribute("title").isEmpty() ? property.getAttribute("dictRef") : property.getAttribute("title");
                List<Element> scalars = children(property, "scalar");
                molecule.setProperty(key, (scalars.isEmpty() ? property : scalars.get(0)).getTextContent());
            }
        }
        return molecule;
    }

    private static IAtom newAtom(String symbol) {
        Elements element = Elements.ofString(symbol);
        if (element == Elements.Unknown) {
            return BUILDER.newInstance(IPseudoAtom.class, symbol.isEmpty() ? "*" : symbol);
        }
        IAtom atom = BUILDER.newInstance(IAtom.class, element.symbol());
        atom.setAtomicNumber(element.number());
        return atom;
    }

    private static void setOrder(IBond bond, String order) {
        switch (order.trim().toUpperCase()) {
            case "2":
            case "D":
                bond.setOrder(IBond.Order.DOUBLE);
                break;
            case "3":
            case "T":
                bond.setOrder(IBond.Order.TRIPLE);
                break;
            case "A":
                bond.setOrder(IBond.Order.UNSET);
                bond.setIsAromatic(true);
                bond.getBegin().setIsAromatic(true);
                bond.getEnd().setIsAromatic(true);
                break;
            default:
                bond.setOrder(IBond.Order.SINGLE);
        }
    }

    /** Sets implicit hydrogen counts from default valences (an aromatic atom has one extra bond). */
    private static void assignImplicitHydrogens(IAtomContainer container) {
        for (IAtom atom : container.atoms()) {
            int bonded = 0;
            for (IBond bond : container.getConnectedBondsList(atom)) {
                bonded += bond.getOrder() == IBond.Order.UNSET ? 1 : bond.getOrder().numeric();
            }
            bonded += atom.isAromatic() ? 1 : 0;
            int hydrogens = 0;
            if (!(atom instanceof IPseudoAtom)) {
                int[] valences = VALENCES.getOrDefault(atom.getAtomicNumber() - atom.getFormalCharge(), new int[0]);
                for (int valence : valences) {
                    if (valence >= bonded) {
                        hydrogens = valence - bonded;
                        break;
                    }
                }
            }
            atom.setImplicitHydrogenCount(hydrogens);
        }
    }

    /** An attribute of an atom element, or the index-th item of an atomArray attribute when index >= 0. */
    private static String value(Element element, String attribute, int index) {
        String value = element.getAttribute(attribute).trim();
        if (index < 0 || value.isEmpty()) {
            return value;
        }
        String[] items = split(value);
        return index < items.length ? items[index] : "";
    }

    private static String[] split(String text) {
        return text.trim().isEmpty() ? new String[0] : text.trim().split("\\s+");
    }

    private static double number(String text) throws MolFormatException {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException ex) {
            throw new MolFormatException("Cannot read MRV: \"" + text + "\" is not a number");
        }
    }

    private static String name(Element element) {
        String name = element.getTagName();
        return name.substring(name.indexOf(':') + 1);
    }

    /** The child elements with a local name (any name if null). */
    private static List<Element> children(Element element, String name) {
        List<Element> children = new ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (name == null || name(((Element) node)).equals(name))) {
                children.add((Element) node);
            }
        }
        return children;
    }
}
