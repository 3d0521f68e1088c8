package beldetia.formats.documents.jchemoffice;

import java.io.IOException;

import org.apache.poi.ooxml.POIXMLDocument;

/**
 * Document resource whose replaceable content type is fixed to ReplaceableContent.
 */
class WriterDocumentResource<T extends POIXMLDocument> extends ReplaceableContentDocumentResource<T, ReplaceableContent> {
	
	/**
	 * Call super constructor for a new ReplaceableContent.
	 * @param document Document.
	 * @param utility XML utility.
	 * @throws IOException If super constructor fails.
	 */
	WriterDocumentResource(T document, XmlUtility utility) throws IOException {
		// Each instance built this way gets its own new ReplaceableContent; shared content has to
		// come through the other constructor.
		super(document, utility, new ReplaceableContent());
	}
	
	/**
	 * Use the super constructor.
	 * @param document Document.
	 * @param utility XML utility.
	 * @param resources Replaceable Content.
	 * @throws IOException If super constructor fails.
	 */
	WriterDocumentResource(T document, XmlUtility utility, ReplaceableContent resources) throws IOException {
		super(document, utility, resources);
	}	
}
