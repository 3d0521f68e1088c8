/*
 * Draws one model cell into one Word table cell: the renderer for the data's type fills in the
 * content, and then the cell format sets background, row height, width and vertical alignment.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Color;
import java.io.IOException;
import java.math.BigInteger;

import org.apache.poi.xwpf.usermodel.XWPFTableCell;

class WordTableCell implements IOfficeCell {

	private XWPFTableCell _wordCell;
	private ITableCell _cellModel;

	WordTableCell(XWPFTableCell wordCell, ITableCell cellModel) {
		_wordCell = wordCell;
		_cellModel = cellModel;
	}

	@Override
	public void drawCell() throws IOException {
		WordTableCellRenderers.get(_cellModel.getData().getType()).Render(
				_wordCell, _cellModel);

		formatCell();
	}

	private void formatCell() {
		ICellFormat format = _cellModel.getFormat();
		Color color = format.getBackColor();
		_wordCell.setColor(StringUtil.getColorString(color));

		// Row height only grows: a row at 300 with a format height of 400 becomes 400, and a later
		// cell asking for 200 leaves it there.
		int height = _wordCell.getTableRow().getHeight();
		if (height < format.getHeight())
			_wordCell.getTableRow().setHeight(format.getHeight());

		// tcPr and tcW are added when absent so that the width can be written.
		if (_wordCell.getCTTc().getTcPr() == null)
			_wordCell.getCTTc().addNewTcPr();
		if (_wordCell.getCTTc().getTcPr().getTcW() == null)
			_wordCell.getCTTc().getTcPr().addNewTcW();

		_wordCell.getCTTc().getTcPr().getTcW().setW(BigInteger.valueOf(
				format.getWidth()));

		//  alignment
		FontAlignment fontAlignment = format.getAlignment();
		// Default leaves the vertical alignment untouched; the whole if-else chain below is the
		// body of this check.
		if (FontAlignment.Default != fontAlignment)

			if (FontAlignment.BottomCenter == fontAlignment
					|| FontAlignment.BottomLeft == fontAlignment
					|| FontAlignment.BottomRight == fontAlignment)
				_wordCell.setVerticalAlignment(XWPFTableCell.XWPFVertAlign.BOTTOM);
			else if (FontAlignment.MiddleCenter == fontAlignment
					|| FontAlignment.MiddleLeft == fontAlignment
					|| FontAlignment.MiddleRight == fontAlignment)
				_wordCell.setVerticalAlignment(XWPFTableCell.XWPFVertAlign.CENTER);
			else {
				_wordCell.setVerticalAlignment(XWPFTableCell.XWPFVertAlign.TOP);
			}
	}
}
