package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

/**
 * ConversionOptions class is to handle conversion options
 */
@PublicAPI
public class ConversionOptions extends GenericOptions
        implements IConversionOptions {

    /**
     * Private implementation holder for
     * {@link #getKeepSize} and {@link #setKeepSize}
     */
    private boolean _keepSize;

    //<editor-fold defaultstate="collapsed" desc=" Construction ">
    /**
     * Initializes a new instance of the {@link ConversionOptions} class.
     */
    public ConversionOptions() {
        // By default, converted structures keep the size of the object they replace. The converter
        // then builds images from the existing width and height.
        setKeepSize(true);
    }

    /**
     * Initializes a new instance of the {@link ConversionOptions} class.
     * Sets keep size to the given parameter
     * @param keepSize keeps the macro's size
     * during the conversion if it is true otherwise not.
     */
    public ConversionOptions(boolean keepSize) {
        // When false, the converter renders images at the size from its current settings instead.
        setKeepSize(keepSize);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Accessors ">
    /**
     * Gets the keep size parameter
     *
     * @return true the keep size is true otherwise false
     */
    @Override
    public boolean getKeepSize() {
        return _keepSize;
    }

    /**
     * Sets the keep size during the converting.
     *
     * @param keepSize keeps the macros
     * size during the conversion if it is true otherwise not.
     */
    @Override
    public void setKeepSize(boolean keepSize) {
        _keepSize = keepSize;
    }
    //</editor-fold>
}
