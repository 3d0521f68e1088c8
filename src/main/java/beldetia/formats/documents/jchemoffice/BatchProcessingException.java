package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the errors of a batch operation (e.g. reading or writing many
 * structures) and is thrown when the operation has finished with errors.
 * The first collected error is reported as the cause.
 */
@PublicAPI
public class BatchProcessingException extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * The operation whose errors are collected.
     */
    private final transient BatchOperationBase _owner;

    /**
     * The collected errors.
     */
    private final List<Throwable> _causes = new ArrayList<Throwable>();

    /**
     * Initializes a new instance for the given batch operation.
     *
     * @param owner the batch operation that supplies the message
     */
    BatchProcessingException(BatchOperationBase owner) {
        _owner = owner;
    }

    /**
     * Removes all the collected errors.
     */
    public void clear() {
        _causes.clear();
    }

    /**
     * Adds an error to the collected ones.
     *
     * @param cause the error to add
     */
    public void addCause(Throwable cause) {
        if (cause != null) {
            _causes.add(cause);
        }
    }

    /**
     * Throws this exception when it holds any errors.
     *
     * @throws BatchProcessingException when errors have been collected
     */
    public void throwThemWhenNeed() throws BatchProcessingException {
        if (!_causes.isEmpty()) {
            fillInStackTrace();
            throw this;
        }
    }

    /**
     * Gets the message of the batch operation that collected the errors.
     *
     * @return the message of the batch operation
     */
    @Override
    public String getMessage() {
        return _owner == null ? super.getMessage() : _owner.getBatchExceptionMessage();
    }

    /**
     * Gets the first collected error.
     *
     * @return the first collected error, or null when there is none
     */
    @Override
    public synchronized Throwable getCause() {
        return _causes.isEmpty() ? null : _causes.get(0);
    }
}
