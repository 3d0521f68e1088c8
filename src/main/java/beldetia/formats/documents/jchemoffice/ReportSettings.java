package beldetia.formats.documents.jchemoffice;

import beldetia.marvin.io.image.ImageExporter;
import beldetia.util.ArgumentException;

import com.beldetia.common.annotations.PublicAPI;

import java.util.HashSet;
import java.util.Set;

/** 
 * Rendering settings for table/output generation.
 */
@PublicAPI
public class ReportSettings extends GenericOptions implements ISettings {

    /**
     * Constructor for Report Settings. Initializes the object with default settings.
     */
    public ReportSettings() {
        super();
        _location = new Location();
        // By default the writer matches the default image type, and generation goes through that
        // writer.
        _imageWriter = ImageGenerationObjectStore.getExporterFor(
                ImageFormatSerializer.getDefault().getImageType());
        _imageGenerationType = ImageGenerationType.ImageWriter;
    }

    /**
     * Constructs a new Report Settings File with a given position.
     *
     * @param location The location on where to embed the report. If location is null,
     * the default location is kept.
     */
    public ReportSettings(Location location) {
        this();
        if (location != null) {
            _location = location;
        }
    }

    /**
     * Creates a new report settings object with an image writer utility.
     *
     * @param location Location of the structure.
     * @param imageWriter Image writer object. Should be always specified otherwice
     * no images will be generated.
     * @throws beldetia.util.ArgumentException
     */
    public ReportSettings(Location location, ImageExporter imageWriter) throws ArgumentException {
        // A null writer is skipped here and the default writer stays. setImageWriter, by contrast,
        // would throw on null.
        this(location);
        if (imageWriter != null) {
            setImageWriter(imageWriter);
        }
    }

    /**
     * Creates a new report settings object with a settings string.
     *
     * @param location Location of the structure.
     * @param settings Settings of the image as a string literal
     * @throws beldetia.util.ArgumentException
     */
    public ReportSettings(Location location, String settings) throws ArgumentException {
        this(location);
        if (settings != null) {
            setImageSettings(settings);
        }
    }

    /**
     * Copy constructor.
     * @param settings Settings to copy from.
     * @throws ArgumentException 
     */
    public ReportSettings(ISettings settings) throws ArgumentException {
        // This constructor does not chain to this(). Location, writer and generation type come
        // only from copyFrom.
        copyFrom(settings);
    }

    /**
     * Copy constructor with different location.
     *
     * @param location Location of the structure.
     * @param settings Settings to copy from.
     * @throws ArgumentException
     */
    public ReportSettings(Location location, ISettings settings) throws ArgumentException {
        this(settings);
        // The location is replaced even when it is null, unlike in the Location-only constructor.
        _location = location;
    }
    private Location _location;
    private ImageExporter _imageWriter;
    private String _imageSettings = "";
    private ImageGenerationType _imageGenerationType;
    /**
     * Cell size defaults to 100 x 100 until it is set or copied.
     */
    private int _defaultStructureCellWidth = 100;
    private int _defaultStructureCellHeight = 100;
    private boolean _doValidationOnRenderingSettings = true;
    private ICardLayout _cardLayoutSettings = new CardLayoutSettings();
    // Conditional formatting
    private HashSet<PropertyColoring> _propertyColorings = new HashSet<PropertyColoring>();
    // Table styling.
    private IPropertyTableCellFormats _tableCellFormats = new DefinedCellFormats();

    /**
     * {@inheritDoc}.
     */
    public Location getLocation() {
        return _location;
    }

