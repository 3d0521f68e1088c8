/*
 * Supplies the header and two row cell formats for the table report. Three shared static formats
 * are built once at class load. Each instance keeps its own CellFormat objects and fills them from
 * those statics with Assign.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Color;
import java.awt.Font;

/**
 * Defines the cell formats for the table report.
 */
class DefinedCellFormats implements IPropertyTableCellFormats {

    /**
     * The static Header, Row1 and Row2 are initialised when the class loads, so they already exist
     * here even though they are declared further down.
     */
    DefinedCellFormats() {
        _header.Assign(Header);
        _row1.Assign(Row1);
        _row2.Assign(Row2);
    }

    /**
     * White bold 16-point Calibri, centred, on a blue background, with a height of 50.
     */
    private static class HeaderCellFormat extends CellFormat {

        HeaderCellFormat() {

            setForeColor(Color.WHITE);
            setBackColor(new Color(79, 129, 189));
            setAlignment(FontAlignment.MiddleCenter);

            Font headerFont = new Font("Calibri", Font.BOLD, 16);
            setFont(headerFont);
            setHeight(50);
        }
    }

    /**
     * Row1 and Row2 formats differ only in their background colour: plain 14-point Calibri,
     * centred, height 50.
     */
    private static class Row1CellFormat extends CellFormat {

        Row1CellFormat() {
            setAlignment(FontAlignment.MiddleCenter);
            setBackColor(new Color(208, 216, 232));

            Font headerFont = new Font("Calibri", Font.PLAIN, 14);
            setFont(headerFont);
            setHeight(50);
        }
    }

    private static class Row2CellFormats extends CellFormat {

        Row2CellFormats() {
            setAlignment(FontAlignment.MiddleCenter);
            setBackColor(new Color(233, 237, 244));

            Font headerFont = new Font("Calibri", Font.PLAIN, 14);
            setFont(headerFont);
            setHeight(50);
        }
    }
    /**
     * These shared formats are only sources for Assign. The getters return the per-instance fields
     * below, not these objects.
     */
    static ICellFormat Header = new HeaderCellFormat();
    static ICellFormat Row1 = new Row1CellFormat();
    static ICellFormat Row2 = new Row2CellFormats();

    private ICellFormat _header = new CellFormat();
    private ICellFormat _row1 = new CellFormat();
    private ICellFormat _row2 = new CellFormat();

    @Override
    public ICellFormat getHeader() {
        return _header;
    }

    @Override
    public ICellFormat getRow1() {
        return _row1;
    }

    @Override
    public ICellFormat getRow2() {
        return _row2;
    }
}
