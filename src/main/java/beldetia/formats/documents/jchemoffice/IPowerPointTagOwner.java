/*
 * An object with a settable tag id, its PowerPoint context and a handler for tag attributes.
 */
package beldetia.formats.documents.jchemoffice;

interface IPowerPointTagOwner
{
    String getTagId();

    void setTagId(final String tagId);

    IPowerPointContext getContext();

    TagAttributesHandler getTags() throws Exception;
}
