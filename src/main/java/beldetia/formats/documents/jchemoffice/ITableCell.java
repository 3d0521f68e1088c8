package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

/**
 * Representation of a cell of an {@link ITableModel table}.
 */
@PublicAPI
public interface ITableCell {

    /**
     * Returns the format settings of the cell.
     *
     * @return The format settings. Formatting of the cell cannot be modified.
     */
    ICellFormat getFormat();

    /**
     * Returns the data of the cell.
     *
     * @return The data. Data of the cell cannot be modified.
     */
    ICellData getData();

    /**
     * Returns the parent table model of the cell.
     *
     * @return The parent table model.
     */
    ITableModel getParent();

    /**
     * Returns the row index of the cell.<br>
     * Indexing starts from 0.
     *
     * @return The row index.
     */
    int getRowIndex();

    /**
     * Returns the column index of the cell.<br>
     * Indexing starts from 0.
     *
     * @return The column index.
     */
    int getColumnIndex();

}
