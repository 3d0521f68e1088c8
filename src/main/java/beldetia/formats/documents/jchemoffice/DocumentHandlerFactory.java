/*
 * Static factory that checks the product license and then builds the PowerPoint or Word
 * implementation of a reader, writer, converter, template writer or OLE converter. Every public
 * method calls validateLicense before it touches any argument, so a missing license fails the call
 * before any file or stream is used. Dispatch compares documentType with DocumentType.PPT and
 * DocumentType.Word. Any other value, null included, ends in IllegalArgumentException. The OLE
 * converter is the exception: it has no PowerPoint implementation and rejects PPT with its own
 * error.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;

import com.beldetia.common.annotations.PublicAPI;
import com.jacob.com.NotImplementedException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@PublicAPI
public class DocumentHandlerFactory
{
    public static IDocumentWriter createDocumentWriter(DocumentType documentType, String filePath)
            throws Exception {
        validateLicense();
        if (documentType == DocumentType.PPT) {
            return new PowerPointDocumentWriter(filePath);
        } else if (documentType == DocumentType.Word) {
            return new WordDocumentWriter(filePath);
        } else {
            throw new IllegalArgumentException();
        }
    }
    
    public static IDocumentWriter createDocumentWriter(DocumentType documentType, InputStream inputStream, OutputStream outputStream)
            throws Exception {
        validateLicense();
        // A null output stream is replaced with an in-memory ByteArrayOutputStream, so the chosen
        // writer always receives a non-null target.
        if (outputStream == null)
            outputStream = new ByteArrayOutputStream();
        if (documentType == DocumentType.PPT) {
            return new PowerPointDocumentWriter(inputStream, outputStream);
        } else if (documentType == DocumentType.Word) {
            return new WordDocumentWriter(inputStream, outputStream);
        } else {
            throw new IllegalArgumentException();
        }
    }
    
    public static IDocumentWriter createDocumentWriter(DocumentType documentType, OutputStream outputStream)
            throws Exception {
        validateLicense();
        if (outputStream == null)
            outputStream = new ByteArrayOutputStream();
        if (documentType == DocumentType.PPT) {
            return new PowerPointDocumentWriter(outputStream);
        } else if (documentType == DocumentType.Word) {
            return new WordDocumentWriter(outputStream);
        } else {
            throw new IllegalArgumentException();
        }
    }

	private static void validateLicense() throws LicenseException 
	{
        // Throws LicenseException when the named product license is not available; every factory
        // relies on this to abort before constructing anything.
        LicenseHandler.getInstance().checkLicense("JChem for Office Java API");
    }
    
    public static IDocumentReader createDocumentReader(DocumentType documentType, String filePath)
            throws Exception {
		validateLicense();
        if (documentType == DocumentType.PPT) {
            return new PowerPointDocumentReader(filePath);
        } else if (documentType == DocumentType.Word) {
            return new WordDocumentReader(filePath);
        } else {
            throw new IllegalArgumentException();
        }
    }
    
    public static IDocumentReader createDocumentReader(DocumentType documentType, InputStream inputStream)
            throws Exception {
		validateLicense();
        if (documentType == DocumentType.PPT) {
            return new PowerPointDocumentReader(inputStream);
        } else if (documentType == DocumentType.Word) {
            return new WordDocumentReader(inputStream);
        } else {
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * Converter for an existing document at filePath; unlike the readers and writers, there is no
     * stream overload.
     */
    public static IDocumentConverter createDocumentConverter(DocumentType documentType, String filePath)
            throws Exception {
		validateLicense();
        if (documentType == DocumentType.PPT) {
            return new PowerPointDocumentConverter(filePath);
        } else if (documentType == DocumentType.Word) {
            return new WordDocumentConverter(filePath);
        } else {
            throw new IllegalArgumentException();
        }
    }
    
    public static IDocumentTemplateWriter createDocumentTemplateWriter(DocumentType documentType, String templateFilePath, String targetPath)
            throws Exception {
		validateLicense();
		// Opens the template file, delegates to the stream overload and closes the stream in
		// finally, even when construction fails. Because the stream is closed as soon as the
		// writer is returned, the writer must read everything it needs from the template during
		// construction. The license is checked here before the file is opened, and once more in
		// the delegate.
		FileInputStream stream = new FileInputStream(new File(templateFilePath));
		try { return createDocumentTemplateWriter(documentType, stream, targetPath); }
		finally { stream.close(); }
    }
    
    public static IDocumentTemplateWriter createDocumentTemplateWriter(DocumentType documentType, InputStream inputTemplateStream, String targetPath)
            throws Exception { 
		validateLicense();
        if (documentType == DocumentType.PPT) {
            return new PowerPointDocumentTemplateWriter(inputTemplateStream, targetPath);
        } else if (documentType == DocumentType.Word) {
            return new WordDocumentTemplateWriter(inputTemplateStream, targetPath);
        } else {
            throw new IllegalArgumentException();
        }
    }
    
    public static IDocumentConverter createDocumentOLEConverter(DocumentType documentType, String filePath)
            throws IOException
    {
        // Defaults to SupportedOLETypes.ALL, so every supported OLE type is converted.
        return createDocumentOLEConverter(documentType, filePath, SupportedOLETypes.ALL);
    }
    
    public static IDocumentConverter createDocumentOLEConverter(DocumentType documentType, String filePath, SupportedOLETypes oleTypes)
            throws IOException {
		validateLicense();
        if (documentType == DocumentType.PPT) {
            // PowerPoint is rejected with an IOException that wraps a NotImplementedException, not
            // with IllegalArgumentException, so callers can tell a valid but unsupported type from
            // an invalid one.
            throw new IOException(new NotImplementedException("Not implemented with the embedded Apache POI version yet."));
        } else if (documentType == DocumentType.Word) {
            return new WordDocumentOleConverter(filePath, oleTypes);
        } else {
            throw new IllegalArgumentException();
        }
    }
}
