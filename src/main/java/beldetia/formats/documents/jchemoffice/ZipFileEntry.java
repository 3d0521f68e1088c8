package beldetia.formats.documents.jchemoffice;

/**
 * Content of a zip (package) entry that is written into the zip directly.
 */
class ZipFileEntry {

    private final String _key;
    private final byte[] _value;

    /**
     * Initializes a new instance.
     *
     * @param partName the name of the entry (package part name)
     * @param data the content of the entry
     */
    ZipFileEntry(String partName, byte[] data) {
        _key = partName;
        _value = data;
    }

    /**
     * Gets the name of the entry.
     *
     * @return the entry name
     */
    String getkey() {
        return _key;
    }

    /**
     * Gets the content of the entry.
     *
     * @return the entry content
     */
    byte[] getValue() {
        return _value;
    }
}
