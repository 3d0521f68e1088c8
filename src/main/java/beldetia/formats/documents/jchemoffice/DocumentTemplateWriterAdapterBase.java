/*
 * Drives one report at a time from a template document. openReport names the report file in the
 * target folder, creates it from the template if it is absent, and opens it. processOneStructure
 * replaces tagged shapes with rendered molecule pictures. closeReport saves the report and packs
 * the collected resources into its zip. The template and the current report share one
 * TemplateWriterDocumentResource, so openReport must come before processOneStructure and
 * closeReport.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.util.ArgumentException;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.ooxml.POIXMLDocument;

abstract class DocumentTemplateWriterAdapterBase<T extends POIXMLDocument> implements ITemplateWriterTasksAdapter<T>
{
    //#region fields
    private final TemplateWriterDocumentResource<T> _documents;
    private final String _targetFolder;
    private InputStream _reportDocumentStream = null;
    private String _file = null;
    /**
     * Default options; openReport replaces them only when given non-null options, so a later null
     * keeps the previous report's options.
     */
    private ITemplateWriterOptions _options = new TemplateWriterOptions();
    //#endregion
    
    //#region constructor
    DocumentTemplateWriterAdapterBase(InputStream template, String targetFolder, XmlUtility utility)
            throws Exception {
        
        // The target folder is checked before the template is opened, so an invalid folder never
        // reads the template stream.
        java.io.File f = new java.io.File(targetFolder);
        if (!f.isDirectory())
            throw new ArgumentException(targetFolder + " is not a valid directory for reports!");
        
        _targetFolder = targetFolder;
        T templateDocument = openDocument(template);
        _documents = new TemplateWriterDocumentResource<T>(templateDocument, utility);
    }
    //#endregion
    
    //#region abstracts
    protected abstract T openDocument(InputStream inputStream) throws IOException;
    protected abstract String getFileExension() throws IOException;
    protected abstract String generateDocumentPictureAndReturnId(IDocumentShape shape, MolConverter molConverter)
            throws Exception;
    //#endregion
    
    //#region getters
    @Override
    public TemplateWriterDocumentResource<T> getDocuments() { return _documents; }
    //#endregion

    //#region openReport
    @Override
    public void openReport(String generatedName, ITemplateWriterOptions options)
            throws IOException {
        // set report related data.
        if (options != null)
            _options = options;
        
        // Example: folder /out, name r1 and extension docx give /out/r1.docx on a system whose
        // separator is a slash.
        _file = _targetFolder + File.separator + generatedName + "." + getFileExension();

        // create a new report document from a template.
        if (!new File(_file).exists())
            getDocuments().saveTemplate(_file);

        // open the report document from the report file.
        _reportDocumentStream = new FileInputStream(_file);
        // The stream is closed here only on failure; on success it stays open until closeReport.
        // An existing report file is opened as it is, not rebuilt from the template.
        try {
            getDocuments().setReportDocument(openDocument(_reportDocumentStream));
        } catch (IOException | RuntimeException ex) {
            _reportDocumentStream.close();
            throw ex;
        }
    }
    //#endregion

    //#region closeReport
    @Override
    public void closeReport()
            throws IOException {
        // close the input stream.
        if (_reportDocumentStream != null) {
            _reportDocumentStream.close();
            _reportDocumentStream = null;
        }

        // save the report document in file and clean references.
        getDocuments().saveReport(_file);
        // The report is saved before its reference is cleared, and ReplaceZipContent then rewrites
        // the saved file with the collected resources; clearing them afterwards keeps one report's
        // resources out of the next.
        getDocuments().setReportDocument(null);

        // put the permanent resources in zip, then clean them.
        ZipFileHandler.ReplaceZipContent(_file, getDocuments().getResources());
        getDocuments().getResources().clear();
    }
    //#endregion

    //#region TemplateWriterTasks functions
    @Override
    public String getFile() { return _file; }

    protected void processOneStructure(IDocumentShape shape, IMoleculeData structure)
            throws Exception {
        // Shapes whose alternate text is not a recognized code, or that fail selectByValidation,
        // are left untouched.
        TemplateSettingsCode settingsCode = new TemplateSettingsCode(shape.getAlternateText());
        if (!settingsCode.isBeldeTiaCode()) return;

        if (!shape.selectByValidation()) return;

        // get a new image of the molecule by using the generated rendering settings.
        Dimension originalSize = shape.getSize(getDocuments().getXMLUtility());
        
        // The picture is rendered at the shape's current size, with the rendering settings decoded
        // from its alternate text and the DPI factor taken from the current options.
        String newSettings = ImageRenderingSettings.fromSettingsSet(getDocuments().getXMLUtility().toIntExact(originalSize.getWidth()), getDocuments().getXMLUtility().toIntExact(originalSize.getHeight()), settingsCode.getRendeingSettings(), false);

        ReportSettings settings = ImageRenderingSettings.getNewReportSettings(newSettings, false);
        settings.setDPIFactor(_options.getDPIFactor());
        MolConverter converter = new MolConverter(structure, settings);
        
        String id = generateDocumentPictureAndReturnId(shape, converter);
        // The shape's text is emptied and its alternate text replaced with the new code, so the
        // picture keeps a code describing the molecule and settings used.
        shape.addPicture(id);
        shape.setText("");

        // replace the alternative text
        shape.setAlternateText(CodeGenerator.generateCode(converter.getMoleculeData(), converter.getSettings()));
    }
    //#endregion
}
