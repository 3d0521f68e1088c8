package beldetia.calculations.clean;

import beldetia.struc.Molecule;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.layout.StructureDiagramGenerator;

/**
 * Stand-in for the toolkit's Cleaner: lays out 2D coordinates with CDK's
 * {@link StructureDiagramGenerator}.
 */
public final class Cleaner {

    private Cleaner() {
    }

    /**
     * Computes new coordinates for the atoms of a molecule, in place.
     *
     * @param molecule the molecule
     * @param dim the dimension; only 2 is supported
     * @throws UnsupportedOperationException if dim is not 2
     * @throws IllegalStateException if the layout fails
     */
    public static void clean(Molecule molecule, int dim) {
        if (dim != 2) {
            throw new UnsupportedOperationException("Only 2D cleaning is available, not " + dim + "D.");
        }
        try {
            new StructureDiagramGenerator().generateCoordinates(molecule.getAtomContainer());
        } catch (CDKException ex) {
            throw new IllegalStateException("2D layout failed: " + ex.getMessage(), ex);
        }
    }
}
