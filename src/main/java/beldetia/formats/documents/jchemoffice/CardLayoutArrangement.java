package beldetia.formats.documents.jchemoffice;

import beldetia.util.ArgumentException;

import com.beldetia.common.annotations.PublicAPI;

/**
 * The arrangement of the cards on a slide: the number of card rows and
 * card columns.
 * @see ICardLayout
 */
@PublicAPI
public enum CardLayoutArrangement {

    /**
     * One card on the slide.
     */
    Layout1x1(1, 1),
    /**
     * One row of two cards.
     */
    Layout1x2(1, 2),
    /**
     * Two rows of one card.
     */
    Layout2x1(2, 1),
    /**
     * Two rows of two cards.
     */
    Layout2x2(2, 2),
    /**
     * Two rows of three cards.
     */
    Layout2x3(2, 3),
    /**
     * Three rows of two cards.
     */
    Layout3x2(3, 2),
    /**
     * Three rows of three cards.
     */
    Layout3x3(3, 3);

    private int row = 1;
    private int column = 1;

    private CardLayoutArrangement(int rowCount, int columnCount) {
        this.row = rowCount;
        this.column = columnCount;
    }

    /**
     * Gets the number of card rows on a slide.
     * @return The number of rows.
     */
    public int getRow() {
        return row;
    }

    /**
     * Gets the number of card columns on a slide.
     * @return The number of columns.
     */
    public int getColumn() {
        return column;
    }

    /**
     * Checks that the given number of structures fits on one slide.
     * @param structurePerPage The number of structures per slide.
     * @throws ArgumentException if there are more structures than cards on a slide.
     */
    public void ValidatePageCountAgainstLaout(int structurePerPage) throws ArgumentException {
        if (structurePerPage > row * column) {
            throw new ArgumentException("The card layout " + name() + " holds " + (row * column)
                    + " structures per slide, " + structurePerPage + " were requested.");
        }
    }
}
