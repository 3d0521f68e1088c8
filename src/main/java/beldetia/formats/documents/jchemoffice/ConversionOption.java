package beldetia.formats.documents.jchemoffice;

/**
 * Mutable: any holder can change the flag through setKeepSize after construction.
 */
public class ConversionOption implements IConversionOption
{
    private boolean _keepSize;

    /** Constructs a conversion option instance. */
    public ConversionOption(){
        // Size information is kept by default; pass false to the other constructor to drop it.
        this.setKeepSize(true);
    }

    /**
     * Constructs a conversion option with given keep size option.
     * @param keep <code>true</code> to keep size information for inserted <code>MIME SVG</code> image files,
     *             <code>false</code> otherwise.
     */
    public ConversionOption(boolean keep){
        this.setKeepSize(keep);
    }

    /** {@inheritDoc} */
    @Override
    public boolean getKeepSize(){
        return _keepSize;
    }

    /** {@inheritDoc} */
    @Override
    public void setKeepSize(boolean keep) {
        _keepSize = keep;
    }
}
