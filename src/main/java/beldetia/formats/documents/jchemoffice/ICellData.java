package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

/**
 * Represents a cell data.
 * For comparison, retrieve the value via the getValue(). 
 */
@PublicAPI
public interface ICellData
{

    /** Assigns a structure to the value
     * @param moledData IMoleculeData object as structure representation
     */
    void Assign(IMoleculeData moledData);

    /** Assigns a String as value
     * @param val String value
     */
    void Assign(String val);

    /**
     * Gets or sets the cell value.
     * @return  The cell value.
     * @see DataType
     */
    Object getValue();

    /**
     * Returns the enumerated value that contains data type.
     * @return The data type.
     * @see DataType
     */
    DataType getType();

    /**
     * Gets the cell value formatted with the format string specified by 
     * the value of format.
     * @return  The cell value formatted.
     * @see ICellData#getValue
     */
    String getFormat();

    /**
     * Gets or sets the cell tag.
     * @return  The cell tag.
     */
    String getTag();

    /**
     * The tag of cell (0,0) decides DocumentWriterBase.hasIdTagDefinedForTheSingleCell. A null or
     * empty tag counts as untagged.
     */
    void setTag(String value);
}
