package beldetia.license;

/**
 * Stand-in for the toolkit's Base64 codec: hands on to {@link java.util.Base64}
 * (standard alphabet, no line breaks when encoding).
 */
public final class Base64 {

    private Base64() {
    }

    /**
     * Encodes bytes as Base64.
     *
     * @param data the bytes to encode
     * @return the ASCII bytes of the Base64 text
     */
    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    /**
     * Decodes Base64 text; line breaks in the text are skipped.
     *
     * @param data the Base64 text
     * @return the decoded bytes
     */
    public static byte[] decode(String data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
