package beldetia.formats.documents.jchemexcel;

/**
 * If the user want to read a specific range in a sheet, this class will be used as container
 */
class Range {
    private final Integer _startRowIndex;
    private final Integer _endRowIndex;
    private final Integer _startColumnIndex;
    private final Integer _endColumnIndex;
    
    /**
     * Constructor, fill the container with data
     * @param startRowIndex
     * @param endRowIndex
     * @param startColumnIndex
     * @param endColumnIndex
     * @throws Exception 
     */
    public Range(Integer startRowIndex, Integer endRowIndex, Integer startColumnIndex, Integer endColumnIndex) throws Exception{
        // Values are stored as given, with no null or ordering checks. Callers that unbox a null
        // index get a NullPointerException.
        this._startRowIndex = startRowIndex;
        this._endRowIndex = endRowIndex;
        this._startColumnIndex = startColumnIndex;
        this._endColumnIndex = endColumnIndex;
    }

    /**
     * Returns the start row index
     * @return start row index
     */
    public Integer getStartRowIndex() {
        return _startRowIndex;
    }

    /**
     * Returns the end row index
     * @return end row index
     */
    public Integer getEndRowIndex() {
        return _endRowIndex;
    }

    /**
     * Returns the start column index
     * @return start column index
     */
    public Integer getStartColumnIndex() {
        return _startColumnIndex;
    }

    /**
     * Returns the end column index
     * @return end column index
     */
    public Integer getEndColumnIndex() {
        return _endColumnIndex;
    }
}
