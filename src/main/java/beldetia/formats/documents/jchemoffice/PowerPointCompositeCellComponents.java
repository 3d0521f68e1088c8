/*
 * Pairs a text frame with an optional structure picture that sits inside it. The constructor sizes
 * the frame to fit the picture. Moving the component moves both shapes, with the picture inset by
 * 2 units, while width and height setters change only the frame.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Point;
import java.awt.Rectangle;

import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFTextShape;

class PowerPointCompositeCellComponents extends PowerPointComponentBase implements IPowerPointCellComponents {

    private static final int ID_CORRECTION_SIZE = 20; // Height correction if the row/col index is added.

    private final XSLFTextShape _frame;
    private final XSLFPictureShape _structure;

    PowerPointCompositeCellComponents(XSLFTextShape frame) {
        this(frame, null);
    }


    PowerPointCompositeCellComponents(XSLFTextShape frame, XSLFPictureShape structure) {

        _frame = frame;
        _structure = structure;

        moderateImageSize();
    }


    /**
     * Does nothing without a picture. Example: a 100 x 80 picture gives a 104 x 84 frame at the
     * origin, or 104 x 104 when the frame already has text.
     */
    private void moderateImageSize() {

        if (_structure == null)
            return;

        // Frame leaves a 2 px margin around the picture on each side
        Rectangle newSize = new Rectangle(0, 0, (int) _structure.getAnchor().getWidth() + 4, (int) _structure.getAnchor().getHeight() + 4);
        if (!isTagNullOrEmpty())
            newSize.height += ID_CORRECTION_SIZE;

        _frame.setAnchor(newSize);
    }


    private boolean isTagNullOrEmpty() {
        return StringUtil.isNullOrEmpty(_frame.getText());
    }


    @Override
    public Point getLocation() {
        return getLocation(_frame);
    }

    @Override
    public void setLocation(Point location) {
        setLocationShape(_frame, location);
        // Keeps the picture at the same 2-unit inset that moderateImageSize reserved; a null
        // picture is skipped by setLocationShape.
        setLocationShape(_structure, new Point(location.x + 2, location.y + 2));
    }

    @Override
    public int getWidth() {
        return getWidth(_frame);
    }

    @Override
    public void setWidth(int width) {
        // Only the frame changes; the picture keeps its size.
        setWidth(_frame, width);
    }

    @Override
    public int getHeight() {
        return getHeight(_frame);
    }

    @Override
    public void setHeight(int height) {
        setHeight(_frame, height);
    }

    @Override
    public void LockAspectRatio() {
        LockAspectRatio(_frame);
        LockAspectRatio(_structure);
    }

    @Override
    public boolean hasStructure() {
        return _structure != null;
    }
}
