package beldetia.formats;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for the toolkit's CloseableWriter: writes items to an underlying
 * stream that {@link #close()} closes.
 *
 * @param <T> the type of the written items
 */
public interface CloseableWriter<T> extends Closeable {

    /**
     * Writes one item.
     *
     * @param item the item
     * @throws IOException if writing fails
     */
    void write(T item) throws IOException;
}
