package beldetia.formats.documents.jchemoffice;

/**
 * tag to access to MS Office PowerPoint objects
 */
class Tag {

    private final String _name;
    private final String _value;
    /**
     * The shape is null unless the three-argument constructor is used.
     */
    private PowerPointShape _shape;
    /**
     * Value given to tags created with a name only.
     */
    final static String CXN = "BELDETIA_BOOKMARK";

    /**
     *
     * @param name tag name
     */
    public Tag(String name) {
        this._name = name;
        this._value = CXN;
    }

    /** 
     * Create a tag with both name and value.
     * @param name The name of the tag to be matched with the Word BookmarkStart
     * tags.
     *
     * @param value The value to be set to where the BookmarkStart is located.
     *
     */
    public Tag(String name, String value) {
        this._name = name;
        this._value = value;
    }
    /**
     * Create a named tag with shape
     * @param name name of the tag to be matched with the PowerPoint shapre.
     * @param value the value to be set.
     * @param shape the tag
     */
    public Tag(String name, String value, PowerPointShape shape) {
        this._name = name;
        this._value = value;
        this._shape = shape;
    }
    

    /**
     * Get the name of the tag. used to identify the token.
     *
     * @return The name of the tag.
     */
    public String getName() {
        return _name;
    }

    /**
     * Get the value of the tag.
     *
     * @return The value.
     */
    public String getValue() {
        return _value;
    }

    /**
     * Get the shape; the object location in the slide.
     *
     * @return The shape.
     */
    public PowerPointShape getShape() {
        return _shape;
    }
}
