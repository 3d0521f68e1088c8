/*
 * Places a one-cell table on a slide. The constructor resolves the location, picks the slide for
 * it, and renders cell (0,0) right away with the renderer registered for the cell's data type.
 * adapt then moves the rendered shape to the location, applies any target size, records where the
 * next object should go, and locks the aspect ratio.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Point;
import java.io.IOException;

import org.apache.poi.xslf.usermodel.XMLSlideShow;

class PowerPointSingleCell extends PowerPointObjectLocator implements ITableAdapter {
    private final PowerPointSlideContext _context;
    private IPowerPointCellComponents _singleStructureFrame;

    PowerPointSingleCell(XMLSlideShow pptx, ITableModel tableModel) throws IOException {
        super(pptx, tableModel.getSettings().getLocation());
        _context = new PowerPointSlideContext(PowerPointUtility.getSlide(pptx, this.getLocation()));
        ITableCell cell = tableModel.getItem(0, 0);
        // Only the Structure type has a renderer; for any other type get returns null, and the
        // call to Render fails.
        _singleStructureFrame = PowerPointSingleCellRenderers.get(cell.getData().getType()).Render(_context, cell);
    }

    @Override
    public void adapt() throws IOException {
        _singleStructureFrame.setLocation(new Point(getLocation().getX(), getLocation().getY()));

        // Targets are applied only when above 0, and the component's setWidth and setHeight only
        // shrink, so a larger target leaves the size unchanged.
        if (this.getTargetWidth() > 0 )
            _singleStructureFrame.setWidth(this.getTargetWidth());

        if (this.getTargetHeight() > 0 )
            _singleStructureFrame.setHeight(this.getTargetHeight());

        // Uses the location and height after resizing so that the next object is placed below the
        // shape as it finally appears.
        calculateNextPostion(_singleStructureFrame.getLocation().x, _singleStructureFrame.getLocation().y, _singleStructureFrame.getHeight(), _context);

        //lock aspect ratio
        _singleStructureFrame.LockAspectRatio();
    }
}
