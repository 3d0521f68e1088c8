package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

/**
 * Represents the location of a chemical structure in a document. The
 * location could be a page number with x and y offsets or a bookmark
 * name.
 */

@PublicAPI
public class Location {

    /**
     * Page number.
     */
    private int _pageNumber;

    /**
     * X offset in document.
     */
    private int _x;

    /**
     * Y offset in document.
     */
    private int _y;

    /**
     * Bookmark name. If it is not set then this field holds a null value.
     */
    private String _name = null;

    /** 
     * Default constructor.
     * 
     */
    public Location() {
        // The default location is page 0 at offset 0,0, with no bookmark.
        this(0, 0, 0);
    }
    /**
     * Upper bound for both x and y; offsets are kept within 0..500.
     */
    final int maxPoz = 500;

    /** 
     * Constructor which uses position values.
     *
     * @param x x position in document 
     * @param y y position in document
     * @param pageNumber index of page
     */
    public Location(int x, int y, int pageNumber) {
        setPosition(x, y, pageNumber);
    }

    /**
     * Constructor which uses a bookmark name.
     *
     * @param name bookmark name
     */
    public Location(String name) {
        setName(name);
    }

    /**
     * Copy constructor.
     *
     * @param location object to create a new one from
     */
    public Location(Location location) {
        // Fields are copied directly, without clamping or clearing, so both the bookmark and the
        // -1 position markers are copied as they are.
        _x = location.getX();
        _y = location.getY();
        _pageNumber = location.getPageNumber();
        _name = location.getName();
    }

    /**
     * Returns the page number.
     *
     * @return page number
     */
    public int getPageNumber() {
        return _pageNumber;
    }

    /**
     * Sets the page number.
     *
     * @param pageNumber page number
     */
    public void setPageNumber(int pageNumber) {
        // The page number is not clamped. Only a non-negative page switches the location out of
        // bookmark mode.
        _pageNumber = pageNumber;
        if (pageNumber >= 0) {
            setName(null);
        }
    }

    /**
     * Returns the horizontal offset of location.
     *
     * @return x position
     */
    public int getX() {
        return _x;
    }

    /**
     * Sets the x location.
     *
     * @param x x value
     */
    public void setX(int x) {
        // The stored value is clamped, but the bookmark test uses the raw argument. For example,
        // 750 is stored as 500 and clears the name, while -3 is stored as 0 and keeps the name.
        _x = correctX(x);
        if (x >= 0) {
            setName(null);
        }
    }

    /**
     * Returns the y post of this location.
     *
     * @return y position
     */
    public int getY() {
        return _y;
    }

    /**
     * Sets the y location.
     *
     * @param y y value
     */
    public void setY(int y) {
        _y = correctY(y);
        if (y >= 0) {
            setName(null);
        }
    }

    /**
     * Returns if this location uses a bookmark name.
     *
     * @return name status
     */
    public boolean hasName() {
        return _name != null;
    }

    /**
     * Returns the bookmark name.
     *
     * @return bookmark name
     */
    public String getName() {
        return _name;
    }

    /**
     * Sets the bookmark name
     *
     * @param name name value
     */
    public void setName(String name) {
        // Setting a non-null name puts -1 into the position. A null name leaves the position as it
        // is.
        _name = name;
        if (hasName()) {
            setNoPosition();
        }
    }

    private void setNoPosition() {
        // The page number must be negative here; a non-negative value would make setPageNumber
        // clear the name that was just set.
        setPageNumber(-1);
        _x = -1;
        _y = -1;
    }

    /**
     * Unlike setPageNumber, a negative page becomes 0. The name is not touched, so this is only
     * used while it is still null.
     */
    private void setPosition(int x, int y, int pageNumber) {
        _x = correctX(x);
        _y = correctY(y);
        if (pageNumber < 0) {
            pageNumber = 0;
        }
        _pageNumber = pageNumber;
    }

    private int correctX(int x) {
        return correctIntValue(x, maxPoz, 0);
    }

    private int correctY(int y) {
        return correctIntValue(y, maxPoz, 0);
    }

    /**
     * A value below minValue becomes minValue and one above maxValue becomes maxValue. If minValue
     * exceeds maxValue, the max check wins.
     */
    private int correctIntValue(int value, int maxValue, int minValue) {
        int correctedvalue = value;
        if (value < minValue) {
            correctedvalue = minValue;
        }
        if (value > maxValue) {
            correctedvalue = maxValue;
        }
        return correctedvalue;
    }
}
