package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

/**
 * Interface for specifying options relevant for {@code TemplateWriter}.
 */
@PublicAPI
public interface ITemplateWriterOptions extends IGenericOptions {
    /**
     * Specifies the strategy how the resulting file names are selected.
     * @return The currently used naming strategy.
     */
    FileNameGenerationMode getFileNameGeneration();

    /**
     * Sets the naming strategy used to select the resulting file names.
     * @param mode The naming strategy.
     */
    void setFileNameGeneration(FileNameGenerationMode mode);
}
