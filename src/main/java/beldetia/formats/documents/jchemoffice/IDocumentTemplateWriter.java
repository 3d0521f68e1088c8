package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

import java.io.InputStream;

/**
 * The class supports modifying of Word documents based on the content of 
 * bookmarks. New material will be merged into the Word document by adding a 
 * chemical structure, set of chemical structures, or simply by adding plain 
 * text to a bookmark.
 */
@PublicAPI
public interface IDocumentTemplateWriter
{
    /**
     * Each structure overload has a form with ITemplateWriterOptions. Their FileNameGeneration
     * setting decides how each report file is named.
     */
    void addStructure(IMoleculeData structure) throws Exception;

    void addStructure(IMoleculeData structure, ITemplateWriterOptions options) throws Exception;

    void addStructures(IMoleculeData[] structures) throws Exception;

    void addStructures(IMoleculeData[] structures, ITemplateWriterOptions settings) throws Exception;

    /**
     * A document can be loaded from a path or from a stream. Each form has a variant that takes
     * options.
     */
    void load(String documentPath) throws Exception;

    void load(String documentPath, ITemplateWriterOptions settings) throws Exception;

    /**
     * Loads from an InputStream instead of a path. The options variant follows.
     */
    void load(InputStream inputStream) throws Exception;

    void load(InputStream inputStream, ITemplateWriterOptions settings) throws Exception;

    /**
     * Merges the reports into the main document and removes all bookmarks.
     */
    void merge(final String outputFile, boolean deteleReportFiles) throws Exception;

    /**
     * Returns a list of generated reports. Every report is a valid Word document.
     * @return  List of temporary document file full names,
     */
    String[] getReportedFiles() throws Exception;

    /**
     * Deletes all bookmarks from the main document. Use this mehtod to delete the generated reports as well.
     */
    void close();
}
