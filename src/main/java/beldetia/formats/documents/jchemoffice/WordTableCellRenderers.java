/*
 * Keeps a registry that maps a cell data type to the renderer that writes that kind of cell into a
 * Word table cell. Structure and Text are registered once in a static block, and get returns the
 * matching renderer. Both renderers write into the cell's first paragraph and add one only when
 * the cell has none.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;

class WordTableCellRenderers {

	interface IWordCellRenderer {
		public abstract void Render(XWPFTableCell toCell, ITableCell fromData)
				throws IOException;
	}

	private static class WordCellStructureRenderer extends
			WordCellRenderers.ImageCellRenderer implements IWordCellRenderer {
		@Override
		public void Render(XWPFTableCell toCell, ITableCell fromData)
				throws IOException {
			List<XWPFParagraph> list = toCell.getParagraphs();

			XWPFParagraph cellParagraph = null;
			if (list.size() > 0) {
				// reuse the existing paragraph of the cell
				cellParagraph = list.get(0);
			} else {
				cellParagraph = toCell.addParagraph();
			}
			// The run holding the image is reused for the tag, so the tag text follows the picture
			// in the same run.
			XWPFRun imageRun = addStructureImage(fromData, cellParagraph);

			// Tag:
			addId(fromData, cellParagraph, imageRun);
		}

		private void addId(ITableCell fromData, XWPFParagraph cellParagraph,
				XWPFRun imageRun) {
			String id = fromData.getData().getTag();
			// A null or empty tag adds nothing and leaves the paragraph's alignment unchanged;
			// otherwise the tag is written as size-8 blue italic text and the paragraph is aligned
			// bottom-right.
			if (!StringUtil.isNullOrEmpty(id)) {
				imageRun.setText(id);
				imageRun.setFontSize(8);
				imageRun.setColor(StringUtil.getColorString(Color.BLUE));
				imageRun.setItalic(true);
				WordCellRenderers.AlignmentRenderer.setAlignment(cellParagraph,
						FontAlignment.BottomRight);
			}
		}
	}

	private static class WordCellTextRenderer implements IWordCellRenderer {

		@Override
		public void Render(XWPFTableCell toCell, ITableCell fromData) {
			ICellFormat format = fromData.getFormat();
			// reuse the existing paragraph of the cell
			XWPFParagraph cellParagraph = toCell.getParagraphs().isEmpty() ? toCell.addParagraph() : toCell.getParagraphs().get(0);

			FontAlignment alignment = format.getAlignment();
			WordCellRenderers.AlignmentRenderer.setAlignment(cellParagraph,
					alignment);

			// A fresh run is created for the text, after any runs already in the reused paragraph.
			XWPFRun textRun = cellParagraph.createRun();
			textRun.setText(fromData.getData().getValue().toString());

			Color color = format.getForeColor();
			textRun.setColor(StringUtil.getColorString(color));
			textRun.setBold(format.getStyle().IsBold());
			textRun.setItalic(format.getStyle().IsItalic());
			textRun.setUnderline(format.getStyle().IsUnderline() ? UnderlinePatterns.SINGLE
					: UnderlinePatterns.NONE);
		}

	}

	private static HashMap<DataType, IWordCellRenderer> _cellRenderers = new HashMap<DataType, IWordCellRenderer>();

	static {
		_cellRenderers.put(DataType.Structure, new WordCellStructureRenderer());
		_cellRenderers.put(DataType.Text, new WordCellTextRenderer());
	}

	public static IWordCellRenderer get(DataType type) {
		// Returns null for a type that has no registered renderer.
		return _cellRenderers.get(type);
	}

}
