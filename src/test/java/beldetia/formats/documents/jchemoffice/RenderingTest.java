/*
 * Tests MolConverter output for settings given either as a formatting string or as an
 * ImageExporter, with the DPI factor set to 2 and a cell of 30 x 20. Each case checks the reported
 * format, the pixel size of raster images, the header bounds of EMF images and the image bounds in
 * points. Other tests cover the error picture for an unparsable molecule, a custom renderer placed
 * in the static MoleculeRenderContainer and later replaced with the default one, and CodeGenerator
 * codes read back into their parts.
 */
package beldetia.formats.documents.jchemoffice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.marvin.io.formats.vectgraphics.EmfExporter;
import beldetia.marvin.io.formats.vectgraphics.SvgExporter;
import beldetia.marvin.io.image.ImageExporter;
import beldetia.marvin.io.image.exporter.JpegExporter;
import beldetia.marvin.io.image.exporter.MsbmpExporter;
import beldetia.marvin.io.image.exporter.PngExporter;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.freehep.graphicsio.emf.EMFInputStream;
import org.junit.jupiter.api.Test;

/**
 * Rendering through MolConverter (formatting string and ImageExporter), the renderer container and CodeGenerator.
 */
public class RenderingTest {

    /**
     * A SMILES string followed by a name after a space; all tests share this one instance.
     */
    private static final IMoleculeData ETHANOL = new MoleculeData("CCO ethanol", "smiles");

    private static MolConverter convert(ReportSettings settings) throws Exception {
        // Changes the caller's settings object; the 30 x 20 cell size only matters when the
        // settings leave a side unset.
        settings.setDPIFactor(2);
        return new MolConverter(ETHANOL, settings, 30, 20);
    }

