/*
 * Base for document writers that pairs the input read by DocumentBase with an output stream
 * written on close. The output stream comes from one of three places: a file stream opened at once
 * for a new document at a path, a stream supplied by the caller, or getOutputStream on first use.
 * close closes the base class first and then flushes and closes the output even if that fails.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract class DocumentWriterBase extends DocumentBase implements IDocumentWriter
{
    private OutputStream _outputStream;

    /**
     * An existing document at a path gets no output stream here; getOutputStream opens it later,
     * after closing the input, because the same path is first read and then overwritten.
     */
    protected DocumentWriterBase(final String filePath) throws IOException
    {
        super(filePath);
        if (IsDocumentNew())
        {
            _outputStream = new FileOutputStream(filePath);
        }
    }

    protected DocumentWriterBase(final InputStream inputStream, final OutputStream outputStream) throws IOException
    {
        super(inputStream);
        _outputStream = outputStream;
    }

    protected DocumentWriterBase(final OutputStream outputStream) throws IOException
    {
        // Starts from an empty input, so nothing is read before writing to the caller's stream.
        super(new ByteArrayInputStream(new byte[0]));
        _outputStream = outputStream;
    }

    /**
     * Creates a table model object.
     * @param   rowCount        Number of rows.
     * @param   columnCount     Number of columns.
     * @return                  The table model object which to be added to the document.
     * @see #addTable
     */
    @Override
    public ITableModel createTableModel(int rowCount, int columnCount)
    {
        return new TableModel(rowCount, columnCount);
    }

    protected OutputStream getOutputStream() throws IOException
    {
        if (_outputStream == null)
        {
            if (getInputStream() != null)
            {
                getInputStream().close();
            }

            // With no file path, a fresh ByteArrayOutputStream is returned but not stored, so each
            // call gets a new buffer and close never flushes it.
            if (StringUtil.isNullOrEmpty(getFilePath()))
            {
                return new ByteArrayOutputStream();
            }
            else
            {
                _outputStream = new FileOutputStream(getFilePath());
            }
        }

        return _outputStream;
    }

    /**
     * Closes the document and releases all allocated resources. Chenges will be
     * saved during this operation.
     */
    @Override
    public void close() throws IOException
    {
        try
        {
            super.close();
        }
        finally
        {
            if (_outputStream != null)
            {
                // Try-with-resources closes the stream after the flush. An IOException thrown here
                // is wrapped and replaces any exception already thrown by super.close.
                try (OutputStream outputStream = _outputStream)
                {
                    outputStream.flush();
                }
                catch (IOException exception)
                {
                    throw new IOException("Can not close the output stream!", exception);
                }
            }
        }
    }

    @Override
    protected String getBatchExceptionMessage()
    {
        return "Errors ocurred while writing out molecules into document!";
    }

    /**
     * Reads only cell (0,0); a null or empty tag gives false.
     */
    protected static boolean hasIdTagDefinedForTheSingleCell(final ITableModel tableModel)
    {
        return !StringUtil.isNullOrEmpty(tableModel.getItem(0, 0).getData().getTag());
    }

    protected static boolean isSingleCellTable(final ITableModel tableModel)
    {
        return tableModel.getRowCount() == 1 && tableModel.getColumnCount() == 1;
    }
}
