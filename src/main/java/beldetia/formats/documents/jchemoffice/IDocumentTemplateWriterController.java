/*
 * Contract for template reports: report builds one per structure, and mergeReports combines them
 * into an output file. getAllReports lists them and deleteReports forgets them, optionally
 * deleting the files; errors are gathered in the passed BatchProcessingException.
 */
package beldetia.formats.documents.jchemoffice;

/**
 * Defines command to generate reports
 */
interface IDocumentTemplateWriterController
{
    void report(final IMoleculeData structure, ITemplateWriterOptions options,
                BatchProcessingException processingExceptions) throws Exception;

    void mergeReports(String outputFile, ITemplateWriterOptions options, 
                       BatchProcessingException processingExceptions) throws Exception;

    void deleteReports(boolean deleteReportAsFile);

    String[] getAllReports();
}
