package beldetia.util;

/**
 * Stand-in for the toolkit's ArgumentException: a checked exception for an
 * invalid argument.
 */
public class ArgumentException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     *
     * @param message what is wrong with the argument
     */
    public ArgumentException(String message) {
        super(message);
    }
}
