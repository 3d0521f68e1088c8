package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

/**
 * Representation of a table in a document.
 */
@PublicAPI
public interface ITableModel {

    /**
     * Returns the number of rows in the table.
     *
     * @return The row count.
     */
    int getRowCount();

    /**
     * Returns the number of columns in the table.
     *
     * @return The column count.
     */
    int getColumnCount();

    /**
     * Returns the item at row {@code rowIndex} and column {@code columnIndex}.
     *
     * @param rowIndex The row index.
     * @param columnIndex The column index.
     * @return The item at the given position.
     */
    ITableCell getItem(int rowIndex, int columnIndex);

    /**
     * Returns the settings of the given table.<br>
     * Settings of the table cannot be modified.
     *
     * @return The table settings. Modification of the table settings is <b>not</b> allowed.
     */
    ISettings getSettings();

}
