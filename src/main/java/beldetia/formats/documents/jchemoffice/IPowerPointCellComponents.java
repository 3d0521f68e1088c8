/*
 * A positioned, sized part of a PowerPoint cell that can lock its aspect ratio and report whether
 * it holds a structure.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Point;

interface IPowerPointCellComponents
{
    Point getLocation();

    void setLocation(Point value);

    int getWidth();

    void setWidth(int value);

    int getHeight();

    void setHeight(int value);

    void LockAspectRatio();

    boolean hasStructure();
}
