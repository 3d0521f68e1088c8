package beldetia.struc;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

/**
 * Stand-in for the toolkit's Molecule: wraps a CDK {@link IAtomContainer} and
 * keeps the molecule's properties in an {@link MPropertyContainer}.
 */
public class Molecule {

    private final IAtomContainer _container;
    private final String _inputFormat;
    private final MPropertyContainer _properties = new MPropertyContainer();

    /**
     * Wraps an atom container.
     *
     * @param container the CDK atom container (implicit hydrogen counts set)
     * @param inputFormat the format it was read from, or null if unknown
     */
    public Molecule(IAtomContainer container, String inputFormat) {
        _container = container;
        _inputFormat = inputFormat;
    }

    /**
     * Returns the wrapped CDK atom container.
     *
     * @return the atom container
     */
    public IAtomContainer getAtomContainer() {
        return _container;
    }

    /**
     * Returns the format the molecule was read from.
     *
     * @return "mrv", "mol", "sdf" or "smiles"; null if unknown
     */
    public String getInputFormat() {
        return _inputFormat;
    }

    /**
     * Returns the properties of the molecule.
     *
     * @return the live property container
     */
    public MPropertyContainer properties() {
        return _properties;
    }

    /**
     * Sets a text property; a null value removes it.
     *
     * @param key the key
     * @param value the value
     */
    public void setProperty(String key, String value) {
        _properties.set(key, value == null ? null : new MProp(value));
    }

    /**
     * Sets a property of any type; a null value removes it.
     *
     * @param key the key
     * @param value the value
     */
    public void setPropertyObject(String key, Object value) {
        _properties.set(key, value == null ? null : new MProp(value));
    }

    /**
     * Returns the molecular weight, implicit hydrogens included.
     *
     * @return the mass in g/mol
     */
    public double getMass() {
        return AtomContainerManipulator.getMass(_container);
    }
}
