/*
 * Checks how ImageRenderingSettings parses "format:option,option" strings, how it rewrites them,
 * and ReportSettings' rule against a size combined with a scale. toString keeps only the width,
 * height, scale and margin options seen here. The rewriting overloads swap a size for a scale, or
 * a scale for a size, and keep the format and other options. Invalid formats and malformed numbers
 * raise ArgumentException when validation is on.
 */
package beldetia.formats.documents.jchemoffice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.marvin.io.image.exporter.PngExporter;
import beldetia.util.ArgumentException;

import org.junit.jupiter.api.Test;

/**
 * Parsing, validating and resizing image settings strings; ReportSettings' scale versus size rule.
 */
public class ImageSettingsTest {

    /**
     * Display options that validation accepts but that toString does not return: the whole string
     * prints as "emf:".
     */
    private static final String DISPLAY = "emf:marginSize1.6,wireThickness0.03333333333333333,ballstick,"
            + "bondl14.4,atsiz0.35714285714285715,bondHashSpacing0.1388888888888889,"
            + "boldbondw2.0,atomFont:Arial-PLAIN-10,bondw0.09350649350649351";

    @Test
    public void parsesAndValidatesSettingsStrings() throws Exception {
        ImageRenderingSettings size = ImageRenderingSettings.fromSettingsSet("png:w200,h150");
        assertEquals("png:w200,h150", size.toString());
        assertEquals(200, size.getWidth());
        assertEquals(150, size.getHeight());
        ImageRenderingSettings scale = ImageRenderingSettings.fromSettingsSet("emf:scale0.5");
        assertEquals("emf:scale0.5", scale.toString());
        assertEquals(0.5, scale.getScale());
        ImageRenderingSettings display = ImageRenderingSettings.fromSettingsSet(DISPLAY);
        assertEquals("emf:", display.toString());

        // gif is not an accepted format, and a width that is not a number is refused.
        assertThrows(ArgumentException.class, () -> ImageRenderingSettings.fromSettingsSet("gif:w10"));
        assertThrows(ArgumentException.class, () -> ImageRenderingSettings.fromSettingsSet("png:wabc"));
        // without validation the malformed value is only not read
        assertEquals(0, ImageRenderingSettings.fromSettingsSet("png:wabc", false).getWidth());
    }

    @Test
    public void rewritesSizeAndScale() throws Exception {
        // The width and height overload replaces any existing size or scale and keeps marginSize.
        assertEquals("png:w300,h200", ImageRenderingSettings.fromSettingsSet(300, 200, "png:w200,h150"));
        assertEquals("png:marginSize3,w300,h200", ImageRenderingSettings.fromSettingsSet(300, 200, "png:marginSize3"));
        assertEquals("emf:w300,h200", ImageRenderingSettings.fromSettingsSet(300, 200, "emf:scale0.5"));
        // The scale overload drops w and h.
        assertEquals("emf:scale2.5", ImageRenderingSettings.fromSettingsSet(2.5, "emf:w200,h100"));
        // scales below 1 are scales too
        assertEquals("emf:scale0.5", ImageRenderingSettings.fromSettingsSet(0.5, "emf:w200,h100"));
        assertEquals("emf:scale0.25", ImageRenderingSettings.fromSettingsSet(0.25, "emf:scale0.5"));
        // With two strings, the size or scale comes from the first and the format from the second.
        assertEquals("png:scale0.5", ImageRenderingSettings.fromSettingsSet("emf:scale0.5", "png:w300,h100"));
        assertEquals("emf:w300,h100",
                ImageRenderingSettings.fromSettingsSet(ImageRenderingSettings.fromSettingsSet("png:w300,h100"), "emf:scale2"));
        assertThrows(ArgumentException.class, () -> ImageRenderingSettings.fromSettingsSet(300, 200, "gif:"));
    }

    @Test
    public void reportSettingsRefuseScaleWithSize() throws Exception {
        // Both the settings-string route and the image-writer route refuse a scale combined with a
        // size.
        assertThrows(InvalidSizeScaleArgumentException.class, () -> new ReportSettings(null, "png:w200,scale2"));
        assertThrows(InvalidSizeScaleArgumentException.class,
                () -> new ReportSettings().setImageWriter(PngExporter.builder().height(10).scale(2).build()));
        ReportSettings settings = new ReportSettings(null, "png:w200,h100");
        // marginSize7.0 is appended when no margin is given.
        assertEquals("png:w200,h100,marginSize7.0", settings.getImageSettings());
        assertEquals(ImageGenerationType.FormattingString, settings.getImageGenerationMethod());

        // getNewReportSettings keeps the scale and drops the size instead of refusing
        assertEquals("png:scale0.5,marginSize7.0",
                ImageRenderingSettings.getNewReportSettings("png:w200,scale0.5").getImageSettings());
        // With false the string comes back unchanged, including its own marginSize2.0.
        assertEquals("emf:w200,marginSize2.0",
                ImageRenderingSettings.getNewReportSettings("emf:w200,marginSize2.0", false).getImageSettings());
        assertThrows(ArgumentException.class, () -> ImageRenderingSettings.getNewReportSettings("png:wabc"));
    }
}
