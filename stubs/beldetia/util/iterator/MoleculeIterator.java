package beldetia.util.iterator;

import beldetia.formats.MolFormatException;
import beldetia.struc.Molecule;

/**
 * Stand-in for the toolkit's MoleculeIterator: steps through the records read
 * by a {@code MolImporter}.
 */
public interface MoleculeIterator {

    /**
     * Tells whether another record is left.
     *
     * @return true if {@link #next()} gives a molecule
     */
    boolean hasNext();

    /**
     * Reads the next record.
     *
     * @return the next molecule
     * @throws MolFormatException if the record cannot be read; the iterator
     *             has moved past it
     * @throws java.util.NoSuchElementException if no record is left
     */
    Molecule next() throws MolFormatException;
}
