package beldetia.formats.documents.jchemoffice;

import beldetia.marvin.io.image.ImageExporter;
import beldetia.util.ArgumentException;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.naming.OperationNotSupportedException;

import org.apache.poi.ooxml.POIXMLDocument;

abstract class DocumentConverterBase<T extends POIXMLDocument> extends DocumentBase implements IDocumentConverter {

    /**
     * Set by setConversionOption and cleared by close. While it is set, no other conversion can
     * change the settings.
     */
    private AtomicBoolean _busy = new AtomicBoolean(false);
    private ConverterDocumentResource<T> _document;

    //<editor-fold defaultstate="collapsed" desc=" Construction ">
    /**
     * Initializes a new instance of the converting service for the
     * given file path.
     */
    protected DocumentConverterBase(String filePath) throws IOException {
        super(filePath);
        _document = loadDocument();
        this._conversionOption = new ConversionOptions();

    }

    protected abstract ConverterDocumentResource<T> loadDocument() throws IOException;

    protected ConverterDocumentResource<T> getDocument() {
        return _document;
    }

    protected void reOpen() throws Exception {
        if (_busy.get()) {
            return;
        }

        // Reloads only after the document was closed. This also drops the old output stream, so a
        // new one is opened on the next write.
        if (_document.isNull()) {
            _outputStream = null;
            init();
            _document = loadDocument();
        }
        // This marks the converter busy again and reapplies the stored options' DPI factor.
        setConversionOption(_conversionOption);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Convert-all ">
    /**
     * Converts all chemical structures in a Word document using the given
     * settings for rendering and writes the result to the input streem or to
     * the file path depending on the constructor call.
     *
     * @param moleculeImageSettingsFormat The settings used for converting
     * structures into an image in the format described
     *
     */
    @Override
    public void convertAll(String moleculeImageSettingsFormat)
            throws Exception {
        // Uses default options, so structures keep the size of the objects they replace.
        convertAll(moleculeImageSettingsFormat, new ConversionOptions());
    }

    @Override
    public void convertAll(String moleculeImageSettingsFormat, IConversionOptions conversionOption)
            throws Exception {
        // Throws if a conversion is already running, before any settings are touched.
        setConversionOption(conversionOption);
        try {
            try {
                this._reportSettings.setImageSettings(moleculeImageSettingsFormat);
            } catch (Exception ex) {
                throw new Exception("Unable to apply new chemical rendering style on the document!", ex);
            }
            findAndReplaceStructures();
        } finally {
            // The document is written and all streams are closed even when the conversion fails.
            // This also clears the busy flag.
            this.close();
        }
    }

    /**
     * Converts all chemical structures in a Word document using the given image
     * writer for rendering and writes the result back to the input streem or to
     * the file path depending on the constructor call.
     *
     * @param imageWriter The image writer used for converting the structures
     * into an image
     *
     */
    @Override
    public void convertAll(ImageExporter imageWriter)
            throws Exception {
        convertAll(imageWriter, new ConversionOptions());
    }

    /**
     * Converts all chemical structures in a Word document using the given image
     * writer for rendering and writes the result back to the input streem or to
     * the file path depending on the constructor call.
     *
     * @param imageWriter The image writer used for converting the structures
     * into an image
     * @param conversionOption The conversion options
     *
     */
    @Override
    public void convertAll(ImageExporter imageWriter, IConversionOptions conversionOption)
            throws Exception {
        setConversionOption(conversionOption);
        try {
            try {
                this._reportSettings.setImageWriter(imageWriter);
            } catch (Exception ex) {
                throw new Exception("Unable to apply new chemical rendering style on the document!", ex);
            }
            findAndReplaceStructures();
        } finally {
            this.close();
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Settings ">
    private ReportSettings _reportSettings = new ReportSettings();

    protected ReportSettings getReportSettings() {
        return _reportSettings;
    }

    /**
     * Get the report settings fro mthe converter
     *
     * @param jCOObjectWidth
     * @param jCOObjectHeight
     * @return the report settings based on the arguments
     */
    private ReportSettings getConverterReportSettings(int jCOObjectWidth, int jCOObjectHeight) throws ArgumentException, Exception {
        String newSettings = ImageRenderingSettings.fromSettingsSet(jCOObjectWidth, jCOObjectHeight, getReportSettings().getImageSettings(), getReportSettings().getValidateImageSettings());
        return ImageRenderingSettings.getNewReportSettings(newSettings, getReportSettings().getValidateImageSettings());
    }

    /**
     * Get the report settings fro mthe converter without any parameters
     *
     *
     * @return the report settings based on the current settings
     */
    private ReportSettings getConverterReportSettingsForNewSize() throws ArgumentException, Exception {
        String newSettings = getReportSettings().getImageSettings();
        return ImageRenderingSettings.getNewReportSettings(newSettings, getReportSettings().getValidateImageSettings());
    }

    protected DocumentImages.DocumentImage createDocumentImage(CodeGenerator codeGenerator, long width, long height) throws Exception {

        // Structures with the same id reuse one rendered image instead of rendering again.
        if (getDocument().getResources().hasItem(codeGenerator.getId())) {
            return getDocument().getResources().getItem(codeGenerator.getId());
        } else {
            return getDocument().getResources().add(codeGenerator.getId(),
                    getMolConverter(
                            codeGenerator.toMoleculeData(),
                            getDocument().getXMLUtility().toIntExact(width),
                            getDocument().getXMLUtility().toIntExact(height)));
        }
    }

    protected MolConverter getMolConverter(IMoleculeData moleculeData, int width, int height) throws Exception {
        if (getReportSettings().getImageGenerationMethod() == ImageGenerationType.ImageWriter) {
            // With an image writer, the size is passed only when keepSize is set. Otherwise the
            // writer's own size is used.
            return (getConversionOption().getKeepSize())
                    ? new MolConverter(moleculeData, getReportSettings(), width, height)
                    : new MolConverter(moleculeData, getReportSettings());
        }
        // With a formatting string, new settings are built either from the object's size or from
        // the current settings alone.
        ReportSettings settings = (getConversionOption().getKeepSize())
                ? getConverterReportSettings(width, height)
                : getConverterReportSettingsForNewSize();
        // The DPI factor is copied explicitly so the derived settings render at the converter's
        // factor.
        settings.setDPIFactor(getReportSettings().getDPIFactor());
        return new MolConverter(moleculeData, settings);
    }

    private OutputStream _outputStream;

    protected OutputStream getOutputStream() throws IOException {
        if (_outputStream == null) {
            // The input is closed before opening the output. With a file path, the output
            // overwrites the same file being read.
            if (getInputStream() != null)
                getInputStream().close();
            if (StringUtil.isNullOrEmpty(getFilePath())) {
                // With no file path, the result is collected in memory.
                _outputStream = new ByteArrayOutputStream();
            } else {
                _outputStream = new FileOutputStream(getFilePath());
            }
        }
        return _outputStream;
    }
    //</editor-fold>

    @Override
    public void close() throws IOException {
        _busy.set(false);
        try {
            // The document is written first, then the input stream is closed. The output stream is
            // flushed and closed in finally, even if writing fails.
            _document.close(getOutputStream());
            super.close();
        } finally {
            closeOutputStream();
        }
    }

    private void closeOutputStream() throws IOException {
        if (_outputStream != null)
            try {
                _outputStream.flush();
                _outputStream.close();
            } catch (IOException exception) { 
            throw new IOException("Can not close the output stream!", exception);
            }
    }

    @Override
    protected String getBatchExceptionMessage() {
            return "Errors ocurred while converting all molecules in the document!";
    }

    protected abstract void findAndReplaceStructures() throws Exception;

    private IConversionOptions _conversionOption = new ConversionOptions();

    protected IConversionOptions getConversionOption() {
        return _conversionOption;
    }

    private void setConversionOption(IConversionOptions conversionOption) throws OperationNotSupportedException {
        if (!_busy.compareAndSet(false, true)) {
            throw new OperationNotSupportedException("Cannot change the settings if the conversion is already running for the document!");
        }

        // A null option keeps the previous options and DPI factor, but the busy flag is still set.
        if (conversionOption != null) {
            _conversionOption = conversionOption;
            this._reportSettings.setDPIFactor(conversionOption.getDPIFactor());
        }
    }
}
