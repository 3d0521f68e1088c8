package com.beldetia.version;

/**
 * Stand-in for the toolkit's VersionInfo: hands out the library's version
 * (the version of this Maven project).
 */
public final class VersionInfo {

    private static final String VERSION = "1.0.0";

    private VersionInfo() {
    }

    /**
     * Returns the version of the library.
     *
     * @return the version string, e.g. "1.0.0"
     */
    public static String getVersion() {
        return VERSION;
    }
}
