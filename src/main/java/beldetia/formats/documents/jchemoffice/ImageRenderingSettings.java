package beldetia.formats.documents.jchemoffice;

import beldetia.formats.Format;
import beldetia.marvin.io.image.ImageExporter;
import beldetia.util.ArgumentException;

/**
 * The user can specify settings for image rendering. This class in responsible for storing
 * these settings and parse them later from a properly formatted string.
 */
@Format(name = "emf", separator = ",")
public class ImageRenderingSettings extends ImageExporter
{
    /**
     * Adds an image format to the inherited builder options. The format is used only by toString()
     * to put the type prefix back.
     */
    public static class ImageRenderingSettingsBuilder extends Builder<ImageRenderingSettingsBuilder>
    {
        @Override
        public ImageRenderingSettingsBuilder self()
        {
            return this;
        }
        
        @Override
        public ImageRenderingSettings build()
        {
            return new ImageRenderingSettings(this);
        }
        
        /**
         * Starts as the default format (emf) until set from a parsed string.
         */
        private ImageFormatSerializer.ImageFormat _format = ImageFormatSerializer.getDefault().getImageType();
        
        public ImageFormatSerializer.ImageFormat getImageFormat() {
            return _format;
        }
        
        public ImageRenderingSettingsBuilder setImageFormat(ImageFormatSerializer.ImageFormat format) {
            _format = format;
            return this;
        }
    }
    
    /**
     * The format comes from the string's prefix. Validation then renders a test structure when
     * requested, and only afterwards are scale, w and h copied into the builder.
     */
    private static ImageRenderingSettingsBuilder parseTarget(String imageSettingRepresentation, boolean validate) throws ArgumentException
    {
        ImageRenderingSettingsBuilder builder = ImageRenderingSettings.builder();
        builder.setImageFormat(new ImageFormatSerializer(imageSettingRepresentation).getImageType());
        ImageRenderingSettingsParser parser = new ImageRenderingSettingsParser(imageSettingRepresentation, builder, validate);
        
        // With validation off this always passes, so a malformed string reaches parse() unchecked.
        if(!parser.validate()) {
            throw new ArgumentException(parser.getValidationError());
        }
        parser.parse();
        return builder;
    }
    
    /**
     * Returns a new {@code ImageRenderingSettings} instance on the basis of the {@code imageSettingRepresentation}.<br>
     * The {@code imageSettingRepresentation} cannot contain {@code scale}, {@code w} and {@code h} options at the same time.
     *
     * @param imageSettingRepresentation The {@code imageRenderingSettingsRepresentation}.
     * @return The newly created {@code ImageRenderingSettings} instance.
     * @throws ArgumentException if {@code imageSettingRepresentation} does not represent
     *             a valid image setting.
     */
    public static ImageRenderingSettings fromSettingsSet(String imageSettingRepresentation) throws ArgumentException
    {
        // Validation defaults to on.
        return fromSettingsSet(imageSettingRepresentation, true);
    }
    
    /**
     * Returns a new {@code ImageRenderingSettings} instance on the basis of the {@code imageSettingRepresentation}.<br>
     * The {@code imageSettingRepresentation} cannot contain {@code scale}, {@code w} and {@code h} options at the same time.
     *
     * @param imageSettingRepresentation The {@code imageRenderingSettingsRepresentation}.
     * @param validate shall the parser validate the input string using the MolExporter?
     * @return The newly created {@code ImageRenderingSettings} instance.
     * @throws ArgumentException if validation is requested and {@code imageSettingRepresentation} does not represent
     *             a valid image setting.
     */
    public static ImageRenderingSettings fromSettingsSet(String imageSettingRepresentation, boolean validate) throws ArgumentException
    {
        return parseTarget(imageSettingRepresentation, validate).build();
    }

    /**
     * Sets the size/dimension/scale properties of the {@code imageSettingRepresentation} to be the same as
     * {@code settingsForSize}.
     *
     * @param settingsForSize The {@code ImageExporter} storing the size/dimension/scale settings that will be used.
     * @param imageSettingRepresentation The image setting string to be modified.
     * @return the modified {@code imageSettingRepresentation}.
     * @throws ArgumentException
     */
    public static String fromSettingsSet(ImageRenderingSettings settingsForSize, String imageSettingRepresentation) throws ArgumentException
    {
        return fromSettingsSet(settingsForSize, imageSettingRepresentation, true);
    }
    
