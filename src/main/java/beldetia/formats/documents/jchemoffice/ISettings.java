package beldetia.formats.documents.jchemoffice;

import beldetia.marvin.io.image.ImageExporter;
import beldetia.util.ArgumentException;

import com.beldetia.common.annotations.PublicAPI;

import java.util.Set;

/**
 * Interface for writter settings.
 */
@PublicAPI
public interface ISettings extends IGenericOptions
{    
    /**
     * Gets or sets the location of the writing position moves automatically with every new inserted structure. 
     * The location represents the last changed cell in case of MS Word document. 
     * The default location is the appendLocation of the document.
     * @return  The location of the writing position.
     */
    Location getLocation();

    /**
     * The location moves with every inserted structure. By default it is the document's append
     * location.
     */
    void setLocation(Location value);

    /**
     * Gets or sets a value for the ImageWriter object.
     * @return  ImageWriter object
     */
    ImageExporter getImageWriter();
	/**
	 * Can reject an image writer with ArgumentException.
	 */
	void setImageWriter(ImageExporter value) throws ArgumentException;
	
	/**
	 * Has no setter in this interface.
	 */
	ImageGenerationType getImageGenerationMethod();

    /** Gets or sets the settings of the rendering
     * @return  The settings of the rendering
     */
    String getImageSettings();
	/**
	 * Can reject a settings string with ArgumentException.
	 */
	void setImageSettings(String value) throws ArgumentException;

    /**
     * Copy another ISettings object to the optimization settings of the document.
     * @param value The input IReaderSettings object.
     * @throws ArgumentException Illegal write settings.
     * @see ISettings
     */
    void copyFrom(ISettings value) throws ArgumentException;

    /**
     * Sets the width of the cell where the structures will be added.
     * @param value The width of the cell in pixel.
     */
    void setDefaultStructureCellWidth(int value);

    /**
     * Gets the width of the cell where the structures will be added.
     * @return The width of the cell.
     */
    int getDefaultStructureCellWidth();

    /**
     * Sets the height of the cell where the structures will be added.
     * @param value The height of the cell.
     */
    void setDefaultStructureCellHeight(int value);

    /**
     * Gets the height of the cell where the structures will be added.
     * @return The height of the cell in pixel.
     */
    int getDefaultStructureCellHeight();

    /**
     * Gets or sets the value that indicates whether the additional settings for the image will be validated during
     * rendering. The exporter will throw an exception when any of the settings are incorrect or not some 
     * of the settings are not supported by the current ImageWriter. 
     * @return  A flag, that indicates if the settings will be validated.
     */
    boolean getValidateImageSettings();
    /**
     * When true, wrong or unsupported image settings make rendering throw instead of being
     * ignored.
     */
    void setValidateImageSettings(boolean Value);

    /** Gets or sets the value that indicates various parameters used during the card style rendering.
     * The Microsoft Word document writer can render structures in two different modes.
     *    The first is to render the structure into a table, or into a single cell.
     *    The second is the card style rendering. For this option the structure is added to a group shape
     *    object together with properties of the structure. For this the ICardLayout provides methods,
     *    to define properties of the group shape object.
     * @return ICardLayout object
     */
    ICardLayout getCardLayoutSettings();
    /**
     * Pairs with getCardLayoutSettings, the card mode described above.
     */
    void setCardLayoutSettings(ICardLayout value);

    /**
     * A Set, so PropertyColoring entries that are equal collapse into one.
     */
    Set<PropertyColoring> getConditionalFormatting();
    
    /**
     * Sets or gets the default styles used for rendering property tables.
     * {@link IPropertyTableCellFormats}
     * 
     * @return the property table cell formats
     */
    IPropertyTableCellFormats getTableCellFormats();

}