    /**
     * {@inheritDoc}.
     */
    public void setLocation(Location location) {
        _location = location;
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized ImageExporter getImageWriter() {
        return _imageWriter;
    }

    /**
     * {@inheritDoc}.
     */
    public synchronized void setImageWriter(ImageExporter imageWriter) 
            throws ArgumentException {
        
        // A null writer raises NullPointerException, not ArgumentException.
        if (imageWriter == null) {
            throw new NullPointerException("Image writer should be speicfied otherwice "
                    + "the report cannot be generated!");
        }
        // A writer that has both a scale and a width or height is rejected before anything is
        // stored.
        checkScaleVersusWidthHeight(imageWriter);
        _imageWriter = imageWriter;
        setImageGeneration(ImageGenerationType.ImageWriter);
    }

    /**
     * {@inheritDoc}.
     */
    public ImageGenerationType getImageGenerationMethod() {
        return _imageGenerationType;
    }

    private void setImageGeneration(ImageGenerationType imageGenerationMethod) {
        _imageGenerationType = imageGenerationMethod;
    }

    /**
     * {@inheritDoc}.
     */
    public String getImageSettings() {
        return _imageSettings;
    }

    /**
     * {@inheritDoc}.
     */
    public void setImageSettings(String settings) 
            throws ArgumentException {
        
        if (settings == null) {
            throw new NullPointerException("Image settings should be"
                    + " filled out with a valid image settings string literal:"
                    + " emf:marginSize1.6,wireThickness0.03333333333333333,ballstick,"
                    + "bondl14.4,atsiz0.35714285714285715,bondHashSpacing0.1388888888888889,"
                    + "boldbondw2.0,atomFont:Arial-PLAIN-10,bondw0.09350649350649351!");
        }
        
        ImageRenderingSettings imageRS = ImageRenderingSettings.fromSettingsSet(
                settings, getValidateImageSettings());

        // Both parsing and the scale check run before any field is written. If the check throws,
        // the previous settings stay.
        checkScaleVersusWidthHeight(imageRS);

        // The stored string may differ from the input, because a default marginSize is appended
        // when none is given.
        _imageSettings = setDefaultMargin(settings);
        setImageGeneration(ImageGenerationType.FormattingString);
    }

    private String setDefaultMargin(String settings) {
        // An empty string is returned unchanged. null never arrives here from setImageSettings.
        if (settings == null || settings.length() == 0) {
            return settings;
        }

        // Any occurrence of "marginSize" skips this step. For example, "emf:" becomes
        // "emf:marginSize" plus the default margin, and "emf:wireThickness0.03" becomes
        // "emf:wireThickness0.03,marginSize" plus the default margin.
        if (!settings.contains("marginSize")) {
            if (!":".equals(settings.substring(settings.length() - 1))) {
                // Last character is not ':', thus that was not only the mime type specified
                // Adding comma.
                settings = settings + ",";
            }
            settings = settings + "marginSize"
                    + Double.toString(MolConverter.MARVIN_DEFAULT_MARGIN);
        }

        return settings;
    }

    private void checkScaleVersusWidthHeight(ImageExporter imageRS) 
            throws ArgumentException {
        
        ScaleVersusWidthHeightLogic svwhLogic
                = new ScaleVersusWidthHeightLogic(imageRS);
        
        if (!svwhLogic.areSettingsValid()) {
            throw new InvalidSizeScaleArgumentException();
        }
    }

    /**
     * {@inheritDoc}.
     */
    public void copyFrom(ISettings settings) 
            throws ArgumentException {
        
        // The validation flag must be copied first, because setImageSettings parses with it.
        setValidateImageSettings(settings.getValidateImageSettings());
        setLocation(settings.getLocation());
        // This throws if the source has no writer.
        setImageWriter(settings.getImageWriter());
        // This throws if the source settings string is null. The two setters here each overwrite
        // the generation type.
        setImageSettings(settings.getImageSettings());
        // The generation type is restored last, so that the setters above do not leave the wrong
        // method in place.
        setImageGeneration(settings.getImageGenerationMethod());
        setDefaultStructureCellWidth(settings.getDefaultStructureCellWidth());
        setDefaultStructureCellHeight(settings.getDefaultStructureCellHeight());
        setDPIFactor(settings.getDPIFactor());
        // The card layout is shared by reference, not duplicated.
        setCardLayoutSettings(settings.getCardLayoutSettings());
        copyConditionalSettingsFrom(settings);
        copyCellFormats(settings);
    }

    private void copyConditionalSettingsFrom(ISettings settings) {
        // Clearing first makes the copy replace the existing colorings instead of merging with
        // them. The PropertyColoring objects themselves are shared.
        _propertyColorings.clear();
        for (PropertyColoring coloring : settings.getConditionalFormatting()) {
            _propertyColorings.add(coloring);
        }
    }

    private void copyCellFormats(ISettings settings) {
        // The cell formats are assigned into this object's own format objects, so the source
        // formats are not shared.
        _tableCellFormats.getHeader().Assign(settings.getTableCellFormats().getHeader());
        _tableCellFormats.getRow1().Assign(settings.getTableCellFormats().getRow1());
        _tableCellFormats.getRow2().Assign(settings.getTableCellFormats().getRow2());
    }

    /**
     * {@inheritDoc}.
     */
    public void setDefaultStructureCellWidth(int width) {
        _defaultStructureCellWidth = width;
    }

    /**
     * {@inheritDoc}.
     */
    public int getDefaultStructureCellWidth() {
        return _defaultStructureCellWidth;
    }

    /**
     * {@inheritDoc}.
     */
    public void setDefaultStructureCellHeight(int height) {
        _defaultStructureCellHeight = height;
    }

    /**
     * {@inheritDoc}.
     */
    public int getDefaultStructureCellHeight() {
        return _defaultStructureCellHeight;
    }

    /**
     * {@inheritDoc}
     */
    public boolean getValidateImageSettings() {
        return _doValidationOnRenderingSettings;
    }

    /**
     * {@inheritDoc}
     */
    public void setValidateImageSettings(boolean validate) {
        _doValidationOnRenderingSettings = validate;
    }

    /**
     * {@inheritDoc}
     */
    public ICardLayout getCardLayoutSettings() {
        return _cardLayoutSettings;
    }

    /**
     * {@inheritDoc}
     */
    public void setCardLayoutSettings(ICardLayout layout) {
        _cardLayoutSettings = layout;
    }

    /**
     * {@inheritDoc}
     */
    public Set<PropertyColoring> getConditionalFormatting() {
        // This is the live set. Changes made by callers affect these settings.
        return _propertyColorings;
    }

    /**
     * {@inheritDoc}
     */
    public IPropertyTableCellFormats getTableCellFormats() {
        return _tableCellFormats;
    }
}
