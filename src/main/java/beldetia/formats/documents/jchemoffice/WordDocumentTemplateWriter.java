/*
 * Sets up the Word template writer by wrapping an adapter for the template and target path in a
 * Word controller.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.InputStream;

//Inserts the data to a word document
class WordDocumentTemplateWriter extends DocumentTemplateWriterBase
{
	WordDocumentTemplateWriter(InputStream template, String targetPath) throws Exception
	{
		super(new WordDocumentTemplateWriterController(new WordDocumentTemplateWriterAdapter(template, targetPath)));
	}
}
