package beldetia.formats.documents.jchemoffice;

import java.awt.Color;

/**
 * String utilities
 */
abstract class StringUtil {

    /**
     * The empty string
     */
    public static final String Empty = "";

    /**
     * Checks whether the given string is null or empty
     *
     * @param value the string to check
     * @return true if the string is null or empty
     */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Null safe string comparison
     *
     * @param value1 the first string
     * @param value2 the second string
     * @return true if both are null or they are equal
     */
    public static boolean equals(String value1, String value2) {
        return value1 == null ? value2 == null : value1.equals(value2);
    }

    /**
     * Returns the given string or throws an exception if it is null or empty
     *
     * @param value the string to check
     * @return the given string
     */
    public static String checkNullorEmptyException(String value) {
        if (isNullOrEmpty(value)) {
            throw new IllegalArgumentException("The value cannot be null or empty.");
        }
        return value;
    }

    /**
     * Returns the color as a hexadecimal RRGGBB string
     *
     * @param color the color
     * @return the RRGGBB string of the color
     */
    public static String getColorString(Color color) {
        return String.format("%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
    }
}
