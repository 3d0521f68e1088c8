package beldetia.license;

/**
 * Stand-in for the toolkit's LicenseHandler. There is no licence server here,
 * so every check is refused; tests replace the instance with a mock.
 */
public class LicenseHandler {

    private static final LicenseHandler INSTANCE = new LicenseHandler();

    private LicenseHandler() {
    }

    /**
     * Returns the shared licence handler.
     *
     * @return the licence handler
     */
    public static LicenseHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Checks the licence of a product. The stand-in always refuses.
     *
     * @param product the product name
     * @throws LicenseException always: no licence can be validated
     */
    public void checkLicense(String product) throws LicenseException {
        throw new LicenseException("No valid license for \"" + product
                + "\": the license check of this build always refuses.");
    }
}
