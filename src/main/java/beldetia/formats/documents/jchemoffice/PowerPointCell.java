/*
 * Draws one table cell on a PowerPoint slide as shapes inside a group shape that stands for the
 * table. drawCell first grows the parent table's row to the format height, then picks a renderer
 * by the data's type from a static map. Structure data becomes a molecule picture, with a small ID
 * text box when the data has a tag, and text data becomes a formatted text box. Each shape is
 * anchored at the cell's location and size and tagged with ROW and COL from the cell index.
 * setLocation, setWidth and setHeight must be called before drawCell, because the renderers read
 * them.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.poi.xslf.usermodel.TextAlign;
import org.apache.poi.xslf.usermodel.TextAutofit;
import org.apache.poi.xslf.usermodel.VerticalAlignment;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFGroupShape;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xslf.usermodel.XSLFTextRun;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPicture;
import org.openxmlformats.schemas.presentationml.x2006.main.CTShape;

class PowerPointCell implements IOfficeCell {


    private final XMLSlideShow _pptx;
    /**
     * Gap kept around the picture when an ID is shown. Half of it shifts the picture right and all
     * of it trims width and height, so the picture stays centred sideways and leaves a strip at
     * the bottom for the ID text.
     */
    private static final int ID_CORRECTION_SIZE = 12;

    private static class AlignmentRenderer {
        /**
         * Only the horizontal part of the value is used. Default leaves the paragraph unchanged,
         * the three Left values give LEFT, the three Center values give CENTER, and anything else
         * gives RIGHT.
         */
        public static void setAlignment(XSLFTextParagraph paragraph, FontAlignment fontAlignment) {
            if (fontAlignment != FontAlignment.Default) {
                if (fontAlignment == FontAlignment.BottomLeft || fontAlignment == FontAlignment.MiddleLeft ||
                        fontAlignment == FontAlignment.TopLeft) {
                    paragraph.setTextAlign(TextAlign.LEFT);
                } else if (fontAlignment == FontAlignment.BottomCenter || fontAlignment == FontAlignment.MiddleCenter ||
                        fontAlignment == FontAlignment.TopCenter) {
                    paragraph.setTextAlign(TextAlign.CENTER);
                } else {
                    paragraph.setTextAlign(TextAlign.RIGHT);
                }
            }
        }
    }

    private abstract static class PowerPointCellRenderer implements IPowerPointCellRenderer {

    }

    private static class PowerPointCellStructureRenderer extends PowerPointCellRenderer {
        private PowerPointCellStructureRenderer() {

        }

        /**
         * Converts the molecule to image bytes, adds them to the slideshow and places a picture in
         * the table group. When the data carries a tag, a text box over the cell shows it and the
         * picture shrinks to make room. Both shapes get the generated code as their description
         * and the same ROW and COL tags.
         */
        public void Render(XMLSlideShow pptx, XSLFSlide slide, PowerPointCell cell, XSLFGroupShape table) throws IOException {
            IMoleculeData moleculeData = (IMoleculeData) cell.getCellModel().getData().getValue();
            ICellFormat format = cell.getCellModel().getFormat();

            byte[] molImage = MolConverter.convertMolToImage(moleculeData.getMolecule(), format);

            // Add picture on slide
            int idMol = pptx.addPicture(molImage, 2);

            // Create picture
            XSLFPictureShape picMol = table.createPicture(idMol);

            // One code and one tag list serve both the ID box and the picture, so both shapes lead
            // back to the same cell. ROW is the index's x and COL is its y.
            String code = CodeGenerator.generateCode(moleculeData);
            ArrayList<Tag> indexTag = new ArrayList<Tag>();
            indexTag.add(new Tag("ROW", String.valueOf(cell.getCellIndex().x)));
            indexTag.add(new Tag("COL", String.valueOf(cell.getCellIndex().y)));

            if (!StringUtil.IsNullOrEmpty(cell.getCellModel().getData().getTag())) {
                XSLFTextBox molId = table.createTextBox();
                // The ID box spans the whole cell, not just the strip below the picture. Bottom
                // vertical alignment puts its text under the picture.
                molId.setAnchor(new java.awt.Rectangle(cell.getLocation().x, cell.getLocation().y, cell.getWidth(), cell.getHeight()));
                molId.setLineColor(cell.getCellModel().getFormat().getLineColor());
                molId.setVerticalAlignment(VerticalAlignment.BOTTOM);
                molId.setTextAutofit(TextAutofit.NORMAL);

                XSLFTextParagraph molIdTextParagraph = molId.addNewTextParagraph();
                FontAlignment alignment = format.getAlignment();

                AlignmentRenderer.setAlignment(molIdTextParagraph, alignment);

                XSLFTextRun molIdTextRun = molIdTextParagraph.addNewTextRun();
                molIdTextParagraph.setTextAlign(TextAlign.RIGHT);
                molIdTextRun.setText(cell.getCellModel().getData().getTag());
                molIdTextRun.setItalic(true);
                molIdTextRun.setFontColor(Color.BLUE);
                molIdTextRun.setFontSize(8.0);

                ((CTShape) molId.getXmlObject()).getNvSpPr().getCNvPr().setDescr(code);
                ((CTShape) molId.getXmlObject()).getNvSpPr().getCNvSpPr().addNewSpLocks().setNoChangeAspect(true);

                // Any failure while attaching tags is rethrown as an IOException, with the cause
                // kept.
                try {
                    TagHandlerUtility.attachTagsToShape(pptx, slide, ((CTShape) molId.getXmlObject()).getNvSpPr().getNvPr().addNewCustDataLst(), indexTag);
                } catch (Exception e) {
                    throw new IOException("Unable to add row/col index tag to the cell frame in the stream", e);
                }

                // Example: a cell at (100, 50) sized 120 by 80 gives a picture at (106, 50) sized
                // 108 by 68. That leaves 6 on each side and 12 at the bottom.
                picMol.setAnchor(new Rectangle(cell.getLocation().x + ID_CORRECTION_SIZE/2, cell.getLocation().y, cell.getWidth() - ID_CORRECTION_SIZE, cell.getHeight() - ID_CORRECTION_SIZE));
            }
            else {
                // Without an ID the picture fills the cell and takes the border line colour
                // itself, which the ID box carries in the other branch.
                picMol.setAnchor(new Rectangle(cell.getLocation().x, cell.getLocation().y, cell.getWidth(), cell.getHeight()));
                picMol.setLineColor(cell.getCellModel().getFormat().getLineColor());
            }

            ((CTPicture) picMol.getXmlObject()).getNvPicPr().getCNvPr().setDescr(code);
            try {
                TagHandlerUtility.attachTagsToShape(pptx, slide, ((CTPicture) picMol.getXmlObject()).getNvPicPr().getNvPr().addNewCustDataLst(), indexTag);
            } catch (Exception e) {
                throw new IOException("Unable to add row/col index tag to the picture in the stream", e);
            }
        }
    }

    private static class PowerPointCellTextRenderer extends PowerPointCellRenderer {
        private PowerPointCellTextRenderer() {

        }

        /**
         * Fills the whole cell with one text box that uses the format's line, fill and fore
         * colours, its font size and normal autofit. The text is the data value's toString, so a
         * null value throws here.
         */
        public void Render(XMLSlideShow pptx, XSLFSlide slide, PowerPointCell cell, XSLFGroupShape table) throws IOException {
            ICellFormat format = cell.getCellModel().getFormat();
            XSLFTextBox textBox = table.createTextBox();
            textBox.setAnchor(new Rectangle(cell.getLocation().x, cell.getLocation().y, cell.getWidth(), cell.getHeight()));
            textBox.setLineColor(format.getLineColor());
            textBox.setFillColor(format.getBackColor());
            textBox.setTextAutofit(TextAutofit.NORMAL);

            XSLFTextParagraph textParagraph = textBox.addNewTextParagraph();
            FontAlignment alignment = format.getAlignment();

            AlignmentRenderer.setAlignment(textParagraph, alignment);

            XSLFTextRun textRun = textParagraph.addNewTextRun();
            textRun.setText(cell.getCellModel().getData().getValue().toString());
            textRun.setFontColor(format.getForeColor());
            textRun.setFontSize((double) format.getFont().getSize());
            textRun.setUnderline(true);

            ((CTShape) textBox.getXmlObject()).getNvSpPr().getCNvSpPr().addNewSpLocks().setNoChangeAspect(true);
            try {
                ArrayList<Tag> indexTag = new ArrayList<Tag>();
                indexTag.add(new Tag("ROW", String.valueOf(cell.getCellIndex().x)));
                indexTag.add(new Tag("COL", String.valueOf(cell.getCellIndex().y)));
                TagHandlerUtility.attachTagsToShape(pptx, slide, ((CTShape) textBox.getXmlObject()).getNvSpPr().getNvPr().addNewCustDataLst(), indexTag);
            } catch (Exception e) {
                throw new IOException("Unable to add row/col index tag to the cell frame in the stream", e);
            }
        }
    }

    private interface IPowerPointCellRenderer {
        public void Render(XMLSlideShow pptx, XSLFSlide slide, PowerPointCell cell, XSLFGroupShape table) throws IOException;
    }

    /**
     * Shared by all cells and filled once when the class loads. Only Structure and Text are
     * registered, so for any other data type the lookup in drawCell returns null and the call
     * throws a NullPointerException.
     */
    private static HashMap<DataType, IPowerPointCellRenderer> _cellRenderers = new HashMap<DataType, IPowerPointCellRenderer>();

    static {
        _cellRenderers.put(DataType.Structure, new PowerPointCellStructureRenderer());
        _cellRenderers.put(DataType.Text, new PowerPointCellTextRenderer());
    }

    ITableCell _cellModel;
    Point _index;


    XSLFGroupShape _formatTable;
    PowerPointTable _parentTable;
    XSLFSlide _slide;
    /**
     * Location, height and width are set from outside through the setters. Location stays null and
     * the sizes stay zero until those setters are called.
     */
    private Point _location;
    int _height;
    int _width;
    Point _cellIndex;

    /**
     * Only pptx is checked. The other arguments are stored as given and are used later by drawCell
     * and setRowSize.
     */
    PowerPointCell(PowerPointTable parentTable, XMLSlideShow pptx, XSLFSlide slide, XSLFGroupShape formatTable, ITableCell cellModel, Point cellIndex) {
        if (pptx == null)
            throw new IllegalArgumentException("No pptx document is given in cell constructor!");

        _pptx = pptx;
        _cellModel = cellModel;
        _formatTable = formatTable;
        _parentTable = parentTable;
        _cellIndex = cellIndex;
        _slide = slide;
    }

    public Point getIndex() {
        return _index;
    }

    /**
     * The row height is adjusted before rendering. The renderers anchor shapes with this cell's
     * own height field, not the row height, so setRowSize does not change the size of the shapes
     * drawn here.
     */
    public void drawCell()  throws IOException {
        setRowSize();
        _cellRenderers.get(_cellModel.getData().getType()).Render(_pptx, _slide, this, _formatTable);
    }

    public ITableCell getCellModel() {
        return _cellModel;
    }

    /**
     * The row only grows. A row of 30 with a format height of 45 becomes 45, while a row of 60
     * stays 60, so once every cell has run the tallest format in the row wins.
     */
    public void setRowSize() {
        ICellFormat format = _cellModel.getFormat();
        int height = _parentTable.getRowHeight(this.getCellIndex().x);
        if (height < format.getHeight()) {
            _parentTable.setRowHeight(this.getCellIndex().x, format.getHeight());
        }
    }

    public Point getLocation() {
        return _location;
    }

    public void setLocation(Point location) {
        this._location = location;
    }

    public int getHeight() {
        return _height;
    }

    public void setHeight(int height) {
        this._height = height;
    }

    public int getWidth() {
        return _width;
    }

    public void setWidth(int width) {
        this._width = width;
    }

    public Point getCellIndex() {
        return _cellIndex;
    }

    public PowerPointTable getParentTable() {
        return _parentTable;
    }
}
