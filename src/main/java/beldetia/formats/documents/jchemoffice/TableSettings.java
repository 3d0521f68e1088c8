/*
 * Holds a table's Location setting, which starts as a new Location rather than null.
 */
package beldetia.formats.documents.jchemoffice;

class TableSettings implements ISettings {
    private Location _location = new Location();

    public TableSettings() { }

    public Location getLocation() {
        return _location;
    }

    public void setLocation(Location location) {
        this._location = location;
    }
}
