package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

import java.io.IOException;
import java.util.List;

/**
 * A reader that collects the structures found in a document. Failures are reported through
 * getExceptions.
 */
@PublicAPI
public interface IDocumentReader
{
    List<MoleculeMap> getAllStructures() throws Exception;

    boolean isDocumentJCO();

    /**
     * Despite the "is" prefix, this returns a MoleculeMap for the given object, not a flag.
     */
    MoleculeMap isObjectJCO(Object value);

    /**
     * Closes the the original Word document.
     */
    void close() throws IOException;

    /**
     * Returns the cell exceptions
     * @return the cell exceptions
     */
    BatchProcessingException getExceptions();
}
