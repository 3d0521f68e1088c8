package beldetia.formats.documents.jchemoffice;

import java.awt.Color;
import java.awt.Font;

/**
 * The formatting of a table cell. The default is black text in 11 point
 * Calibri on white, 100 points wide and 50 points high.
 */
class CellFormat implements ICellFormat {

    /**
     * The colour of the cell and table borders (the accent colour of the
     * defined header and row formats).
     */
    public static Color DEFAULT_LINE_COLOR = new Color(79, 129, 189);

    private int _width = 100;
    private int _height = 50;
    private Color _backColor = Color.WHITE;
    private Color _foreColor = Color.BLACK;
    private Color _lineColor = DEFAULT_LINE_COLOR;
    private Font _font = new Font("Calibri", Font.PLAIN, 11);
    private FontAlignment _alignment = FontAlignment.Default;
    private FontStyle _style = FontStyle.Default;

    /**
     * Initializes a new instance with the default formatting.
     */
    CellFormat() {
    }

    /** {@inheritDoc} */
    @Override
    public int getWidth() {
        return _width;
    }

    /** {@inheritDoc} */
    @Override
    public void setWidth(int value) {
        _width = value;
    }

    /** {@inheritDoc} */
    @Override
    public int getHeight() {
        return _height;
    }

    /** {@inheritDoc} */
    @Override
    public void setHeight(int value) {
        _height = value;
    }

    /** {@inheritDoc} */
    @Override
    public Color getBackColor() {
        return _backColor;
    }

    /** {@inheritDoc} */
    @Override
    public void setBackColor(Color value) {
        _backColor = value;
    }

    /** {@inheritDoc} */
    @Override
    public Color getForeColor() {
        return _foreColor;
    }

    /** {@inheritDoc} */
    @Override
    public void setForeColor(Color value) {
        _foreColor = value;
    }

    /** {@inheritDoc} */
    @Override
    public Color getLineColor() {
        return _lineColor;
    }

    /** {@inheritDoc} */
    @Override
    public void setLineColor(Color value) {
        _lineColor = value;
    }

    /** {@inheritDoc} */
    @Override
    public Font getFont() {
        return _font;
    }

    /** {@inheritDoc} */
    @Override
    public void setFont(Font value) {
        _font = value;
    }

    /** {@inheritDoc} */
    @Override
    public FontAlignment getAlignment() {
        return _alignment;
    }

    /** {@inheritDoc} */
    @Override
    public void setAlignment(FontAlignment value) {
        _alignment = value;
    }

    /** {@inheritDoc} */
    @Override
    public FontStyle getStyle() {
        return _style;
    }

    /** {@inheritDoc} */
    @Override
    public void setStyle(FontStyle value) {
        _style = value;
    }

    /**
     * Copies all the formatting of the given cell format into this one.
     *
     * @param props the cell format to copy
     */
    @Override
    public void Assign(ICellFormat props) {
        setWidth(props.getWidth());
        setHeight(props.getHeight());
        setBackColor(props.getBackColor());
        setForeColor(props.getForeColor());
        setLineColor(props.getLineColor());
        setFont(props.getFont());
        setAlignment(props.getAlignment());
        setStyle(props.getStyle());
    }
}
