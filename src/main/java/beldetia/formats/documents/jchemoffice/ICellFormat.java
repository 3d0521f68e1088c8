package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

import java.awt.Color;
import java.awt.Font;

/**
 * Represents the formatting of a table cell.
 */
@PublicAPI
public interface ICellFormat
{

    /**
     * Gets or sets the cell width.
     * @return  The cell width in pixels.
     */
    int getWidth();

    /**
     * The width is in pixels, the same unit as the height.
     */
    void setWidth(int value);

    /**
     * Gets or sets the cell height.
     * @return  The cell height in pixels.
     */
    int getHeight();

    void setHeight(int value);

    /**
     * Specifies the cell background color.
     * @return  The cell background color.
     */
    Color getBackColor();

    void setBackColor(Color value);

    /**
     * Specifies the cell text color.
     * @return  The cell text color.
     */
    Color getForeColor();
    void setForeColor(Color value);

    /**
     * Specifies the cell's borders line color.
     * @return  The property line color.
     */
    Color getLineColor();

    void setLineColor(Color value);

    /**
     * Gets or sets the cell text font.
     * @return  The cell text font.
     */
    Font getFont();

    void setFont(Font value);

    /**
     * Gets or sets the cell text alignment.
     * @return  The cell text alignment.
     */
    FontAlignment getAlignment();

    /**
     * FontAlignment codes pack one vertical bit and one horizontal bit into one value.
     */
    void setAlignment(FontAlignment value);

    /**
     * Gets or sets the cell text style.
     * @return  The cell text style.
     */
    FontStyle getStyle();

    /**
     * FontStyle is a bit set. Mixed styles such as BoldItalic are separate constants, not a
     * combination of two calls.
     */
    void setStyle(FontStyle value);

    /**
     * Takes another format as its source.
     */
    void Assign(ICellFormat props);
}
