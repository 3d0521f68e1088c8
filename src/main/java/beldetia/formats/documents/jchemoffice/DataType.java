package beldetia.formats.documents.jchemoffice;

/**
 * Data type of the word document additional data.
 */
public enum DataType {

    /**
     * Marks whether an additional data item holds a structure or plain text.
     */
    Structure,
    Text;
}
