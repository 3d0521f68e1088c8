/*
 * Maps cell data types to renderers that build the slide shapes for one table cell inside the
 * rendering context's group. A structure cell becomes a picture plus a text box of the same size
 * carrying the cell's tag text. A text cell becomes a single text box. Each renderer tags its text
 * box with the cell's row and column so the parser can reassign shapes to cells. Only Structure
 * and Text are registered, so get returns null for any other type.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.EnumMap;

import org.apache.poi.sl.usermodel.TextParagraph;
import org.apache.poi.sl.usermodel.TextShape;
import org.apache.poi.sl.usermodel.VerticalAlignment;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xslf.usermodel.XSLFTextRun;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPicture;
import org.openxmlformats.schemas.presentationml.x2006.main.CTShape;

class PowerPointTableCellRenderers {
    /**
     * Translates the nine-way FontAlignment into the separate horizontal and vertical settings
     * that POI uses. Default leaves the shape's existing setting untouched.
     */
    private static class AlignmentRenderer {
        public static void setAlignment(XSLFTextParagraph paragraph, FontAlignment fontAlignment) {
            if (fontAlignment != FontAlignment.Default) {
                // The Left variants give LEFT and the Center variants give CENTER. Every other
                // non-Default value, such as TopRight, falls through to RIGHT.
                if (fontAlignment == FontAlignment.BottomLeft ||
                        fontAlignment == FontAlignment.MiddleLeft ||
                        fontAlignment == FontAlignment.TopLeft) {
                    paragraph.setTextAlign(TextParagraph.TextAlign.LEFT);
                } else if (fontAlignment == FontAlignment.BottomCenter ||
                        fontAlignment == FontAlignment.MiddleCenter ||
                        fontAlignment == FontAlignment.TopCenter) {
                    paragraph.setTextAlign(TextParagraph.TextAlign.CENTER);
                } else {
                    paragraph.setTextAlign(TextParagraph.TextAlign.RIGHT);
                }
            }
        }
        
        
        /**
         * The Bottom variants give BOTTOM and the Middle variants give MIDDLE. Every other
         * non-Default value, such as TopLeft, gives TOP.
         */
        static void setVerticalAlignment(XSLFTextShape textShape, FontAlignment fontAlignment) {
            if (fontAlignment != FontAlignment.Default) {
                if (fontAlignment == FontAlignment.BottomCenter ||
                        fontAlignment == FontAlignment.BottomLeft ||
                        fontAlignment == FontAlignment.BottomRight) {
                    textShape.setVerticalAlignment(VerticalAlignment.BOTTOM);
                } else if (fontAlignment == FontAlignment.MiddleCenter ||
                        fontAlignment == FontAlignment.MiddleLeft ||
                        fontAlignment == FontAlignment.MiddleRight) {
                    textShape.setVerticalAlignment(VerticalAlignment.MIDDLE);
                } else {
                    textShape.setVerticalAlignment(VerticalAlignment.TOP);
                }
            }
        }
    }
    
    /**
     * Builds a structure cell from a converted molecule image and a text box that holds the cell's
     * tag.
     */
    private static class PowerPointTableStructureRenderer extends PowerPointCellRenderers.PowerPointStructureRenderer implements PowerPointCellRenderers.IPowerPointCellRenderer {
        @Override
        public IPowerPointCellComponents Render(IPowerPointRenderingContext renderingContext, ITableCell cell) throws IOException {
            MolConverter image = cellToImage(cell);

            XSLFTextShape molId = renderingContext.createTextBox();
            // The text box is anchored at the origin with the image's width and height. This lets
            // it cover exactly the area of the picture.
            molId.setAnchor(new Rectangle(0, 0, (int) image.getImageBounds().getWidth(), (int) image.getImageBounds().getHeight()));
            molId.setLineColor(cell.getFormat().getLineColor());
            // Bottom alignment places the tag text at the lower edge of the picture area.
            molId.setVerticalAlignment(VerticalAlignment.BOTTOM);
            molId.setFillColor(cell.getFormat().getBackColor());
            molId.setTextAutofit(TextShape.TextAutofit.NORMAL);
            // Removes the text the new box starts with, so the only paragraph is the one added
            // next.
            molId.clearText();

            XSLFTextParagraph molIdTextParagraph = molId.addNewTextParagraph();
            FontAlignment alignment = cell.getFormat().getAlignment();
            AlignmentRenderer.setAlignment(molIdTextParagraph, alignment);        
            XSLFTextRun molIdTextRun = molIdTextParagraph.addNewTextRun();
            // This runs after setAlignment, so the tag is always right-aligned whatever alignment
            // the cell format asks for.
            molIdTextParagraph.setTextAlign(TextParagraph.TextAlign.RIGHT);
            molIdTextRun.setText(cell.getData().getTag());
            molIdTextRun.setItalic(true);
            molIdTextRun.setFontColor(Color.BLUE);
            molIdTextRun.setFontSize(8.0);

            // The picture shape is created by the inherited RenderShape. Its description is copied
            // onto the text box next.
            XSLFPictureShape picMol = RenderShape(renderingContext, cell, image);

            ((CTShape) molId.getXmlObject()).getNvSpPr().getCNvPr().setDescr(((CTPicture) picMol.getXmlObject()).getNvPicPr().getCNvPr().getDescr());

            ((CTShape) molId.getXmlObject()).getNvSpPr().getCNvSpPr().addNewSpLocks().setNoChangeAspect(true);

            // The row and column tags are merged into the text box. Any failure is rethrown as an
            // IOException with the cause kept.
            try {
                new PowerPointShape(renderingContext, molId).getTags().mergeWith(new Tags.CellTags(cell));
            } catch(Exception ex) {
                throw new IOException("Unable to add row/col index tag to the cell frame in the stream", ex);
            }

            // The text box is passed before the picture, the same order the parser uses when it
            // rebuilds a structure cell.
            return new PowerPointCompositeCellComponents(molId, picMol);
        }
    }

    /**
     * Builds a text cell as one text box sized from the cell format, with both horizontal and
     * vertical alignment applied.
     */
    private static class PowerPointCellTextRenderer implements PowerPointCellRenderers.IPowerPointCellRenderer {
        @Override
        public IPowerPointCellComponents Render(IPowerPointRenderingContext renderingContext, ITableCell cell) throws IOException {
            ICellFormat format = cell.getFormat();
            
            XSLFTextShape textBox = renderingContext.createTextBox();
            // The anchor is at the origin with the format's width and height.
            textBox.setAnchor(new Rectangle(0, 0, cell.getFormat().getWidth(), cell.getFormat().getHeight()));
            textBox.setLineColor(format.getLineColor());
            textBox.setFillColor(format.getBackColor());
            textBox.setTextAutofit(TextShape.TextAutofit.NORMAL);
            
            XSLFTextParagraph textParagraph = textBox.addNewTextParagraph();
            FontAlignment alignment = format.getAlignment();
            AlignmentRenderer.setAlignment(textParagraph, alignment);        
            AlignmentRenderer.setVerticalAlignment(textBox, alignment);
            
            XSLFTextRun textRun = textParagraph.addNewTextRun();
            // The cell value is written through toString, so a null value throws
            // NullPointerException.
            textRun.setText(cell.getData().getValue().toString());
            textRun.setFontColor(format.getForeColor());
            textRun.setFontSize((double) format.getFont().getSize());
            textRun.setUnderlined(false);

            ((CTShape) textBox.getXmlObject()).getNvSpPr().getCNvSpPr().addNewSpLocks().setNoChangeAspect(true);

            // Tags the box with its row and column the same way the structure renderer does,
            // wrapping any failure in an IOException.
            try {
                new PowerPointShape(renderingContext, textBox).getTags().mergeWith(new Tags.CellTags(cell));
            } catch(Exception ex) {
                throw new IOException("Unable to add row/col index tag to the cell frame in the stream", ex);
            }
            
            return new PowerPointCompositeCellComponents(textBox);
        }
    }
    
    /**
     * Filled once by the static block and only read after that.
     */
    private static EnumMap<DataType, PowerPointCellRenderers.IPowerPointCellRenderer> _cellRenderers;

    static {
        _cellRenderers = new EnumMap<DataType, PowerPointCellRenderers.IPowerPointCellRenderer>(DataType.class);
        _cellRenderers.put(DataType.Structure, new PowerPointTableStructureRenderer());
        _cellRenderers.put(DataType.Text, new PowerPointCellTextRenderer());
    }

    /**
     * Returns null for any data type other than Structure and Text.
     */
    public static PowerPointCellRenderers.IPowerPointCellRenderer get(DataType type) {
        return _cellRenderers.get(type);
    }
}
