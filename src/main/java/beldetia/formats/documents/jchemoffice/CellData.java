package beldetia.formats.documents.jchemoffice;

/**
 * The data of a table cell: a text or a structure. The tag of a structure
 * cell holds the id of the molecule.
 */
class CellData implements ICellData {

    private DataType _type = DataType.Text;
    private Object _value = StringUtil.Empty;
    private String _tag = StringUtil.Empty;

    /**
     * Initializes a new instance holding an empty text.
     */
    CellData() {
    }

    /**
     * Assigns a structure to the cell and copies the id of the molecule
     * into the tag.
     *
     * @param moledData the structure
     */
    @Override
    public void Assign(IMoleculeData moledData) {
        _type = DataType.Structure;
        _value = moledData;
        String id = moledData == null ? null : moledData.getId();
        _tag = id == null ? StringUtil.Empty : id;
    }

    /**
     * Assigns a text to the cell.
     *
     * @param val the text
     */
    @Override
    public void Assign(String val) {
        _type = DataType.Text;
        _value = val == null ? StringUtil.Empty : val;
    }

    /** {@inheritDoc} */
    @Override
    public Object getValue() {
        return _value;
    }

    /** {@inheritDoc} */
    @Override
    public DataType getType() {
        return _type;
    }

    /** {@inheritDoc} */
    @Override
    public String getFormat() {
        return String.valueOf(_value);
    }

    /** {@inheritDoc} */
    @Override
    public String getTag() {
        return _tag;
    }

    /** {@inheritDoc} */
    @Override
    public void setTag(String value) {
        _tag = value;
    }
}
