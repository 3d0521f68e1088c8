/*
 * Splits the slide page into an equal grid of rows by columns compartments. Each compartment's
 * height is divided between a structure area and a property-table area by a percentage from the
 * card layout settings. The constructor builds every compartment once, in row-major order, so a
 * compartment's index is rowIndex * columns + colIndex, and callers then read compartments by that
 * index. The margin is scaled by the row count before use and is the same for every compartment.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xslf.usermodel.XMLSlideShow;

/**
 * Defines the compartments in a PPT slide
 */
class PowerPointSlideCompartments {

    /**
     * One grid cell, holding its full rectangle and the two inner rectangles derived from it.
     */
    class PowerPointSlideCompartment {

        final Rectangle _coords;
        final Rectangle _structurePart;
        final Rectangle _tablePart;
        final int       _row;
        final int       _col;

        private PowerPointSlideCompartment(
                final Rectangle           coords,
                final PropertyTablePosition table,
                final int                 rowIndex,
                final int                 colIndex,
                final double              structureRatio,
                final int                 margin) {
            _coords = coords;
            _row    = rowIndex;
            _col    = colIndex;

            // The two heights are truncated separately; for example, a 540-high cell with ratio 60
            // gives 324 for the structure and 216 for the table.
            int structureHeight = (int)(_coords.height / 100.0 * (structureRatio));
            int tableHeight = (int)(_coords.height / 100.0 * (100.0 - structureRatio));

            // With the table at the bottom, the structure takes the upper part; any other position
            // puts the table on top and shifts the structure down by the table height.
            if (table == PropertyTablePosition.Bottom) {
                // Each inner rectangle is moved right and down by the margin and narrowed and
                // shortened by it, so its right edge stays at the cell's right edge.
                _structurePart = new Rectangle(
                        _coords.x + margin,
                        _coords.y + margin,
                        _coords.width  - margin,
                        structureHeight - margin);
                _tablePart = new Rectangle(
                        _coords.x + margin,
                        _coords.y + structureHeight + margin,
                        _coords.width  - margin,
                        tableHeight - margin);
            } else {
                _structurePart = new Rectangle(
                        _coords.x + margin,
                        _coords.y + tableHeight + margin,
                        _coords.width  - margin,
                        structureHeight - margin);
                _tablePart = new Rectangle(
                        _coords.x + margin,
                        _coords.y + margin,
                        _coords.width  - margin,
                        tableHeight - margin);
            }
        }

        Rectangle getLaoutRect() {
            return _coords;
        }


        int getRowIndex() {
            return _row;
        }


        int getColumnIndex() {
            return _col;
        }


        Rectangle getStructurePart() {
            return _structurePart;
        }

        Rectangle getTablePart() {
            return _tablePart;
        }
    }


    /**
     * Starts at 20 and is divided by the row count in the constructor, so getMargin returns the
     * scaled value once the constructor has run.
     */
    private int _margin = 20;


    public int getMargin() {
        return _margin;
    }


    /**
     * Holds the coords of the structures on the slide's compartments.
     */
    private List<PowerPointSlideCompartment> _compartments;


    public PowerPointSlideCompartments(XMLSlideShow ppt, ICardLayout settings) {
        int rows = settings.getLayout().getRow();
        int columns = settings.getLayout().getColumn();
        Dimension dim = ppt.getPageSize();
        // Integer division, so leftover pixels stay unused at the right and bottom edges; zero
        // rows or columns throw ArithmeticException here.
        int width = dim.width / columns;
        int height = dim.height / rows;

        // For example, three rows give 20 / 3 = 6.
        _margin /= rows;

        _compartments = new ArrayList<PowerPointSlideCompartment>(rows * columns);

        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
            for (int colIndex = 0; colIndex < columns; colIndex++) {
                _compartments.add(
                        new PowerPointSlideCompartment(
                                new Rectangle(
                                        colIndex * width,
                                        rowIndex * height,
                                        width,
                                        height),
                                settings.getTablePosition(),
                                rowIndex,
                                colIndex,
                                settings.getStructurePercentageOnCard(),
                                _margin));
            }
        }
    }


    /**
     * Valid indices run from 0 to getCount() - 1; any other index makes the list throw
     * IndexOutOfBoundsException.
     */
    public PowerPointSlideCompartment getCompartment(int index) {
        return _compartments.get(index);
    }


    public int getCount() {
        return _compartments.size();
    }
}
