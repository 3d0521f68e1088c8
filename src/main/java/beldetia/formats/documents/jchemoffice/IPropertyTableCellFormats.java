package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

/**
 * Represents an object of property table cell formats. 
 */
@PublicAPI
public interface IPropertyTableCellFormats
{
    /**
     * Three separate formats: one for the header and two for data rows.
     */
    ICellFormat getHeader();

    ICellFormat getRow1();

    ICellFormat getRow2();
}
