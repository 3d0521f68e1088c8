/*
 * Read and write contract for how a structure and its property table are laid out on a card. Each
 * layout option is exposed as a getter and setter pair.
 */
package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

import javax.management.InvalidAttributeValueException;

/**
 * Defines card layout options used by the IDocumentTemplateWriter and 
 * DocumentWriter classes.
 * @see IDocumentTemplateWriter
 * @see DocumentWriter
 */
@PublicAPI
public interface ICardLayout
{
    CardLayoutArrangement getLayout();

    void setLayout(CardLayoutArrangement value);

    boolean getHeaderVisible();

    void setHeaderVisible(boolean value);

    boolean getApplyCardLayout();

    void setApplyCardLayout(boolean value);

    PropertyTablePosition getTablePosition();

    void setTablePosition(PropertyTablePosition value);

    double getStructurePercentageOnCard();

    /**
     * The only setter declared to throw, which lets implementations reject a structure percentage
     * they do not accept.
     */
    void setStructurePercentageOnCard(double value) throws InvalidAttributeValueException;

    void setShrinkTableWithStructure(boolean value);

    boolean getShrinkTableWithStructure();
}
