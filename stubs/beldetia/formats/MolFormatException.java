package beldetia.formats;

import java.io.IOException;

/**
 * Stand-in for the toolkit's MolFormatException: a molecule or a format
 * string could not be read or written.
 */
public class MolFormatException extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     *
     * @param message what went wrong
     */
    public MolFormatException(String message) {
        super(message);
    }

    /**
     * Creates the exception with its cause.
     *
     * @param message what went wrong
     * @param cause the underlying exception
     */
    public MolFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