    /**
     * Sets the size/dimension/scale properties of the {@code imageSettingRepresentation} according to {@code settingsForSize}.<br>
     * The resulted image format will be valid with Marvin classes (the string can be given to a {@code MolConverter})
     * if {@code validate} field will be {@code true}.
     *
     * @param settingsForSize The {@code ImageExporter} storing the size/dimension/scale settings that will be used.
     * @param imageSettingRepresentation The image setting String to be modified.
     * @param validate Shall the new setting string be validated?
     * @return the modified {@code imageSettingRepresentation}.
     * @throws ArgumentException
     */
    public static String fromSettingsSet(ImageRenderingSettings settingsForSize, String imageSettingRepresentation, boolean validate) throws ArgumentException
    {
        // A fresh builder is used, so only width, height and scale are taken from settingsForSize.
        // Any of them equal to 0 removes that option from the result.
        ImageRenderingSettingsParser parser = new ImageRenderingSettingsParser(imageSettingRepresentation, ImageRenderingSettings.builder(), validate);
        
        return parser.getNewRepresentation(settingsForSize.getWidth(), settingsForSize.getHeight(), settingsForSize.getScale());
    }
    
    /**
     * Sets the size/dimension/scale properties of the {@code imageSettingRepresentation} to be the same as
     * {@code settingsForSize}.
     *
     * @param settingsForSize The image setting string storing the size/dimension/scale settings that will be used.
     * @param imageSettingRepresentation The image setting String to be modified.
     * @return the modified {@code imageSettingRepresentation}.
     * @throws ArgumentException
     */
    public static String fromSettingsSet(String settingsForSize, String imageSettingRepresentation) throws ArgumentException
    {
        return fromSettingsSet(settingsForSize, imageSettingRepresentation, true);
    }
    
    /**
     * Sets the size/dimension/scale properties of the {@code imageSettingRepresentation} according to {@code settingsForSize}.<br>
     * The resulted image format will be valid with Marvin classes (the string can be given to a {@code MolConverter})
     * if {@code validate} field will be {@code true}.
     *
     * @param settingsForSize The image setting string storing the size/dimension/scale settings that will be used.
     * @param imageSettingRepresentation The image setting String to be modified.
     * @param validate Shall the new setting string be validated?
     * @return the modified {@code imageSettingRepresentation}.
     * @throws ArgumentException
     */
    public static String fromSettingsSet(String settingsForSize, String imageSettingRepresentation, boolean validate) throws ArgumentException
    {
        // settingsForSize is parsed and validated with the same flag before it is applied.
        ImageRenderingSettings sourceForSize = ImageRenderingSettings.fromSettingsSet(settingsForSize, validate);
        return fromSettingsSet(sourceForSize, imageSettingRepresentation, validate);
    }
    
    /**
     * Sets the size/dimension properties of the {@code imageSettingRepresentation} according to {@code width} and {@code height}.<br>
     * The resulted image format will be valid with Marvin classes (the string can be given to a {@code MolConverter}).
     *
     * @param width The image width.
     * @param height The image height.
     * @param imageSettingRepresentation The image setting String to be modified.
     * @return the modified {@code imageSettingRepresentation}.
     * @throws ArgumentException
     */
    public static String fromSettingsSet(int width, int height, String imageSettingRepresentation) throws ArgumentException
    {
        return fromSettingsSet(width, height, imageSettingRepresentation, true);
    }
    
    /**
     * Sets the size/dimension properties of the {@code imageSettingRepresentation} according to {@code width} and {@code height}.<br>
     * The resulted image format will be valid with Marvin classes (the string can be given to a {@code MolConverter})
     * if {@code validate} field will be {@code true}.
     *
     * @param width The image width.
     * @param height The image height.
     * @param imageSettingRepresentation The image setting String to be modified.
     * @param validate Shall the new setting string be validated?
     * @return the modified {@code imageSettingRepresentation}.
     * @throws ArgumentException
     */
    public static String fromSettingsSet(int width, int height, String imageSettingRepresentation, boolean validate) throws ArgumentException
    {
        ImageRenderingSettingsParser parser = new ImageRenderingSettingsParser(imageSettingRepresentation, ImageRenderingSettings.builder(), validate);
        
        // A scale of 0.0 removes any scale option, so the result carries only w and h. For
        // example, "emf:scale20" with 300 and 200 becomes "emf:w300,h200".
        return parser.getNewRepresentation(width, height, 0.0);
    }
    
