/*
 * Fills one Word table cell from a cell model. drawCell picks a renderer by the data's type from a
 * static map. The renderer adds a new paragraph holding either a molecule picture, with an
 * optional italic ID, or formatted text. formatCell then applies the background colour, grows the
 * row to the format height and sets the cell's vertical alignment.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.TextAlignment;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;

class WordCell implements IOfficeCell {

    private static class AlignmentRenderer {
        /**
         * Uses both parts of the value. Vertically, Bottom values give BOTTOM, Middle values give
         * CENTER and anything else gives TOP. Horizontally, Left values give LEFT, Center values
         * give CENTER and anything else gives RIGHT. Default changes nothing.
         */
        public static void setAlignment(XWPFParagraph paragraph, FontAlignment fontAlignment) {
            if (fontAlignment != FontAlignment.Default) {
                if (fontAlignment == FontAlignment.BottomCenter || fontAlignment == FontAlignment.BottomLeft ||
                        fontAlignment == FontAlignment.BottomRight) {
                    paragraph.setVerticalAlignment(TextAlignment.BOTTOM);
                } else if (fontAlignment == FontAlignment.MiddleCenter || fontAlignment == FontAlignment.MiddleLeft ||
                        fontAlignment == FontAlignment.MiddleRight) {
                    paragraph.setVerticalAlignment(TextAlignment.CENTER);
                } else {
                    paragraph.setVerticalAlignment(TextAlignment.TOP);
                }

                if (fontAlignment == FontAlignment.BottomLeft || fontAlignment == FontAlignment.MiddleLeft ||
                        fontAlignment == FontAlignment.TopLeft) {
                    paragraph.setAlignment(ParagraphAlignment.LEFT);
                } else if (fontAlignment == FontAlignment.BottomCenter || fontAlignment == FontAlignment.MiddleCenter ||
                        fontAlignment == FontAlignment.TopCenter) {
                    paragraph.setAlignment(ParagraphAlignment.CENTER);
                } else {
                    paragraph.setAlignment(ParagraphAlignment.RIGHT);
                }
            }
        }
    }

    private interface IWordCellRenderer {
        public void Render(XWPFTableCell toCell, ITableCell fromData) throws IOException;
    }

    private static class WordCellStructureRenderer implements IWordCellRenderer {

        /**
         * The picture is sized from the format's width and height, which Units.toEMU converts as
         * points. When the data has a tag, the ID text goes into the same run after the picture,
         * and the paragraph is set to bottom-right whatever the format's alignment.
         */
        public void Render(XWPFTableCell toCell, ITableCell fromData) throws IOException {
            ICellData dataNode = fromData.getData();
            IMoleculeData moleculeData = (IMoleculeData) dataNode.getValue();
            XWPFParagraph cellParagraph = toCell.addParagraph();
            XWPFRun imageRun = cellParagraph.createRun();
            ICellFormat format = fromData.getFormat();

            byte[] molImage = MolConverter.convertMolToImage(moleculeData.getMolecule(), format);
            InputStream is = new ByteArrayInputStream(molImage);

             try {

                String code = CodeGenerator.generateCode(moleculeData);
                // The generated code is passed as the picture's file name argument.
                imageRun.addPicture(is, 2, code, Units.toEMU(format.getWidth()), Units.toEMU(format.getHeight()));

                } catch (InvalidFormatException e) {
                throw new IOException("Unable to add picture to the stream!", e);
            }

            String id = fromData.getData().getTag();
            if (!StringUtil.IsNullOrEmpty(id)) {
                imageRun.setText(dataNode.getTag());
                imageRun.setFontSize(8);
                imageRun.setColor(StringUtil.GetColorString(Color.BLUE));
                imageRun.setItalic(true);

                WordCell.AlignmentRenderer.setAlignment(cellParagraph, FontAlignment.BottomRight);
            }
        }
    }

    private static class WordCellTextRenderer implements IWordCellRenderer {

        /**
         * Text comes from the value's toString, so a null value throws. The colour and the bold,
         * italic and underline settings come from the format, and no font size is set here.
         */
        public void Render(XWPFTableCell toCell, ITableCell fromData) {
            ICellFormat format = fromData.getFormat();
            XWPFParagraph cellParagraph = toCell.addParagraph();

            FontAlignment alignment = format.getAlignment();

            AlignmentRenderer.setAlignment(cellParagraph, alignment);

            XWPFRun textRun = cellParagraph.createRun();
            textRun.setText(fromData.getData().getValue().toString());

            Color color = format.getForeColor();
            textRun.setColor(StringUtil.GetColorString(color));

            textRun.setBold(format.getStyle().IsBold());
            textRun.setItalic(format.getStyle().IsItalic());
            textRun.setUnderline(format.getStyle().IsUnderline() ? UnderlinePatterns.SINGLE : UnderlinePatterns.NONE);
        }
    }

    /**
     * Filled once when the class loads. Only Structure and Text have renderers, so for any other
     * type the lookup in drawCell returns null and the call throws.
     */
    private static HashMap<DataType, IWordCellRenderer> _cellRenderers = new HashMap<DataType, IWordCellRenderer>();

    static {
        _cellRenderers.put(DataType.Structure, new WordCellStructureRenderer());
        _cellRenderers.put(DataType.Text, new WordCellTextRenderer());
    }

    XWPFTableCell _wordCell;
    ITableCell _cellModel;

    WordCell(XWPFTableCell wordCell, ITableCell cellModel) {
        _wordCell = wordCell;
        _cellModel = cellModel;
    }

    /**
     * Content is rendered before formatCell. An IOException from the structure renderer therefore
     * skips all cell formatting.
     */
    public void drawCell() throws IOException {
        _cellRenderers.get(_cellModel.getData().getType()).Render(_wordCell, _cellModel);

        formatCell();
    }

    private void formatCell() {
        ICellFormat format = _cellModel.getFormat();

        Color color = format.getBackColor();
        _wordCell.setColor(StringUtil.GetColorString(color));


        // The row only grows. A row of 300 with a format height of 400 becomes 400, while a taller
        // row is kept as it is.
        int height = _wordCell.getTableRow().getHeight();
        if (height < format.getHeight()) {
            _wordCell.getTableRow().setHeight(format.getHeight());
        }

        // Same vertical mapping as AlignmentRenderer, but applied to the cell itself rather than
        // to its paragraph. Default leaves the cell unchanged.
        FontAlignment fontAlignment = format.getAlignment();

        if (fontAlignment != FontAlignment.Default) {
            if (fontAlignment == FontAlignment.BottomCenter || fontAlignment == FontAlignment.BottomLeft ||
                    fontAlignment == FontAlignment.BottomRight) {
                _wordCell.setVerticalAlignment(XWPFTableCell.XWPFVertAlign.BOTTOM);
            } else if (fontAlignment == FontAlignment.MiddleCenter || fontAlignment == FontAlignment.MiddleLeft ||
                    fontAlignment == FontAlignment.MiddleRight) {
                _wordCell.setVerticalAlignment(XWPFTableCell.XWPFVertAlign.CENTER);
            } else {
                _wordCell.setVerticalAlignment(XWPFTableCell.XWPFVertAlign.TOP);
            }
        }
    }
}
