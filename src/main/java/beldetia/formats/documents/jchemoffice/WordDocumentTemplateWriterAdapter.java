/*
 * Carries out template writer tasks on a Word report, addressing content by bookmark name. Each
 * task looks its bookmark up again through Bookmarks over the current report document, then edits
 * the bookmark's WordRanges: replacing text, redrawing structure pictures, embedding another
 * document, deleting or renaming. Bookmark lookup ignores the section index, and one section is
 * reported. Repeating or deleting blocks and deleting sections do nothing here. getFileExension
 * rejects templates that are not Word files and builds the extension from the template and macro
 * flags.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.w3c.dom.NodeList;

class WordDocumentTemplateWriterAdapter extends DocumentTemplateWriterAdapterBase<XWPFDocument>
{
	WordDocumentTemplateWriterAdapter(InputStream template, String targetFolder) throws Exception
	{
		super(template, targetFolder, new WordXMLUtility());
	}

	@Override
	protected XWPFDocument openDocument(InputStream stream) throws IOException
	{
		return new XWPFDocument(stream);
	}

	@Override
	public int getSectionCount()
	{
		return 1; // If this is increased, the sections should be handled right.
	}

	@Override
	public boolean addProperty(int sectionIndex, String bookmark, String value) throws Exception
	{
		Bookmark bm = getBookmark(bookmark);
		if (bm == null)
		{
			return false;
		}

		// Ranges that reject setText before the first success are left in place. If none accepts
		// it, the value is appended to the first range; false comes back only when the bookmark
		// has no ranges.
		boolean rangeSet = false;
		List<WordRange> ranges = bm.getRanges();
		for (WordRange rng : ranges)
		{
			if (!rangeSet)
			{
				// Keep the first, but remove all the others.
				rangeSet = rng.setText(value);
			}
			else
			{
				rng.delete();
			}
		}
		if (!rangeSet)
		{
			ranges = bm.getRanges();
			if (ranges.size() > 0)
			{
				WordRange rng = ranges.get(0);
				rng.addText(value);
				rangeSet = true;
			}
		}
		return rangeSet;
	}

	@Override
	public boolean addStructure(int sectionIndex, String bookmark, IMoleculeData molecule) throws Exception
	{
		Bookmark bm = getBookmark(bookmark);
		if (bm == null)
		{
			return false;
		}

		// Every structure node in every range with a drawing is wrapped as a WordShape and redrawn
		// for the molecule; a bookmark without drawings still returns true.
		List<WordRange> ranges = bm.getRanges();
		for (WordRange rng : ranges)
		{
			if (rng.hasDrawing())
			{
				NodeList structures = rng.getStructureNodes();
				for (int index = 0; index < structures.getLength(); index++)
				{
					WordShape shape = new WordShape(structures.item(index), getDocuments().toReportDocumentResource());
					processOneStructure(shape, molecule);
				}
			}
		}
		return true;
	}

	@Override
	protected String generateDocumentPictureAndReturnId(IDocumentShape shape, MolConverter converter) throws Exception
	{
		// The converter's image bytes are added to the report with the Word picture type for its
		// format, and the id returned is what the shape will point to.
		return getDocuments().getReportDocument().addPictureData(converter.getImageData(), ImageGenerationObjectStore.getWordImageTypeFor(converter.getImageFormat()));
	}

	@Override
	public void deleteBookmark(int sectionIndex, String bookmark) throws Exception
	{
		Bookmark bm = getBookmark(bookmark);
		if (bm != null)
		{
			bm.delete();
		}
	}

	@Override
	public void deleteBookmark(int sectionIndex, String bookmark, boolean content) throws Exception
	{
		// With content false only the bookmark is removed; with true its enclosed content is
		// removed through deleteContent.
		if (!content)
		{
			deleteBookmark(sectionIndex, bookmark);
		}
		else
		{
			Bookmark bm = getBookmark(bookmark);
			if (bm != null)
			{
				bm.deleteContent();
			}
		}
	}

	@Override
	public void deleteAllExceptBookmark(int sectionIndex, String bookmark) throws Exception
	{
		Bookmark bm = getBookmark(bookmark);
		if (bm != null)
		{
			bm.deleteExceptContent();
		}
	}

	@Override
	public void renameBookmark(int sectionIndex, String bookmarkFrom, String bookmarkTo) throws Exception
	{
		Bookmark bm = getBookmark(bookmarkFrom);
		if (bm != null)
		{
			bm.rename(bookmarkTo);
		}
	}

	@Override
	public boolean hasBookmark(int sectionIndex, String bookmark) throws Exception
	{
		Bookmark bm = getBookmark(bookmark);
		return bm != null;
	}

	@Override
	public boolean repeatBlock(int sectionIndex, String bookmark) throws Exception
	{
		return false;
	}

	@Override
	public void deleteBlock(int sectionIndex, String bookmark) throws Exception
	{
	}

	@Override
	public void deleteSection(int index)
	{
	}

	@Override
	protected String getFileExension() throws IOException
	{
		DocumentFileTypeDetector detector = new DocumentFileTypeDetector(getDocuments().getObject());
		if (detector.getType() != DocumentType.Word)
		{
			throw new IOException("Word document report cannot be generated with another type of template.");
		}

		StringBuilder builder = new StringBuilder();

		// For example a macro-enabled template gives "dotm" and a plain document gives "docx".
		builder.append(detector.isTemplate() ? "dot" : "doc");
		builder.append(detector.isMacroEnabled() ? "m" : "x");

		return builder.toString();
	}

	private Bookmark getBookmark(String bookmark) throws Exception
	{
		// A new Bookmarks handler is built over the current report document resource on each call.
		Bookmarks bmHandler = new Bookmarks(getDocuments().toReportDocumentResource());
		return bmHandler.findBookmark(bookmark);
	}

	/**
	 * The buffer is sized by available(), and ArrayStoreException is thrown when one read returns
	 * a different count.
	 */
	private byte[] readFileBinary(InputStream document) throws IOException
	{
		byte[] embeddedDocument = new byte[document.available()];
		int size = document.read(embeddedDocument);
		if (size != embeddedDocument.length)
		{
			throw new ArrayStoreException("Unable to store the embedded document stream in the buffer for data embedding.");
		}
		return embeddedDocument;
	}

	@Override
	public boolean mergeBlock(int sectionIndex, String bookmark, InputStream value) throws Exception
	{
		Bookmark bm = getBookmark(bookmark);
		if (bm == null)
		{
			return false;
		}

		// The whole stream is read into the first range that accepts it and later ranges are
		// deleted; callers rewind the stream before each call.
		boolean rangeSet = false;
		List<WordRange> ranges = bm.getRanges();
		for (WordRange rng : ranges)
		{
			if (!rangeSet)
			{
				// Keep the first, but remove all the others.
				rangeSet = rng.embedDocument(readFileBinary(value));
			}
			else
			{
				rng.delete();
			}
		}
		return rangeSet;
	}
}