    private static Dimension size(byte[] raster) throws Exception {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(raster));
        return new Dimension(image.getWidth(), image.getHeight());
    }

    /** Asserts a picture of 50 x 40 (times the DPI factor 2 in pixels) in the given format. */
    private static void assertPicture(String format, MolConverter converter) throws Exception {
        byte[] data = converter.getImageData();
        assertEquals(format, converter.getImageFormat().toString());
        if (format.equals("svg")) {
            assertTrue(new String(data, StandardCharsets.UTF_8).contains("<svg"));
            return;
        }
        if (format.equals("emf")) {
            Rectangle bounds = new EMFInputStream(new ByteArrayInputStream(data)).readHeader().getBounds();
            assertEquals(new Rectangle(0, 0, 100, 80), bounds);
        } else {
            assertEquals(new Dimension(100, 80), size(data), format);
        }
        assertEquals(50, converter.getImageBounds().width, format);
        assertEquals(40, converter.getImageBounds().height, format);
    }

    @Test
    public void rendersEveryFormatInBothModes() throws Exception {
        ImageExporter[] exporters = { PngExporter.builder().width(50).height(40).build(),
                JpegExporter.builder().width(50).height(40).build(), MsbmpExporter.builder().width(50).height(40).build(),
                SvgExporter.builder().width(50).height(40).build(), EmfExporter.builder().width(50).height(40).build() };
        for (ImageExporter exporter : exporters) {
            // The format name is the text before ':' in the exporter's string form, for example
            // "png" from "png:w50,h40".
            String format = exporter.toString().substring(0, exporter.toString().indexOf(':'));
            assertPicture(format, convert(new ReportSettings(null, format + ":w50,h40")));
            assertPicture(format, convert(new ReportSettings(null, exporter)));
            assertEquals(format + ":w50,h40", exporter.toString()); // the exporter gets its own size back
        }
        // For TIFF only the reported format is checked; neither size nor content is asserted.
        ImageExporter tiff = ImageGenerationObjectStore.getExporterFor(ImageFormatSerializer.ImageFormat.tiff);
        assertEquals(ImageFormatSerializer.ImageFormat.tiff, convert(new ReportSettings(null, tiff)).getImageFormat());
        // a missing side comes from the cell size; a scale is multiplied by the DPI factor
        assertEquals(new Dimension(100, 40), size(convert(new ReportSettings(null, "png:w50")).getImageData()));
        ReportSettings scaled = new ReportSettings(null, "png:scale2");
        scaled.setDPIFactor(1);
        // Scale 2 at DPI factor 1 and scale 1 at factor 2 both come to an effective scale of 2, so
        // the two pictures must be the same size.
        assertEquals(size(new MolConverter(ETHANOL, scaled).getImageData()),
                size(convert(new ReportSettings(null, "png:scale1")).getImageData()));
    }

    @Test
    public void invalidMoleculeGivesErrorPicture() throws Exception {
        // The settings ask for 50 x 40, but the error picture takes the 120 x 90 cell size given
        // to the constructor, and no DPI factor is set here.
        MolConverter converter = new MolConverter(new MoleculeData("this is no molecule", "smiles"),
                new ReportSettings(null, "png:w50,h40"), 120, 90);
        assertEquals(new Dimension(120, 90), size(converter.getImageData()));
    }

    @Test
    public void registeredRendererIsUsed() throws Exception {
        // an EMF whose bounds do not start at 0 (20,10 to 100,80), as other renderers write them
        final byte[] picture = MolExporter.exportToBinFormat(ETHANOL.getMolecule(), "emf:w100,h80");
        // In the EMF header the bounds rectangle starts at byte offset 8; this little-endian write
        // sets its left to 20 and its top to 10, leaving right and bottom unchanged.
        ByteBuffer.wrap(picture).order(ByteOrder.LITTLE_ENDIAN).putInt(8, 20).putInt(12, 10);
        IMoleculeRenderer renderer = new IMoleculeRenderer() {
            public byte[] Render(IMoleculeData moleculeData, String parameters) {
                return picture;
            }

            public byte[] Render(IMoleculeData structure, ImageExporter exporter, int width, int height, double dpi) {
                return picture;
            }
        };
        MoleculeRenderContainer.register(renderer);
        try {
            // Registering null does not replace the renderer already registered, as the next
            // assertion shows.
            MoleculeRenderContainer.register(null);
            assertSame(renderer, MoleculeRenderContainer.getRenderer());
            // The registered renderer's bytes come back unchanged even though PNG was requested.
            assertArrayEquals(picture, convert(new ReportSettings(null, "png:w50,h40")).getImageData());
            MolConverter converter = convert(new ReportSettings());
            assertArrayEquals(picture, converter.getImageData());
            assertEquals(new Dimension(40, 35), converter.getImageBounds().getSize()); // 80 x 70 at the DPI factor 2
        } finally {
            // The container is static, so the default renderer is restored even when an assertion
            // fails, keeping other tests free of the custom renderer.
            MoleculeRenderContainer.register(new DefaultMoleculeRenderer());
        }
    }

    @Test
    public void codeRoundTrip() throws Exception {
        String code = CodeGenerator.generateCode(ETHANOL, new ReportSettings(null, "png:w50,h40"));
        CodeGenerator parsed = new CodeGenerator(code);
        assertTrue(parsed.isBeldeTiaCode());
        assertEquals("smiles", parsed.getMolFormat());
        assertEquals("CCO ethanol", parsed.getMolString());
        // The parsed settings contain a marginSize entry that the given string did not have.
        assertEquals("png:w50,h40,marginSize7.0", parsed.getRendeingSettings());
        assertEquals("1.0.0", parsed.getVersion());
        assertEquals("CCO ethanol", parsed.toMoleculeData().getStructure());

        // An exporter built with only a scale is written into the code as its scale alone.
        parsed = new CodeGenerator(CodeGenerator.generateCode(ETHANOL, new ReportSettings(null, EmfExporter.builder().scale(0.5).build())));
        assertEquals("emf:scale0.5", parsed.getRendeingSettings());
        // a code cut before its version keeps its settings
        parsed = new CodeGenerator(code.substring(0, code.lastIndexOf("} ") + 1));
        assertEquals("png:w50,h40,marginSize7.0", parsed.getRendeingSettings());
        assertNull(parsed.getVersion());
        // Text that is not a code, such as a plain shape name, is not taken for one.
        assertFalse(new CodeGenerator("Picture 1").isBeldeTiaCode());
    }
}
