package beldetia.formats.documents.jchemoffice;

import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.IOException;

/**
 * Implementation of the IMoleculeData interface. 
 * 
 * @see IMoleculeData
 */
public class MoleculeData implements IMoleculeData {

    /**
     * The related molecule object. Just for convenience
     */
    private Molecule _nativeMolecule = null;
    /**
     * The molecule string as chemical format (could be a MRV or other format)
     */
    private String _molecule = StringUtil.Empty;
    /**
     * the molecule format. It doesn't matter if it is initially set before but it can be
     * calculated from the native molecule
     */
    private String _format = StringUtil.Empty;
    /**
     * The given or parsed molecule id. Could be null or empty string
     */
    private String _id = StringUtil.Empty;
    /**
     * The standard MRV format identifier. Used only in the
     * case of molecule existing but the format is not set appropriately
     */
    private final String MRV_FORMAT = "MRV";
    /**
     * The molecule data of the substructures
     */
    private IMoleculeData[] _subStructures = null;
    /**
     * Empty molecule data instance
     */
    public static MoleculeData Empty = new MoleculeData();

    /**
     * Constructor for empty molecule.
     */
    private MoleculeData() {
    }

    /**
     * Creates molecule object from a molecule string.
     *
     * @param molecule the molecule string
     */
    public MoleculeData(String molecule) {
        // The format stays empty, so getMolecule lets the importer detect it and stores the
        // detected format.
        this._molecule = StringUtil.checkNullorEmptyException(molecule);
    }

    /**
     * Creates molecule object from a molecule string.
     *
     * @param molecule the molecule string
     * @param format the molecule format
     */
    public MoleculeData(String molecule, String format) {
        this._molecule = StringUtil.checkNullorEmptyException(molecule);
        // A null format is treated the same as an empty one by every isNullOrEmpty check.
        this._format = format;
    }

    /**
     * Creates molecule object from a molecule string.
     *
     * @param molecule the molecule string
     * @param format the molecule format
     * @param id the molecule id (could differ from name or title inside the molecule string itself
     */
    public MoleculeData(String molecule, String format, String id) {
        this._molecule = StringUtil.checkNullorEmptyException(molecule);
        this._format = format;
        this._id = id;
    }

    /**
     * Creates molecule object with an existing molecule object.
     *
     * @param molecule a molecule
     * @param id the molecule id
     */
    public MoleculeData(Molecule molecule, String id) {
        if (molecule == null) {
            throw new IllegalArgumentException("Molecule object");
        }
        // The string form stays empty until getStructure exports this molecule.
        this._nativeMolecule = molecule;
        this._format = molecule.getInputFormat();
        this._id = id;
    }

    /**
     * Creates molecule object with an existing molecule object.
     *
     * @param molecule a molecule
     */
    public MoleculeData(Molecule molecule) {
        if (molecule == null) {
            throw new IllegalArgumentException("Molecule object");
        }
        this._nativeMolecule = molecule;
        this._format = molecule.getInputFormat();
    }

    /**
     * Returns true if the molecule file is empty.
     *
     * @return true if molecule is empty
     */
    @Override
    public boolean isEmpty() {
        // An object counts as empty only when the string, the format and the cached molecule are
        // all missing.
        return StringUtil.isNullOrEmpty(this._molecule) && StringUtil.isNullOrEmpty(this._format) && this._nativeMolecule == null;
    }

    /**
     * Returns a molecule representation of this object.
     * 
     * @return a molecule object
     * @exception MolFormatException if unable to create a molecule 
     * from the source text
     */
    @Override
    public Molecule getMolecule() throws MolFormatException {
        if (_nativeMolecule == null) {
            // With no known format, the detected input format is saved so that later exports reuse
            // it.
            if (StringUtil.isNullOrEmpty(_format)) {
                _nativeMolecule = MolImporter.importMol(_molecule);
                _format = _nativeMolecule.getInputFormat();
            } else {
                // The parsed molecule is cached, so later calls return the same instance until
                // clearNativeMolecule runs.
                _nativeMolecule = MolImporter.importMol(_molecule, _format);
            }
        }

        return _nativeMolecule;
    }

    /**
     * Clears internal references.
     */
    protected void clearNativeMolecule() {
        this._nativeMolecule = null;
    }

    /**
     * Returns the internal molecule and clears the internal reference to it.
     * @return molecule
     * @exception MolFormatException if unable to create a molecule 
     * from the source text 
     */
    @Override
    public Molecule createMolecule() throws MolFormatException {
        // The caller receives the molecule and the cache is dropped. The next getMolecule
        // re-parses _molecule, which stays empty for an object built from a Molecule until
        // getStructure has run.
        Molecule molecule = this.getMolecule();
        this.clearNativeMolecule();
        return molecule;
    }

    /**
     * Returns a molecule representation of this object.
     * @return molecule as string
     * @throws java.io.IOException 
     */
    @Override
    public String getStructure() throws IOException {
        // The export runs only once; after that, the cached string is returned.
        if (StringUtil.isNullOrEmpty(_molecule)) {
            //Without a format the molecule is exported as MRV.
            if (StringUtil.isNullOrEmpty(_format)) {
                _molecule = MolExporter.exportToFormat(_nativeMolecule, MRV_FORMAT);
                _format = MRV_FORMAT;
                //In the other case we generate the format standard format from native molecule if it is failing
                //we substitute thr format MRV
            } else {
                _molecule = MolExporter.exportToFormat(_nativeMolecule, _format);
                // An empty export in the requested format falls back to MRV, and the format is
                // overwritten to match.
                if (StringUtil.isNullOrEmpty(_molecule)) {
                    _molecule = MolExporter.exportToFormat(_nativeMolecule, MRV_FORMAT);
                    _format = MRV_FORMAT;
                }
            }
        }
        return _molecule;
    }

    /**
     * Returns the molecule format
     * 
     * 
     * @return molecule format
     */
    @Override
    public String getFormat() {
        return _format;
    }

    /**
     * Returns the molecule id
     * 
     * @return id of molecule 
     */
    @Override
    public String getId() {
        return _id;
    }

    /**
     * Sets the molecule id
     *
     * @param id molecule id
     */
    @Override
    public void setId(String id) {
        _id = id;
    }

    /**
     * Returns null until setSubStructures is called. The array is stored and returned as the same
     * reference.
     */
    @Override
    public IMoleculeData[] getSubStructures() {
        return _subStructures;
    }

    @Override
    public void setSubStructures(IMoleculeData[] subStructures) {
        this._subStructures = subStructures;
    }
}
