/*
 * Static helpers that read or change a single coordinate or dimension of a shape's anchor. Each
 * setter reads the anchor, replaces one value and writes the whole rectangle back, so the other
 * three values are kept. Setters ignore a null shape, but getters need a non-null one, and getters
 * truncate to int.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Point;
import java.awt.geom.Rectangle2D;

import org.apache.poi.xslf.usermodel.XSLFSimpleShape;

class PowerPointComponentBase {

    protected static Point getLocation(XSLFSimpleShape shape) {
        return new Point((int) shape.getAnchor().getX(), (int) shape.getAnchor().getY());
    }

    protected static void setLocationShape(XSLFSimpleShape shape, Point location) {
        if (shape == null) return;
        Rectangle2D bounds = shape.getAnchor();
        // Example: an anchor of (10, 20, 100, 50) moved to (5, 5) becomes (5, 5, 100, 50).
        bounds.setRect(location.getX(), location.getY(), bounds.getWidth(), bounds.getHeight());
        shape.setAnchor(bounds);
    }

    protected static int getWidth(XSLFSimpleShape shape) {
        return (int) shape.getAnchor().getWidth();
    }

    protected static void setWidth(XSLFSimpleShape shape, int width) {
        if (shape == null) return;
        Rectangle2D bounds = shape.getAnchor();
        bounds.setRect(bounds.getX(), bounds.getY(), width, bounds.getHeight());
        shape.setAnchor(bounds);
    }

    protected static int getHeight(XSLFSimpleShape shape) {
        return (int) shape.getAnchor().getHeight();
    }

    protected static void setHeight(XSLFSimpleShape shape, int height) {
        if (shape == null) return;
        Rectangle2D bounds = shape.getAnchor();
        bounds.setRect(bounds.getX(), bounds.getY(), bounds.getWidth(), height);
        shape.setAnchor(bounds);
    }

    protected static void LockAspectRatio(XSLFSimpleShape shape) {
        if (shape == null) return;
    }
}
