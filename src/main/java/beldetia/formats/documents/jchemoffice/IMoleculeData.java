package beldetia.formats.documents.jchemoffice;

import beldetia.formats.MolFormatException;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.io.IOException;

/**
 * This interface represents a single chemical structure. <br>
 * Make sure to define the array of IMoleculeData, in any case when addStructures() or
 * similar method is called.
 * <code>
 * IDocumentReader reader = new DocumentReader("file.docx");
 *
 * IMoleculeData[] structures = reader.getAllStructures().toArray(new MoleculeMap[0]);
 * </code><br>
 *
 */
@PublicAPI
public interface IMoleculeData
{
    /**
     * The beldetia.struc.Mol representation
     * <p>
     * This method returns the first molecule in case when the molecule has composite structure representation.
     * @return
     *            A Molecule object that represents the structure.
     * @throws   MolFormatException
     *            Cannot create molecule from representation.
     */
    Molecule getMolecule() throws MolFormatException;

   /**
    * Returns the first molecule in case when the molecule has composite structure representation.
    * @return
    *            A Molecule object that represents the structure.
    * @throws   MolFormatException
    *            Cannot create molecule from representation.
    */
    Molecule createMolecule() throws MolFormatException;

    /**
     * Returns the string representation of the molecule
     * @return  The String representation of the molecule.
     * @throws IOException Cannot create the string representation
     */
    String getStructure() throws IOException;

    /** Returns the internal chemical format representation of the molecule
     * The method returns with the default ("mol") format, if none defined.
     * @return The internal representation of the molecule.
     */
    String getFormat();

    /**
     * Gets or sets the user defined ID of the molecule.
     * @return The molecule ID.
     */
    String getId();

    /**
     * Sets the user defined ID of the molecule.
     * @param value The molecule ID.
     */
    void setId(final String value);

    /**
     * Returns true if the struct has not got any extended data, otherwise return false.
     * @return Empty or not
     */
    boolean isEmpty();

    /**
     * Gets or sets the list of sgroup components in case of polymers, repeat positions, mixtures, etc.
     * @return      The list of sgroup components.
     *
     */
    IMoleculeData[] getSubStructures();

    /**
     * A null array makes DocumentTemplateWriterControllerBase.processSection return before any
     * BLOCK or TABLE bookmark is handled. An empty array still lets those bookmarks be processed.
     * getMolecule also supplies the report file name and the PROPERTY bookmark values.
     */
    void setSubStructures(final IMoleculeData[] value);
}
