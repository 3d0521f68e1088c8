/*
 * Holds the image DPI multiplier shared by option classes, starting at 4.
 */
package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

/**
 * Represents a base class for shared options across JChemOffice classes. 
 */
@PublicAPI
public class GenericOptions implements IGenericOptions
{
    private static final double MIN_DPI_FACTOR = 1d;

    private double _dpiFactor = 4d;

    /**
     * Values at or below 1 are clamped to 1, so 0.5 and -3 both store 1.
     */
    @Override
    public void setDPIFactor(double value)
    {
        if (value <= MIN_DPI_FACTOR)
            value = MIN_DPI_FACTOR;
        _dpiFactor = value;
    }

    @Override
    public double getDPIFactor()
    {
        return _dpiFactor;
    }
}
