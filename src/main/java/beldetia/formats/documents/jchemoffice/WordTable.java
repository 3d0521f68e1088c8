/*
 * Builds a Word table from a table model and fills it. The constructor inserts an empty table
 * sized by the model's row and column counts, either at the start of a numbered page or at a named
 * bookmark, and then colours its borders. adapt later draws each model cell into the matching Word
 * cell and applies any width set through setSize.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.IOException;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlCursor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblBorders;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPr;

class WordTable implements ITableAdapter {

	private XWPFTable _wordTable = null;
	private WriterDocumentResource<XWPFDocument> _wordDoc = null;
	private ITableModel _tableModel = null;

	/**
	 * Set by setSize; adapt applies it only when positive, so the default of zero keeps the
	 * table's own width.
	 */
	private int _targetWidth = 0;
	private int _targetHeight = 0;

	WordTable(WriterDocumentResource<XWPFDocument> wordDoc,
			ITableModel tableModel) throws Exception {
		_wordDoc = wordDoc;
		_tableModel = tableModel;

		int rowCount = tableModel.getRowCount();
		int colCount = tableModel.getColumnCount();
		Location location = tableModel.getSettings().getLocation();

		int page = location.getPageNumber();
		// A negative page number means the location is found by bookmark name instead.
		if (page >= 0) {
			XWPFParagraph paragraph = WordUtility.getOrCreateParagraphOfPage(_wordDoc
					.getObject(), page);

			// insert a page break paragraph before the target paragraph:
			XWPFParagraph newPageBreakParagraph = WordUtility
					.insertPageBreakParagraphBefore(_wordDoc.getObject(),
							paragraph);
			// The table goes in at the target paragraph's cursor, right after the page-break
			// paragraph just added, giving the order page break, table, target; the target then
			// loses its first run.
			createTable(rowCount, colCount, paragraph, false);

			// clear special paragraphs:
			WordUtility.removePagebreakFromParagraph(paragraph);
			// Only on page 0 is the added page break dropped as well, so the table stays on the
			// first page.
			if (page == 0)
				WordUtility.removePagebreakFromParagraph(newPageBreakParagraph);
		} else {
			// Creates a table where the marked bookmark appeared:
			Bookmarks bmHandler = new Bookmarks(wordDoc);
			Bookmark bm = bmHandler.findCTBookmark(location.getName());
			createTable(rowCount, colCount, bm.getCTParagraph(), true);
		}

		formatTable();
	}

	/**
	 * Grows the inserted table from its single initial row and cell: 3 rows by 2 columns takes 2
	 * createRow calls, then one column pass that adds a cell to each of the 3 rows.
	 */
	private void createTable(int rowCount, int colCount,
			XWPFParagraph paragraph, boolean addEnter) throws IOException {
		XmlCursor xmlCursor = paragraph.getCTP().newCursor();
		_wordTable = _wordDoc.getObject().insertNewTbl(xmlCursor);

		// create a new row in the table:
		// 1 is already created
		for (int i = 0; i < rowCount - 1; i++)
			_wordTable.createRow();

		// create a new column in the table:
		// 1 is already created
		for (int i = 0; i < colCount - 1; i++) {
			// add a new cell to all rows
			for (int j = 0; j < _wordTable.getRows().size(); j++)
				_wordTable.getRow(j).addNewTableCell();
		}

		// insert an empty paragraph after the table:
		if (addEnter) {
			// The cursor sits at the bookmark paragraph, so the empty paragraph lands between the
			// table and that paragraph.
			XWPFParagraph newPar = _wordDoc.getObject().insertNewParagraph(
					paragraph.getCTP().newCursor());
			newPar.createRun();
		}
	}

	private void formatTable() {
		// Expects tblPr and all six border elements to exist already; none of them is created
		// here.
		CTTblPr properties = _wordTable.getCTTbl().getTblPr();
		CTTblBorders borders = properties.getTblBorders();
		borders.getBottom().setColor(
				StringUtil.getColorString(CellFormat.DEFAULT_LINE_COLOR));

		borders.getTop().setColor(
				StringUtil.getColorString(CellFormat.DEFAULT_LINE_COLOR));
		borders.getRight().setColor(
				StringUtil.getColorString(CellFormat.DEFAULT_LINE_COLOR));
		borders.getLeft().setColor(
				StringUtil.getColorString(CellFormat.DEFAULT_LINE_COLOR));
		borders.getInsideH().setColor(
				StringUtil.getColorString(CellFormat.DEFAULT_LINE_COLOR));
		borders.getInsideV().setColor(
				StringUtil.getColorString(CellFormat.DEFAULT_LINE_COLOR));
		// A one-row table gets no repeating header row.
		if (_wordTable.getNumberOfRows() > 1)
			_wordTable.getRow(0).setRepeatHeader(true);

	}

	@Override
	public void adapt() throws IOException {

		int rowCount = _tableModel.getRowCount();
		int colCount = _tableModel.getColumnCount();
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			XWPFTableRow row = _wordTable.getRow(rowIndex);

			for (int colIndex = 0; colIndex < colCount; colIndex++) {
				XWPFTableCell cell = row.getCell(colIndex);

				IOfficeCell cellaggregate = new WordTableCell(cell,
						_tableModel.getItem(rowIndex, colIndex));
				cellaggregate.drawCell();
			}
		}

		if (_targetWidth > 0)
			_wordTable.setWidth(_targetWidth);
	}

	@Override
	public Location getLocation() {
		return _tableModel.getSettings().getLocation();
	}

	@Override
	public Location getNextLocation() {
		return _tableModel.getSettings().getLocation();
	}

	@Override
	public void setSize(int width, int height) {
		_targetWidth = width;
		_targetHeight = height;
	}
}
