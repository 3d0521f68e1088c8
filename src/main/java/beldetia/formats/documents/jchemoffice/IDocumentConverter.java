package beldetia.formats.documents.jchemoffice;

import beldetia.marvin.io.image.ImageExporter;

import com.beldetia.common.annotations.PublicAPI;

/**
 * An object of this class represents a Microsoft Office document containing 
 * chemical structures in BeldeTia representation 
 */
@PublicAPI
public interface IDocumentConverter
{
    /**
     * Converts all the structures in the document to image. Any structure in different format will be converted to png.
     * @param moleculeImageSettingsFormat The image settings string the structures are rendered with
     * @throws Exception Exceptions
     */
    void convertAll(String moleculeImageSettingsFormat) throws Exception;

    /**
     * Converts all the structures in the document to image. Any structure in different format will be converted to png.
     * @param imageExporter ImageWriter object
     * @throws Exception Exceptions 
     */
    void convertAll(ImageExporter imageExporter) throws Exception;

    /**
     * Converts all the structures in the document to image. Any structure in different format will be converted to png.
     * @param moleculeImageSettingsFormat The image settings string the structures are rendered with
     * @param conversionOptions Conversion options
     * @throws Exception Exceptions
     */
    void convertAll(String moleculeImageSettingsFormat, IConversionOptions conversionOptions) throws Exception;

    /** Converts all the structures in the document to image. Any structure in different format will be converted to png.
     * @param imageExporter ImageExporter object
     * @param conversionOptions Conversion options
     * @throws Exception Exceptions  
     */
    void convertAll(ImageExporter imageExporter, IConversionOptions conversionOptions) throws Exception;
}
