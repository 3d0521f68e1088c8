package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

/**
 * Contains base options for infrastructure classes.
 */
@PublicAPI
public interface IGenericOptions
{
    /**
     * Specifies the factor which will be multiplied by the given Dots-per-Inch value of the image.
     * @param value The factor value.
     */
    void setDPIFactor(double value);

    /**
     * Returns the factor which will be multiplied by the given Dots-per-Inch value of the image.
     * @return The factor value.
     */
    double getDPIFactor();
}
