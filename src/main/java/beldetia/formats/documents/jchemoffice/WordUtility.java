/*
 * Counts pages in a Word document from the page breaks in its paragraphs, starting from 1 for the
 * first page, and uses that count to find or append the paragraph where a page begins. It also
 * adds a page-break paragraph before a target and strips the first run from a paragraph.
 */
package beldetia.formats.documents.jchemoffice;

import java.util.List;

import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.xmlbeans.XmlCursor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTEmpty;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBrType;

final class WordUtility {

	/**
	 * A run's explicit page-type breaks are counted; only a run with no break elements at all
	 * counts its last-rendered page break markers instead.
	 */
	private static int getRunPageCountByBreaks(XWPFParagraph paragraph) {

		int count = 0;

		for (XWPFRun run : paragraph.getRuns()) {
			// explicit page breaks:
			List<CTBr> brList = run.getCTR().getBrList();
			if (brList != null && !brList.isEmpty()) {
				for (CTBr br : brList) {
					if (br.getType() == STBrType.PAGE) {
						count++;
					}
				}
			} else {
				// last rendered page breaks:
				List<CTEmpty> lastRenderedPageBreakList = run.getCTR()
						.getLastRenderedPageBreakList();
				if (lastRenderedPageBreakList != null)
					count += lastRenderedPageBreakList.size();
			}
		}
		return count;

	}

	/**
	 * Counts the pages of the whole document by its page breaks.
	 */
	static final int getPageCountOf(XWPFDocument document) {

		int count = 1;
		for (XWPFParagraph paragraph : document.getParagraphs()) {
			count += getRunPageCountByBreaks(paragraph);
		}

		return count;
	}

	/**
	 * Counts the pages by page breaks up to the paragraph at the given
	 * position.
	 */
	static final int getPageCountOf(XWPFDocument document, int originalPosition) {
		int count = 1;
		for (XWPFParagraph paragraph : document.getParagraphs()) {
			count += getRunPageCountByBreaks(paragraph);
			int pos = document.getPosOfParagraph(paragraph);
			// The paragraph at or past the position has already added its breaks when the loop
			// stops.
			if (pos >= originalPosition)
				break;
		}
		return count;
	}

	/**
	 * Returns the first paragraph where the counted pages exceed the page
	 * index, or null if there is none.
	 */
	static final XWPFParagraph getLastParagraphByCountOfPages(
			XWPFDocument document, int pageIndex) {

		if (pageIndex == 0 && document.getParagraphs().size() == 0)
			return document.createParagraph();

		int count = 1; // start from 1 page
		for (XWPFParagraph paragraph : document.getParagraphs()) {

			count += getRunPageCountByBreaks(paragraph);
			// With pageIndex 2 and paragraphs holding 1, 0 and 1 breaks, the count runs 2, 2, 3
			// and the third paragraph is returned; pageIndex 0 always gets the first one.
			if (count > pageIndex) {

				return paragraph;
			}
		}
		return null;
	}

	public static XWPFParagraph getOrCreateParagraphOfPage(XWPFDocument wordDoc, int pageNumber) {
		XWPFParagraph paragraph = WordUtility.getLastParagraphByCountOfPages(
				wordDoc, pageNumber);

		if (paragraph != null)
			return paragraph;

		// append a page break and try again
		paragraph = wordDoc.createParagraph();

		XWPFRun run = paragraph.createRun();
		run.addBreak(BreakType.PAGE);

		// Each appended break paragraph adds one page, so the recursion ends: for a one-page
		// document, page 2 appends two paragraphs and returns the second.
		return getOrCreateParagraphOfPage(wordDoc, pageNumber);
	}

	public static XWPFParagraph insertPageBreakParagraphBefore(
			XWPFDocument wordDoc, XWPFParagraph paragraph) {

		XmlCursor xmlCursor = paragraph.getCTP().newCursor();
		// Inserting at the target's cursor puts the new paragraph directly before the target.
		XWPFParagraph pageBreakParagraph = wordDoc.insertNewParagraph(xmlCursor);
		xmlCursor.dispose();

		XWPFRun run = pageBreakParagraph.createRun();
		run.addBreak(BreakType.PAGE);

		return pageBreakParagraph;
	}

	public static void removePagebreakFromParagraph(XWPFParagraph paragraph) {
		// Removes whichever run is at index 0, whatever it holds.
		if (paragraph != null)
			paragraph.removeRun(0);

	}
}
