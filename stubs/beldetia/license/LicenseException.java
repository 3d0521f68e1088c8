package beldetia.license;

import java.io.IOException;

/**
 * Stand-in for the toolkit's LicenseException: the checked exception of a
 * refused licence check.
 */
public class LicenseException extends IOException {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     *
     * @param message the reason of the refusal
     */
    public LicenseException(String message) {
        super(message);
    }
}
