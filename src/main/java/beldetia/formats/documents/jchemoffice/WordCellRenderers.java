/*
 * Turns a cell's alignment setting into Word paragraph alignment, and renders a cell's molecule as
 * an inline picture in a Word paragraph. The alignment helper sets the vertical and horizontal
 * alignment in two separate passes. The image helper converts the molecule to image bytes and adds
 * them to a new run, sized from the image bounds. It then locks the aspect ratio on both the
 * drawing frame and the picture, and for non-EMF images nudges the picture down and adds a break.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.TextAlignment;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGraphicalObjectFrameLocking;
import org.openxmlformats.schemas.drawingml.x2006.main.CTNonVisualGraphicFrameProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPictureLocking;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTInline;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDrawing;

/**
 * <code>Cell renderer</code> service class. 
 *
 */
abstract class WordCellRenderers {

	/**
	 * <code>Cell renderer</code> helper class for handling alignments.
	 * 
	 */
	protected static class AlignmentRenderer {
		
	    /**
	     * Sets the alignment of the paragraph based on the text object's alignment setting.
	     * @param paragraph paragraph
	     * @param fontAlignment font alignment
	     */
	    public static void setAlignment(XWPFParagraph paragraph, FontAlignment fontAlignment) {
	        // Default leaves the paragraph untouched, so neither vertical nor horizontal alignment
	        // is written.
	        if (fontAlignment == FontAlignment.Default) {
	            return;
	        }
	        
	        // Vertical pass: Bottom values map to BOTTOM and Middle values to CENTER, while every
	        // other non-default value, the Top ones included, falls through to TOP.
	        if (fontAlignment == FontAlignment.BottomCenter ||
	            fontAlignment == FontAlignment.BottomLeft ||
	            fontAlignment == FontAlignment.BottomRight) {
	            paragraph.setVerticalAlignment(TextAlignment.BOTTOM);
	        } else if (fontAlignment == FontAlignment.MiddleCenter ||
    		           fontAlignment == FontAlignment.MiddleLeft ||
    		           fontAlignment == FontAlignment.MiddleRight) {
	            paragraph.setVerticalAlignment(TextAlignment.CENTER);
	        } else {
	            paragraph.setVerticalAlignment(TextAlignment.TOP);
	        }
	        
	        // Horizontal pass: any value that is neither a Left nor a Center variant becomes
	        // RIGHT, so TopRight ends up as TOP plus RIGHT.
	        if (fontAlignment == FontAlignment.BottomLeft ||
	            fontAlignment == FontAlignment.MiddleLeft ||
	            fontAlignment == FontAlignment.TopLeft) {
	            paragraph.setAlignment(ParagraphAlignment.LEFT);
	        } else if (fontAlignment == FontAlignment.BottomCenter ||
	                   fontAlignment == FontAlignment.MiddleCenter ||
	                   fontAlignment == FontAlignment.TopCenter) {
	            paragraph.setAlignment(ParagraphAlignment.CENTER);
	        } else {
	            paragraph.setAlignment(ParagraphAlignment.RIGHT);
	        }
	    }
	}
	
	/**
	 * <code>Cell renderer</code> helper class for image cell renderers.
	 *
	 */
	protected static class ImageCellRenderer {
	    /**
	     * Adds a molecule image to the Word cell.
	     * @param fromData cell data 
	     * @param imageParagraph image paragraph
	     * @return image run
	     * @throws IOException if an I/O error occurs.
	     */
	    protected XWPFRun addStructureImage(ITableCell fromData, XWPFParagraph imageParagraph) throws IOException {

	        // The cell value is assumed to hold molecule data; any other value type fails this
	        // cast with a ClassCastException.
	        IMoleculeData moleculeData = (IMoleculeData)fromData.getData().getValue();
	        XWPFRun imageRun = imageParagraph.createRun();
	        // The cell format's width and height go to the converter, which produces both the
	        // image bytes and the bounds used below.
	        MolConverter molToImage = new MolConverter(moleculeData, fromData.getParent().getSettings(), fromData.getFormat().getWidth(), fromData.getFormat().getHeight());
	        // The stream is closed in the finally block, whether adding the picture succeeds or
	        // fails.
	        InputStream is = new ByteArrayInputStream(molToImage.getImageData());
	        try {
	            // The generated code is passed as the picture's file name argument, so it is
	            // stored with the embedded image.
	            String code = CodeGenerator.generateCode(moleculeData, fromData.getParent().getSettings());
	            Rectangle imageRect = molToImage.getImageBounds();
	            // Bounds are scaled by EMU_PER_POINT, which is 12700, so a 100 by 50 bound becomes
	            // 1,270,000 by 635,000 EMU.
	            XWPFPicture picture = imageRun.addPicture(is, ImageGenerationObjectStore.getWordImageTypeFor(molToImage.getImageFormat()), code,
	                (int)(imageRect.getWidth() * Units.EMU_PER_POINT), (int)(imageRect.getHeight() * Units.EMU_PER_POINT));
	            // Must run after addPicture, because the frame lock reads the drawing that
	            // addPicture creates in the run.
	            lockAspectRatioForBoth(imageRun, picture);
	            
	            // EMF images skip the position shift and the trailing line break.
	            if (ImageGenerationObjectStore.getWordImageTypeFor(molToImage.getImageFormat()) != Document.PICTURE_TYPE_EMF) {
	                positionImageInRun(imageRun);
	            }
	        } catch (InvalidFormatException e) {
	            // The format error is rethrown as an IOException with the original cause kept,
	            // matching the method's declared exception.
	            throw new IOException("Unable to add picture to the stream!", e);
	        } finally {
	            is.close();
	        }
	        return imageRun;
	    }

