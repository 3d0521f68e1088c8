package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

/**
 * This class specifies the parameters of the document conversion options.
 */
@PublicAPI
public interface IConversionOptions extends IGenericOptions
{
    /**
     * Gets the value that indicates whether each structure will be rescaled to the size when 
     * it appeared in its latest use.
     * @return   A flag that specifies whether the structure will be
     *           rescaled to the same size or not.
     */
    boolean getKeepSize();

    /**
     * Pairs with getKeepSize. The DPI factor comes from IGenericOptions.
     */
    void setKeepSize(boolean keepSize);
}
