package beldetia.formats.documents.jchemexcel;

import com.beldetia.common.annotations.PublicAPI;

import java.io.InputStream;

/**
 * Each call builds a new, independent WorkbookReader.
 */
@PublicAPI
public class WorkbookHandlerFactory
{
    /**
     * Creates IWorkbookReader instance which is able to traverse thorough the Excel document.
     * @param filePath The path of the Excel document.
     * @return The workbook reader that is able to iterate through the Excel document.
     * @throws Exception The exception that occurs when the workbook could not be created (e.g. file not found exception).
     */
    public static IWorkbookReader createWorkbookReader(String filePath) throws Exception
    {
        // Errors while opening or parsing the document propagate to the caller, and no reader is
        // returned.
        return new WorkbookReader(filePath);
    }
    
    /**
     * Creates IWorkbookReader instance which is able to traverse thorough the Excel document.
     * @param inputStream The inputStream contains the content of Excel document.
     * @return The workbook reader that is able to iterate through the Excel document.
     * @throws Exception The exception that occurs when the workbook could not be created (e.g. file not found exception).
     */
    public static IWorkbookReader createWorkbookReader(InputStream inputStream) throws Exception
    {
        return new WorkbookReader(inputStream);
    }
}
