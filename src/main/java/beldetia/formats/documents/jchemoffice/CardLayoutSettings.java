package beldetia.formats.documents.jchemoffice;

import javax.management.InvalidAttributeValueException;

/**
 * Card layout options. By default the card layout is not applied; when it
 * is, the cards are arranged 2 x 2 on a slide, the structure takes the upper
 * half of a card and the property table with its header the lower half.
 */
class CardLayoutSettings implements ICardLayout {

    private CardLayoutArrangement _layout = CardLayoutArrangement.Layout2x2;
    private boolean _headerVisible = true;
    private boolean _applyCardLayout = false;
    private PropertyTablePosition _tablePosition = PropertyTablePosition.Bottom;
    private double _structurePercentageOnCard = 50;
    private boolean _shrinkTableWithStructure = false;

    /**
     * Initializes a new instance with the default options.
     */
    CardLayoutSettings() {
    }

    /** {@inheritDoc} */
    @Override
    public CardLayoutArrangement getLayout() {
        return _layout;
    }

    /** {@inheritDoc} */
    @Override
    public void setLayout(CardLayoutArrangement value) {
        _layout = value;
    }

    /** {@inheritDoc} */
    @Override
    public boolean getHeaderVisible() {
        return _headerVisible;
    }

    /** {@inheritDoc} */
    @Override
    public void setHeaderVisible(boolean value) {
        _headerVisible = value;
    }

    /** {@inheritDoc} */
    @Override
    public boolean getApplyCardLayout() {
        return _applyCardLayout;
    }

    /** {@inheritDoc} */
    @Override
    public void setApplyCardLayout(boolean value) {
        _applyCardLayout = value;
    }

    /** {@inheritDoc} */
    @Override
    public PropertyTablePosition getTablePosition() {
        return _tablePosition;
    }

    /** {@inheritDoc} */
    @Override
    public void setTablePosition(PropertyTablePosition value) {
        _tablePosition = value;
    }

    /** {@inheritDoc} */
    @Override
    public double getStructurePercentageOnCard() {
        return _structurePercentageOnCard;
    }

    /**
     * Sets the percentage of the card height taken by the structure.
     *
     * @param value the percentage, from 0 to 100
     * @throws InvalidAttributeValueException if the value is out of range
     */
    @Override
    public void setStructurePercentageOnCard(double value) throws InvalidAttributeValueException {
        if (!(value >= 0 && value <= 100)) {
            throw new InvalidAttributeValueException("The structure percentage on the card must be between 0 and 100: " + value);
        }
        _structurePercentageOnCard = value;
    }

    /** {@inheritDoc} */
    @Override
    public void setShrinkTableWithStructure(boolean value) {
        _shrinkTableWithStructure = value;
    }

    /** {@inheritDoc} */
    @Override
    public boolean getShrinkTableWithStructure() {
        return _shrinkTableWithStructure;
    }
}
