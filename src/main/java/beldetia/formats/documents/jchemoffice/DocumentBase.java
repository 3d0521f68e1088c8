/*
 * Tracks where a document is read from: a file path or a stream the caller supplies. It records
 * whether the document is new, meaning the file is missing or the stream is empty. The file
 * constructor opens its own FileInputStream through init. close shuts only streams this class
 * opened.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

abstract class DocumentBase extends BatchOperationBase {

    /**
     * Both public constructors chain here through this(). It is private so a subclass must pass a
     * path or a stream.
     */
    private DocumentBase() {
    }

    /**
     * Initializes a new instance of the service.
     *
     * @param filePath The input file path (can be different from the file path
     * in case of readonly or writeonly).
     */
    protected DocumentBase(String filePath) throws IOException {
        this();
        if (StringUtil.isNullOrEmpty(filePath)) {
            throw new IOException("File name is empty!");
        }
        this._filePath = filePath;
        init();
    }

    /**
     * init may be called again on the same path. It closes any stream already open before opening
     * a fresh one, so no earlier FileInputStream is left dangling.
     */
    protected void init() throws IOException {
        File file = new File(_filePath);
        if (file.exists()) {
            if (_inputStream != null) {
                _inputStream.close();
            }
            _inputStream = new FileInputStream(_filePath);
            _isDocumentNew = false;
        } else {
            _isDocumentNew = true;
        }
    }

    @SuppressWarnings("LeakingThisInConstructor")
    protected DocumentBase(InputStream inputStream) throws IOException {
        this();
        if (inputStream == null)
            throw new IOException("The input stream is null!");
        // If available() reports zero bytes, the document is treated as new and the stream is not
        // kept.
        if (inputStream.available() == 0)
            _isDocumentNew = true;
        else {
            _inputStream = inputStream;
            _isDocumentNew = false;
        }
    }
    
    /**
     * Stays empty for the stream constructor. isExistingSource relies on that to tell a caller's
     * stream from a file this class opened.
     */
    private String _filePath = StringUtil.Empty;

    /**
     * Gets the file path for the working file.
     */
    protected String getFilePath() {
        return _filePath; 
    }
    
    private boolean _isDocumentNew;
    protected boolean IsDocumentNew() {
        return _isDocumentNew; 
    }

    private InputStream _inputStream;

    protected InputStream getInputStream() {
        return _inputStream;
    }

    public void close() throws IOException {
        if (_inputStream != null) {
            try {
                // A caller's stream (no path, not new) is left open for its owner. A stream opened
                // from a path is closed.
                if (!isExistingSource())
                    _inputStream.close();
            } catch (IOException exception) {
                throw new IOException("Could not close the input stream!", exception);
            }
        }
        
    }

    private boolean isExistingSource() {
        return StringUtil.isNullOrEmpty(getFilePath()) && !IsDocumentNew();
    }

    @Override
    public void finalize() throws Throwable {
        close();
        super.finalize();
    }
}
