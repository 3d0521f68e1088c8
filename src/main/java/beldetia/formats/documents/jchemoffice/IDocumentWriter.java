package beldetia.formats.documents.jchemoffice;

import beldetia.formats.MolFormatException;

import com.beldetia.common.annotations.PublicAPI;

import java.io.IOException;
import java.io.InputStream;

/**
 * The class supports modifying of Word documents based on the content of 
 * bookmarks. New material will be merged into the Word document by adding a 
 * chemical structure, set of chemical structures, or simply by adding plain
 * text to a bookmark.
 */
@PublicAPI
public interface IDocumentWriter
{

    /**
     * Adds one chemical structure to a document using the default options.
     * 
     * @param molData
     *            IMoleculeData struct to be added
     * @throws MolFormatException
     *             exception
     * @throws IOException
     *             exception
     * @see ITableModel
     */
    void addStructure(IMoleculeData molData) throws MolFormatException, IOException;

    /**
     * Adds one structure to a document using ISettings. The structure will be rendered with a help of BeldeTia's molecule
     * rendering engine.
     *
     * @param molData
     *            IMoleculeData struct to be added
     * @param settings
     *            ISettings object
     * @throws MolFormatException
     *             exception
     * @throws IOException
     *             exception
     */
    void addStructure(IMoleculeData molData, ISettings settings) throws MolFormatException, IOException;

    /**
     * Adds one structure including shape, validator icon and properties rendering.
     *
     * @param molData
     *              The IMoleculeData object that contains the molecule and properties.
     * @param settings
     *              ISettings object.
     * @throws MolFormatException
     *              exception
     * @throws IOException
     *              exception
     * @see ICardLayout
     * @see ISettings
     */
    void addStructureAndProperties(IMoleculeData molData, ISettings settings) throws MolFormatException, IOException;

    /**
     * Adds a set of structures provided by the array parameter using the given settings and the provided number of cells in a row.
     * <p>
     * The exporter will render the structures into a grid, based on the input settings. The number of columns in the grid is
     * defined by the perRow parameter. When this parameter is set to zero, a single column of structures is rendered.
     * </p>
     * <p>
     * If the given struct contains Molecule[] in SgroupData, the exporter dedicates a separate row of cells to these
     * components, and groups them below each parent structure.
     * </p>
     * <p>
     * SgroupData is data that extends molecule data, such as a list of components making up a molecule in case of polymers,
     * repeating units, mixtures, etc.
     * </p>
     *
     * @param molDataArray
     *            The IMoleculeData[] object which list of molecules to be added.
     * @param settings
     *            ISettings object.
     * @param perRow
     *            The number of the structures per row.
     * @throws MolFormatException
     *             exception
     * @throws IOException
     *             exception
     * @see ICardLayout
     * @see ISettings
     */
    void addStructures(IMoleculeData[] molDataArray, ISettings settings, int perRow) throws MolFormatException, IOException;

    /**
     * Adds a set of structures provided by the array parameter using the given settings and the provided number of cells in a row.
     * <p>
     * The exporter will render the structures into a grid, based on the input settings. The number of columns in the grid is
     * defined by the perRow parameter. When this parameter is set to zero, a single column of structures is rendered.
     * </p>
     * <p>
     * If the given struct contains Molecule[] in SgroupData, the exporter dedicates a separate row of cells to these
     * components, and groups them below each parent structure.
     * </p>
     * <p>
     * SgroupData is data that extends molecule data, such as a list of components making up a molecule in case of polymers,
     * repeating units, mixtures, etc.
     * </p>
     *
     * @param molDataArray
     *            The IMoleculeData[] object which list of molecules to be added.
     * @throws MolFormatException
     *             exception
     * @throws IOException
     *             exception
     * @see ICardLayout
     * @see ISettings
     */
    void addStructures(IMoleculeData[] molDataArray) throws MolFormatException, IOException;

    /**
     * Adds a set of structures provided by the array parameter using the given settings. In case when the molData has any
     * SGroupData, the exporter dedicates a separate row of cells to these components, and groups them below each parent
     * structure.
     *
     * @param molDataArray
     *            a struct
     * @param settings
     *            ISettings object.
     * @throws MolFormatException
     *             exception
     * @throws IOException
     *             exception
     */
    void addStructures(IMoleculeData[] molDataArray, ISettings settings) throws MolFormatException, IOException;

    /**
     * Opens an existing Word document with the provided number of cells in a row for sketching.
     *
     * @param filePath
     *            The path of the document.
     * @param perRow
     *            The number of the structures per row.
     * @throws MolFormatException
     *             exception
     * @throws IOException
     *             exception
     */
    void load(String filePath, int perRow) throws MolFormatException, IOException;

    /**
     * Opens an existing Word document using the given settings and the provided number of cells in a row for sketching.
     *
     * @param	filePath
     *            The path of the document.
     * @param	settings
     *            IReaderSettings object.
     * @param	perRow
     *            The number of the structures per row.
     * @throws MolFormatException
     *             exception
     * @throws IOException
     *             exception
     * @see IReaderSettings
     */
    void load(String filePath, ISettings settings, int perRow) throws MolFormatException, IOException;

    /**
     * Uses the input stream of an existing Word document with the provided number of cells in a row for sketching.
     *
     * @param inputStream
     *            The path of the document.
     * @param perRow
     *            The number of the structures per row.
     * @throws MolFormatException
     *             exception
     * @throws IOException
     *             exception
     */
    void load(InputStream inputStream, int perRow) throws MolFormatException, IOException;

    /**
     * Uses the input stream of an existing Word document using the given settings and the provided number of cells in a
     * row for sketching.
     *
     * @param inputStream
     *            The path of the document.
     * @param	settings
     *            IReaderSettings object.
     * @param	perRow
     *            The number of the structures per row.
     * @throws MolFormatException
     *             exception
     * @throws IOException
     *             exception
     * @see IReaderSettings
     */
    void load(InputStream inputStream, ISettings settings, int perRow) throws MolFormatException, IOException;

    /**
     * Creates a table model object.
     * @param rowCount Number of rows.
     * @param columnCount Number of columns.
     * @return The table model object which to be added to the document.
     * @see #addTable
     */
    ITableModel createTableModel(int rowCount, int columnCount);

    /**
     * Adds a table object to the current document using the default options. The table is added to the current document
     * at the current position or at a given location.
     *
     * @param	table
     *            The table to add.
     *
     * @return The last cell range reference of the table. If a table does not contain cells, an empty ICellRangeRef is
     *         returned.
     * @throws IOException
     *             exception
     * @see ITableModel
     */
    Location addTable(ITableModel table) throws IOException;

    /**
     * Returns the last position of the document.
     * @return a Location
     * @throws IOException
     *             can throw.
     */
    Location getAppendLocation() throws IOException;

    /**
     * Closes the document and releases all allocated resources. Any changes, which implied by the object's methods will be
     * saved during this operation.
     *
     * @throws IOException
     *             exception
     */
    void close() throws IOException;
}
