/*
 * Adapts a single picture shape to the cell component interface, passing location, size and aspect
 * ratio work to the base class helpers for that shape.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Point;

import org.apache.poi.xslf.usermodel.XSLFPictureShape;

class PowerPointSingleCellComponent extends PowerPointComponentBase implements IPowerPointCellComponents {
    private final XSLFPictureShape _structure;

    PowerPointSingleCellComponent(XSLFPictureShape structure) {
        _structure = structure;
    }

    @Override
    public Point getLocation() {
        return getLocation(_structure);
    }

    @Override
    public void setLocation(Point location) {
        setLocationShape(_structure, location);
    }

    @Override
    public int getWidth() {
        return getWidth(_structure);
    }

    @Override
    public void setWidth(int width) {
        // Only shrinks the shape and scales the height by the same ratio. For example, 400×300
        // with a width of 200 gives a ratio of 0.5 and a height of 150. A width equal to or larger
        // than the current one is ignored, and the int cast drops any fraction.
        int oldWidth = this.getWidth();
        if (oldWidth > width) //downsize
        {
            double ratio = (double) width / (double) oldWidth;
            setWidth(_structure, width);
            setHeight(_structure, (int) (this.getHeight() * ratio));
        }
    }

    @Override
    public int getHeight() {
        return getHeight(_structure);
    }

    @Override
    public void setHeight(int height) {
        // Works like setWidth with the axes swapped. For example, 400×300 with a height of 150
        // gives 200×150; a larger height does nothing.
        int oldHeight = this.getHeight();
        if (oldHeight > height) //downsize
        {
            double ratio = (double) height / (double) oldHeight;
            setHeight(_structure, height);
            setWidth(_structure, (int) (this.getWidth() * ratio));
        }
    }

    @Override
    public void LockAspectRatio() {
        // lock aspect ratio
        LockAspectRatio(_structure);
    }

    @Override
    public boolean hasStructure() {
        // Always true, because this component always wraps a picture shape.
        return true;
    }
}
