package beldetia.formats.documents.jchemoffice;

/**
 * A conversion option for <code>MIME SVG</code> images.
 */
public interface IConversionOption
{
    /**
     * Gets the keep size option.
     *
     * @return <code>true</code> when keep size option is enabled, <code>false</code> otherwise.
     */
	boolean getKeepSize();

    /**
     * Set the keep size option
     *
     * @param keep <code>true</code> to enable keep size option, <code>false</code> otherwise.
     */
	void setKeepSize(boolean keep);
}
