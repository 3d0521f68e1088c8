package beldetia.formats.documents.jchemoffice;

/**
 * Base of the operations that process many items in one call and collect
 * the errors of the single items instead of stopping at the first one.
 */
abstract class BatchOperationBase {

    /**
     * The errors collected during the current batch operation.
     */
    private final BatchProcessingException _exceptions = new BatchProcessingException(this);

    /**
     * Initializes a new instance of the batch operation.
     */
    protected BatchOperationBase() {
    }

    /**
     * Gets the errors collected during the last batch operation.
     *
     * @return the collected errors, never null
     */
    public BatchProcessingException getExceptions() {
        return _exceptions;
    }

    /**
     * Gets the message of the exception thrown when the batch operation
     * had errors.
     *
     * @return the message describing the failed batch operation
     */
    protected abstract String getBatchExceptionMessage();
}
