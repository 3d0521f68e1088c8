package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

/**
 * MoleculeMap defines a structure which holds a structure and the location
 * where it is to be inserted in a document. It also contains some information
 * about the format of the structure.
 */

@PublicAPI
public class MoleculeMap {
    /**
     * Molecule object associated with the location.
     */
    private IMoleculeData _moleculeData;

    /**
     * Location where the molecule is inserted in the document.
     */
    private Location _location;

    /**
     * Image settings of the exported molecule in the document.
     */
    private String _imageRenderingSettings;

    /**
     * Version of molecule map
     */
    private String _version;
    /**
     * Representing 'empty' MoleculeMap object
     */
    public static MoleculeMap Empty = new MoleculeMap();

    /**
     * Default constructor. It creates a default molecule map with empty fields.
     */
    private MoleculeMap() {
        // Empty gets a null location, so IsEmpty() is true for it. Its version and settings remain
        // null.
        this(MoleculeData.Empty, null, StringUtil.Empty);
    }

    /**
     * Constructor which sets a molecule and its location.
     *
     * @param moleculeData molecule data
     * @param location location of molecule in document
     */
    public MoleculeMap(IMoleculeData moleculeData, Location location) {
        // The arguments are stored as given and may be null. IsEmpty() reports a null molecule or
        // location as empty.
        this._moleculeData = moleculeData;
        this._location = location;
    }

    /**
     * Constructor which sets a molecule, its location and its image settings.
     * @param moleculeData molecule data
     * @param location location of molecule in document
     * @param imageRenderingSettings image formatting settings
     */
    public MoleculeMap(IMoleculeData moleculeData, Location location, String imageRenderingSettings) {
        // Built through the two-argument constructor, the image rendering settings remain null.
        this(moleculeData, location);
        this._imageRenderingSettings = imageRenderingSettings;
    }

    /**
     * Constructor having all its fields in it.
     *
     * @param moleculeData molecule data
     * @param location location
     * @param imageRenderingSettings image rendering settings
     * @param version version of MoleculeMap object
     */
    public MoleculeMap(IMoleculeData moleculeData, Location location, String imageRenderingSettings, String version) {
        // Only this constructor sets the version; the other constructors leave it null.
        this(moleculeData, location, imageRenderingSettings);
        this._version = version;
    }

    /**
     * Returns with the molecule data.
     *
     * @return molecule data instance
     * 
     */
    public IMoleculeData getMoleculeData() {
        return _moleculeData;
    }

    /**
     * Returns with the location of molecule.
     *
     * @return location of molecule
     * 
     */
    public Location getLocation() {
        return _location;
    }

    /**
     * Returns with the image rendering settings
     *
     * @return image generation settings
     * 
     */
    public String getImageRenderingSettings() {
        return _imageRenderingSettings;
    }

    /**
     * Returns the version
     * 
     * @return MoleculeMap version
     */
    public String getVersion() {
        return _version;
    }

    /**
     * Returns whether this object content is valid or not.
     * 
     * @return true if this object not a valid object, otherwise false
     */
    public boolean IsEmpty() {
        // The map is empty when the molecule data is null or empty, or when the location is null.
        // A null location alone is enough.
        boolean returnValue = true;
        IMoleculeData data = this.getMoleculeData();
        if (data != null) {
            returnValue = data.isEmpty();
        }
        returnValue |= this.getLocation() == null;
        return returnValue;
    }
}
