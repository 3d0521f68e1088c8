package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

/**
 * Specifies how the file will be generated. Use the FileNameGeneration property
 * of ITemplateWriterOptions object to define the method.
 * @see ITemplateWriterOptions
 */
@PublicAPI
public enum FileNameGenerationMode
{
    /**
     * Generate GUID and use it as a file name
     */
    GUID,

    /**
     * Use the name of the molecule structure as the file name
     */
    StructureToFileName
}
