package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

/**
 * Identifies the document type.
 */
@PublicAPI
public enum DocumentType
{
    /**
     * Microsoft Power Point documents
     */
    PPT,

    /**
     * Microsoft Word documents
     */
    Word
}
