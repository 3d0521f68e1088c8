package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

/**
 * Specifies enumerated values for cell text styles
 */
@PublicAPI
public enum FontStyle
{
    /**
     * Default style
     */
    Default(0),

    /**
     * Bold style
     */
    Bold(1),

    /**
     * Italic style
     */
    Italic(2),

    /**
     * Underline style
     */
    Underline(4),

    /**
     * Bold-italic style
     */
    BoldItalic(3),

    /**
     * Bold-underline style
     */
    BoldUnderline(5),

    /**
     * Italic-underline style
     */
    ItalicUnderline(6),

    /**
     * Bold-italic-underline style
     */
    BoldItalicUnderline(7);

    /**
     * The codes are bit flags: Bold 1, Italic 2, Underline 4. Combined styles are the sums, such
     * as BoldUnderline 1 + 4 = 5.
     */
    private int code = 0;

    FontStyle(int fs)
    {
        code = fs;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns true when the style enumerated value contains bold parameter.
     * @return  The enumerated value contains bold parameter or not.
     */
    public boolean IsBold()
    {
        // A bit test: BoldItalic gives 3 & 1 = 1, so it is bold. Default (0) fails all three
        // tests.
        return(getCode() & Bold.getCode()) == Bold.getCode();
    }

    /**
     * Returns true when the style enumerated value contains italic parameter.
     * @return  The enumerated value contains italic parameter or not.
     */
    public boolean IsItalic()
    {
        return(getCode() & Italic.getCode()) == Italic.getCode();
    }

    /**
     * Returns true when the style enumerated value contains underline parameter.
     * @return  The enumerated value contains underline parameter or not.
     */
    public boolean IsUnderline()
    {
        return(getCode() & Underline.getCode()) == Underline.getCode();
    }
}
