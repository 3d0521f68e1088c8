/*
 * Records one section written during reporting, so the merge pass can clone its template slides
 * again. Each action holds a run of consecutive template slide indices starting at position. A
 * component-block action covers clonableIndexCount slides and is cloned once per substructure, and
 * any other action is cloned once.
 */
package beldetia.formats.documents.jchemoffice;

import java.util.ArrayList;
import java.util.List;

class PowerPointMergeAction {

    private final int     _index;
    private final IMoleculeData _molecule;
    private boolean             _isComponentBlock;

    private List<Integer>             _clonableIndexes = new ArrayList<Integer>();

    public PowerPointMergeAction(int index, int position, IMoleculeData molecule) {
        _index = index;
        _clonableIndexes.add(Integer.valueOf(position));
        _molecule = molecule;
        _isComponentBlock = false;
    }

    /**
     * Position 4 with a count of 3 gives indices 4, 5, 6. A count of 0 or 1 leaves just the
     * position.
     */
    public PowerPointMergeAction(int index, int position, IMoleculeData molecule, int clonableIndexCount) throws Exception {
        this(index, position, molecule);

        setClonableIndexes(clonableIndexCount);

        _isComponentBlock = true;
    }

    public boolean isConponentBlock() {
        return _isComponentBlock;
    }

    public int getIndex() {
        return _index;
    }

    public int getTemplateIndex() {
        return _clonableIndexes.get(0).intValue();
    }

    public int getTemplateEndIndex() {
        // The end index is the start plus the run length minus one, for example 6 for the run 4,
        // 5, 6.
        return _clonableIndexes.get(0).intValue() + _clonableIndexes.size() - 1;
    }

    public IMoleculeData getMolecule() {
        return _molecule;
    }

    public List<Integer> getClonableIndexes() {
        return _clonableIndexes;
    }

    private void setClonableIndexes(int clonableIndexCount) {
        for (int index = 1; index < clonableIndexCount; ++index) {
            _clonableIndexes.add(getTemplateIndex() + index);
        }
    }

    public void cloneBy(PowerPointSlideCloner cloner) throws Exception {
        int times = 1;
        // A component block whose substructures are null is still cloned once, like a plain
        // action.
        if (isConponentBlock() && _molecule.getSubStructures() != null) {
            times = _molecule.getSubStructures().length;
        }
        for (int counter = 0; counter < times; ++counter) {
            for (Integer blockIndex : getClonableIndexes()) {
                cloner.clone(blockIndex);
            }
        }
    }
}