    /**
     * Sets the scale property of the {@code imageSettingRepresentation} according to {@code scale}.<br>
     * The resulted image format will be valid with Marvin classes (the string can be given to a {@code MolConverter}).
     *
     * @param scale The image scale rate.
     * @param imageSettingRepresentation The image setting String to be modified.
     * @return the modified {@code imageSettingRepresentation}.
     * @throws ArgumentException
     */
    public static String fromSettingsSet(double scale, String imageSettingRepresentation) throws ArgumentException
    {
        return fromSettingsSet(scale, imageSettingRepresentation, true);
    }
    
    /**
     * Sets the scale property of the {@code imageSettingRepresentation} according to {@code scale}.<br>
     * The resulted image format will be valid with Marvin classes (the string can be given to a {@code MolConverter})
     * if {@code validate} field will be {@code true}.
     *
     * @param scale The image scale rate.
     * @param imageSettingRepresentation The image setting String to be modified.
     * @param validate Shall the new setting string be validated?
     * @return the modified {@code imageSettingRepresentation}.
     * @throws ArgumentException
     */
    public static String fromSettingsSet(double scale, String imageSettingRepresentation, boolean validate) throws ArgumentException
    {
        ImageRenderingSettingsParser parser = new ImageRenderingSettingsParser(imageSettingRepresentation, ImageRenderingSettings.builder(), validate);
        // Width and height of 0 remove w and h, leaving only scale.
        return parser.getNewRepresentation(0, 0, scale);
    }

    public static ReportSettings getNewReportSettings(String newSettings) throws ArgumentException
    {
        return getNewReportSettings(newSettings, true);
    }
    
    public static ReportSettings getNewReportSettings(String newSettings, boolean validate) throws ArgumentException
    {
        ReportSettings newReportSettings = new ReportSettings();
        try
        {
            // The flag must be set before the settings so that the first attempt already honours
            // it.
            newReportSettings.setValidateImageSettings(validate);
            newReportSettings.setImageSettings(newSettings);
        }
        catch (InvalidSizeScaleArgumentException ex)
        {
            // Retries with w and h stripped and scale kept. An error from the retry propagates to
            // the caller.
            doScaleOrSizeSilently(newSettings, newReportSettings, validate);
        }
        return newReportSettings;
    }
    
    private static void doScaleOrSizeSilently(String newSettings, ReportSettings newReportSettings, boolean validate) throws ArgumentException
    {
        // if a ReportSettings instance is not able to set the ImageExportSettings because only one value is allowed
        // from the scale and w and h parameters, this indicates that exception should be thrown. In stead of
        // canceling the whole process, let's do a non intuitive thing: keep the scale constant and set it accordingly.
        ImageRenderingSettings irs = ImageRenderingSettings.fromSettingsSet(newSettings, validate);
        // The scale is read from irs first. Passing 0 for width and height then drops w and h from
        // the string.
        ImageRenderingSettingsParser parser = new ImageRenderingSettingsParser(newSettings, ImageRenderingSettings.builder(), validate);
        newReportSettings.setImageSettings(parser.getNewRepresentation(0, 0, irs.getScale()));
    }
    
    public static ImageRenderingSettingsBuilder builder()
    {
        return new ImageRenderingSettingsBuilder();
    }
    
    /**
     * Kept because the image format lives only in the builder. Setting a new format on this
     * builder later changes toString() of instances already built from it.
     */
    private ImageRenderingSettingsBuilder _builder;
    
    public ImageRenderingSettings() {
        this(ImageRenderingSettings.builder());
    }
    
    protected ImageRenderingSettings(ImageRenderingSettingsBuilder builder)
    {
        super(builder);
        _builder = builder;
    }

    /**
     * Puts the builder's format over the type found in the inherited string. For example,
     * "emf:w300" with png gives "png:w300".
     */
    @Override
    public String toString()
    {
        String format = super.toString();
        ImageFormatSerializer serializer = new ImageFormatSerializer(format);
        
        return serializer.replaceFormat(_builder.getImageFormat());
    }
}
