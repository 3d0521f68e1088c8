package beldetia.formats.documents.jchemoffice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Output stream collecting the written text in memory.
 */
class StringBufferOutputStream extends ByteArrayOutputStream {

    /**
     * Initializes a new, empty instance.
     */
    StringBufferOutputStream() {
    }

    /**
     * Gets the written text.
     *
     * @return the written bytes decoded as UTF-8
     */
    @Override
    public synchronized String toString() {
        return toString(StandardCharsets.UTF_8);
    }
}
