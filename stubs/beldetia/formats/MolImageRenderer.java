package beldetia.formats;

import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.freehep.graphicsio.emf.EMFGraphics2D;
import org.openscience.cdk.depict.Depiction;
import org.openscience.cdk.depict.DepictionGenerator;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.renderer.AtomContainerRenderer;
import org.openscience.cdk.renderer.color.CDK2DAtomColors;
import org.openscience.cdk.renderer.font.AWTFontManager;
import org.openscience.cdk.renderer.generators.BasicSceneGenerator;
import org.openscience.cdk.renderer.generators.IGenerator;
import org.openscience.cdk.renderer.generators.standard.StandardGenerator;
import org.openscience.cdk.renderer.visitor.AWTDrawVisitor;

/**
 * Part of the stand-in toolkit: renders molecules as images with CDK's
 * DepictionGenerator. Raster types go through ImageIO, SVG is CDK's own, EMF
 * is drawn as vectors by CDK's renderer into a freehep EMF of the raster's pixel size.
 * The one rendering path for MolExporter and the ImageExporter writers.
 */
final class MolImageRenderer {

    private static final List<String> TYPES = Arrays.asList("png", "jpeg", "msbmp", "tiff", "svg", "emf");
    /** Display options that are accepted without a value (only "cpk" changes the picture). */
    private static final List<String> FLAGS = Arrays.asList("cpk", "mono", "wireframe", "wireknobs", "ballstick",
            "stick", "spacefill", "H_on", "H_off", "H_hetero", "H_heteroterm", "noantialias", "transbg");
    /** Options that take a number, longest first so that a prefix match picks the right one. */
    private static final List<String> NUMERIC = Arrays.asList("bondHashSpacing", "wireThickness", "marginSize",
            "boldbondw", "bondw", "bondl", "atsiz", "scale", "w", "h");

    private MolImageRenderer() {
    }

    static boolean isImageType(String type) {
        return TYPES.contains(type);
    }

    /**
     * Renders a molecule.
     *
     * @param molecule the molecule
     * @param type one of the image types
     * @param options the comma separated options: w, h (pixels), scale (zoom of
     *            CDK's default bond length), marginSize (pixels), display options
     */
    static byte[] render(Molecule molecule, String type, String options) throws MolFormatException {
        int width = 0;
        int height = 0;
        double scale = 0;
        double margin = -1;
        boolean colored = false;
        for (String option : options.split(",")) {
            option = option.trim();
            String name = NUMERIC.stream().filter(option::startsWith).findFirst().orElse(null);
            if (option.isEmpty() || option.indexOf(':') >= 0) {
                continue; // e.g. atomFont:Arial-PLAIN-10
            } else if (FLAGS.contains(option)) {
                colored |= option.equals("cpk");
            } else if (name != null) {
                double value = number(option, name);
                if (name.equals("w") || name.equals("h")) {
                    if (value != Math.rint(value)) {
                        throw new MolFormatException("Invalid image option \"" + option + "\": not a whole number");
                    }
                    width = name.equals("w") ? (int) value : width;
                    height = name.equals("h") ? (int) value : height;
                } else if (name.equals("scale")) {
                    scale = value;
                } else if (name.equals("marginSize")) {
                    margin = value;
                }
            }
        }
        try {
            IAtomContainer container = MolExporter.withCoordinates(molecule.getAtomContainer());
            DepictionGenerator generator = new DepictionGenerator();
            if (margin >= 0) {
                generator = generator.withMargin(margin);
            }
            if (colored) {
                generator = generator.withAtomColors();
            }
            if (width > 0 && height <= 0 || height > 0 && width <= 0) {
                // one side given: the other follows the drawing's aspect ratio
                BufferedImage probe = generator.depict(container).toImg();
                width = width > 0 ? width : Math.max(1, (int) Math.round(height * (double) probe.getWidth() / probe.getHeight()));
                height = height > 0 ? height : Math.max(1, (int) Math.round(width * (double) probe.getHeight() / probe.getWidth()));
            }
            Depiction depiction = width > 0
                    ? generator.withSize(width, height).withFillToFit().depict(container)
                    : generator.withZoom(scale > 0 ? scale : 1.0).depict(container);
            if (type.equals("svg")) {
                return depiction.toSvgStr(Depiction.UNITS_PX).getBytes(StandardCharsets.UTF_8);
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            BufferedImage image = depiction.toImg();
            if (type.equals("emf")) {
                // drawn as vectors, as the toolkit does: a raster that is mostly white trips POI's zip-bomb guard
                EMFGraphics2D graphics = new EMFGraphics2D(stream, new Dimension(image.getWidth(), image.getHeight()));
                graphics.setDeviceIndependent(true);
                graphics.startExport();
                graphics.setColor(Color.WHITE);
                graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
                AtomContainerRenderer renderer = new AtomContainerRenderer(Arrays.<IGenerator<IAtomContainer>>asList(
                        new BasicSceneGenerator(), new StandardGenerator(new Font(Font.SANS_SERIF, Font.PLAIN, 13))), new AWTFontManager());
                if (colored) {
                    renderer.getRenderer2DModel().set(StandardGenerator.AtomColor.class, new CDK2DAtomColors());
                }
                double pad = Math.min(margin >= 0 ? margin : 10, Math.min(image.getWidth(), image.getHeight()) / 4.0);
                renderer.paint(container, AWTDrawVisitor.forVectorGraphics(graphics),
                        new Rectangle2D.Double(pad, pad, image.getWidth() - 2 * pad, image.getHeight() - 2 * pad), true);
                graphics.endExport();
            } else if (type.equals("png")) {
                ImageIO.write(image, "png", stream);
            } else if (!ImageIO.write(opaque(image), type.equals("msbmp") ? "bmp" : type, stream)) {
                throw new MolFormatException("No image writer for " + type);
            }
            return stream.toByteArray();
        } catch (MolFormatException ex) {
            throw ex;
        } catch (CDKException | IOException | RuntimeException ex) {
            throw new MolFormatException("Cannot render the molecule as " + type + ": " + ex.getMessage(), ex);
        }
    }

    private static double number(String option, String name) throws MolFormatException {
        try {
            double value = Double.parseDouble(option.substring(name.length()));
            if (value < 0 || Double.isNaN(value) || Double.isInfinite(value)) {
                throw new NumberFormatException();
            }
            return value;
        } catch (NumberFormatException ex) {
            throw new MolFormatException("Invalid image option \"" + option + "\": " + name + " needs a non-negative number");
        }
    }

    /** Draws an image on a white RGB canvas (JPEG and BMP take no alpha). */
    private static BufferedImage opaque(BufferedImage image) {
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = rgb.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, rgb.getWidth(), rgb.getHeight());
        graphics.drawImage(image, 0, 0, null);
        graphics.dispose();
        return rgb;
    }
}
