/*
 * Keeps a registry of renderers that draw a lone table cell into a Word document, keyed by the
 * cell's data type. The one registered renderer, for structures, places the structure image in the
 * paragraph for the cell's page, or in a new paragraph at a bookmark named by the location. It
 * then adds a line break and a colored outline around the picture.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.openxmlformats.schemas.drawingml.x2006.main.CTLineProperties;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTEffectExtent;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTInline;

class WordSingleCellRenderers {
    interface IWordSingleCellRenderer {
        void Render(WriterDocumentResource<XWPFDocument> toDoc, ITableCell fromData) throws IOException;
    }
    
    private static class WordSingleCellStructureRenderer extends WordCellRenderers.ImageCellRenderer implements IWordSingleCellRenderer {
        @Override
        public void Render(WriterDocumentResource<XWPFDocument> toDoc, ITableCell fromData) throws IOException {
            try {
                XWPFRun run = null;
                // A page number of zero or more selects that page's paragraph, created if needed;
                // a negative one means the target is the bookmark named in the location.
                int pageNumber = fromData.getParent().getSettings().getLocation().getPageNumber();
                if (pageNumber >= 0) {
                    XWPFParagraph imageParagraph = WordUtility.getOrCreateParagraphOfPage(toDoc.getObject(),pageNumber);
                    run = addStructureImage(fromData, imageParagraph);
                } else {
                    Bookmarks bmHandler = new Bookmarks(toDoc);
                    Bookmark bm = bmHandler.findCTBookmark(fromData.getParent().getSettings().getLocation().getName());
                    // The new paragraph is inserted at the cursor of the bookmark's paragraph,
                    // which puts it in front of that paragraph.
                    XWPFParagraph newPar = toDoc.getObject().insertNewParagraph(bm.getCTParagraph().getCTP().newCursor());
                    run = addStructureImage(fromData, newPar);
                }
                run.addCarriageReturn();
                setLine(fromData, run);
            } catch (Exception ex) {
                // Any failure in finding the target or drawing the image is rethrown as an
                // IOException.
                throw new IOException(ex);
            }
        }
        
        private void setLine(ITableCell fromData, XWPFRun run) {
            List<XWPFPicture> pictures = run.getEmbeddedPictures();
            // The outline is added only when the run holds exactly one picture; otherwise the run
            // is left as it is.
            if (pictures.size() == 1) {
                XWPFPicture pic = pictures.get(0);
                Color col = fromData.getFormat().getLineColor();
                try {
                    CTLineProperties ln = pic.getCTPicture().getSpPr().addNewLn();
                    // Outline width is in DrawingML EMUs, and the color comes from the cell
                    // format's line color as three RGB bytes.
                    ln.setW(9525);
                    ln.addNewSolidFill().addNewSrgbClr()
                            .setVal(new byte[]{(byte)col.getRed(),(byte)col.getGreen(),(byte)col.getBlue()});
                    // The effect extent of the run's first inline drawing is created if absent and
                    // set larger on the right and bottom than on the top and left, also in EMUs.
                    CTInline inline = run.getCTR().getDrawingList().get(0).getInlineList().get(0);
                    CTEffectExtent extent = inline.getEffectExtent();
                    if (extent == null)
                        extent = inline.addNewEffectExtent();
                    extent.setR(25400);
                    extent.setB(25400);
                    extent.setT(19050);
                    extent.setL(19050);
                } catch(Exception ex) {
                    // Outline failures are only printed, so the image stays without the outline.
                    System.out.println(ex.getMessage());
                }
            }
        }
    }
    
    private static HashMap<DataType, IWordSingleCellRenderer> _cellRenderers 
            = new HashMap<>();
    static {
        _cellRenderers.put(DataType.Structure, new WordSingleCellStructureRenderer());
    }
    
    public static IWordSingleCellRenderer get(DataType type) {
        // Returns null for any data type without a registered renderer; only Structure is
        // registered.
        return _cellRenderers.get(type);
    }
}