	    /**
	     * Locks the aspect ratio of both the graphic frame and the picture.
	     * 
	     * @param imageRun image run
	     * @param picture image
	     */
	    private void lockAspectRatioForBoth(XWPFRun imageRun, XWPFPicture picture) {
	        // The frame lock goes on the run's inline drawing and the picture lock on the picture
	        // element, so both layers refuse aspect changes.
	        lockAspectRatioFrame(imageRun);
	        lockApsectRatioPicture(picture);
	    }

	    private void lockApsectRatioPicture(XWPFPicture picture) {
	        // The picLocks element may be absent, so it is created before the flag is set.
	        CTPictureLocking lockAspectRatio = picture.getCTPicture().getNvPicPr().getCNvPicPr().getPicLocks();
	        if (lockAspectRatio == null) {
	            lockAspectRatio = picture.getCTPicture().getNvPicPr().getCNvPicPr().addNewPicLocks();
	        }
	        lockAspectRatio.setNoChangeAspect(true);
	    }

	    /*
	     * Locks the aspect ratio on the graphic frame of the first inline drawing of the run.
	     */
	    private void lockAspectRatioFrame(XWPFRun imageRun) {
	        // Only the first inline of the first drawing is locked; the method returns quietly
	        // when the run has neither.
	        List<CTDrawing> drawings = imageRun.getCTR().getDrawingList();
	        if (drawings.size() <= 0) {
	            return;
	        }
	        List<CTInline> inlines = drawings.get(0).getInlineList();
	        if (inlines.size() <= 0) {
	            return;
	        }
	        CTNonVisualGraphicFrameProperties frame = inlines.get(0).getCNvGraphicFramePr();
	        if (frame == null) {
	            // Missing frame properties and locks elements are added so that noChangeAspect can
	            // always be written.
	            frame = inlines.get(0).addNewCNvGraphicFramePr();
	        }
	        CTGraphicalObjectFrameLocking lock = frame.getGraphicFrameLocks();
	        if (lock == null) {
	            lock = frame.addNewGraphicFrameLocks();
	        }
	        lock.setNoChangeAspect(true);
	    }

	    private void positionImageInRun(XWPFRun imageRun) throws IOException {
	        // Only the first embedded picture is moved; a run without pictures is left as it is.
	        List<XWPFPicture> jcoObjects = imageRun.getEmbeddedPictures();

	        if (jcoObjects.size() > 0) {
	            WordXMLUtility utility = new WordXMLUtility();
	            try {
	                // The offset is read from the picture's xfrm node, changed, and then written
	                // back through the same utility.
	                Point picturePos = utility.getNodePosition(jcoObjects.get(0).getCTPicture().getSpPr().getXfrm().getDomNode(), "xfrm");
	                // shift the image slightly downwards
	                picturePos.y += 2;
	                utility.setNodePosition(jcoObjects.get(0).getCTPicture().getSpPr().getXfrm().getDomNode(), "xfrm", (int)picturePos.getX(), (int)picturePos.getY());
	                // The break follows the picture in the same run and is added only when the
	                // picture was repositioned.
	                imageRun.addBreak();
	            } catch (Exception e) {
	                // Any failure while reading or writing the position is wrapped as an
	                // IOException.
	                throw new IOException("Unable to position image in the Word table.", e);
	            }
	        }
	    }
	}
}
