/*
 * Contract for a document shape whose text and alternate text can be read and replaced, which can
 * be sized through an XmlUtility, and which can take a picture from a file.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Dimension;

interface IDocumentShape
{
    boolean selectByValidation();

    String getText();

    void setText(String value);

    String getAlternateText();

    void setAlternateText(String value);

    Dimension getSize(XmlUtility xmlUtility) throws Exception;

    void addPicture(String fileName) throws Exception;
}
