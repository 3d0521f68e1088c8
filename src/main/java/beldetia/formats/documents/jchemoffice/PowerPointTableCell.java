/*
 * Represents one table cell on a slide. The cell is backed either by a cell model that is rendered
 * on demand, or by shape components read back from an existing slide. Width, height and location
 * are stored in fields and also pushed into the shape components once those exist. drawCell
 * replaces the size taken from the model's format with the size of the rendered frames, and it
 * tells the parent table whether the cell holds a structure or text.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Point;
import java.io.IOException;

class PowerPointTableCell implements IOfficeCell {
    private final PowerPointTable _parentTable;
    private final PowerPointTableContext _context;
    private ITableCell _cellModel;
    private IPowerPointCellComponents _frames;
    private Point _location;
    int _height;
    int _width;
    
    /**
     * Takes its initial size from the model's format. No frames exist yet, so the setters only
     * store the values.
     */
    PowerPointTableCell(PowerPointTable parentTable, ITableCell cellModel, PowerPointTableContext context) {
        _parentTable = parentTable;
        _cellModel = cellModel;
        _context = context;
        
        setWidth(cellModel.getFormat().getWidth());
        setHeight(cellModel.getFormat().getHeight());
        
        setLocation(new Point(0,0));
    }
    
    /**
     * Wraps shapes that already exist. _cellModel stays null, so getCellModel returns null and
     * drawCell returns at once.
     */
    PowerPointTableCell(PowerPointTable parentTable, IPowerPointCellComponents frames, PowerPointTableContext context) {
        _parentTable = parentTable;
        _context = context;
        _frames = frames;
        
        setWidth(_frames.getWidth());
        setHeight(_frames.getHeight());
        
        setLocation(new Point(0,0));
    }

    public void drawCell() throws IOException {
        // Cells built from frames, and cells already drawn, are never rendered again, so repeated
        // calls do nothing.
        if (_frames != null) {
            return;
        }

        DataType type = _cellModel.getData().getType();
        // The renderer is chosen by the data type, and the shapes it creates go into the context's
        // group.
        _frames = PowerPointTableCellRenderers.get(type).Render(_context, _cellModel);
        // The rendered frame size replaces the format size, and setWidth and setHeight also write
        // it back into the frames.
        setWidth(_frames.getWidth());
        setHeight(_frames.getHeight());
        
        if (type == DataType.Structure) {
            _parentTable.setContainsStructure();
        } else if (type == DataType.Text) {
            _parentTable.setContainsProperty();
        } 
    }
    
    public ITableCell getCellModel() {
        return _cellModel;
    }

    public Point getLocation() {
        return _location;
    }

    public void setLocation(Point location) {
        _location = location;
        if (_frames != null) {
            _frames.setLocation(location);
        }
    }

    public int getHeight() {
        return _height;
    }

    public void setHeight(int height) {
        _height = height;
        if (_frames != null) {
            _frames.setHeight(height);
        }
    }

    public int getWidth() {
        return _width;
    }

    public void setWidth(int width) {
        _width = width;
        if (_frames != null) {
            _frames.setWidth(width);
        }
    }
    
    public PowerPointTable getParentTable() {
        return _parentTable;
    }
    
    /**
     * Frames take precedence; without them the model's data type decides, and a cell with neither
     * reports false.
     */
    public boolean hasStructure() {
        if (_frames != null) {
            return _frames.hasStructure();
        } else if (_cellModel != null) {
            return (_cellModel.getData().getType() == DataType.Structure);
        }
        return false;
    }
}
