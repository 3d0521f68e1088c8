/*
 * Rebuilds a table from a group shape that the renderers wrote. The group's own cell tags hold the
 * row and column counts, and each child shape carries tags naming its cell. Every child is routed
 * to a per-cell collector, and only after all children are collected are the collectors turned
 * into cells and the table shrunk. A text and picture pair becomes a structure cell, a lone text
 * shape becomes a property cell, and a position with no shape becomes a zero-size empty cell.
 */
package beldetia.formats.documents.jchemoffice;

import java.lang.instrument.IllegalClassFormatException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xslf.usermodel.XSLFGroupShape;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFTextShape;

class PowerPointTableParser {
    private final PowerPointTableContext _context;
    
    /**
     * Walks the group's shapes in list order by index. getNext must only be called while
     * hasMoreItem is true.
     */
    private static class ShapeIterator {
        List<XSLFShape> _shapes;
        int _currentPos = 0;

 
        private ShapeIterator(XSLFGroupShape group) {
            _shapes = group.getShapes();
        }
        
        boolean hasMoreItem() {
            return _currentPos < _shapes.size();
        }
        
        XSLFShape getNext() {
            return _shapes.get(_currentPos++);
        }
    }
    
    /**
     * Gathers the shapes tagged with one cell position, which may be at most two.
     */
    private class ShapeCollector {
        private final ArrayList<XSLFShape> _shapes;
        private final PowerPointTable _parentTable;
        
        private ShapeCollector(PowerPointTable parentTable) {
            _shapes = new ArrayList<XSLFShape>();
            _parentTable = parentTable;
        }
        
        void add(XSLFShape shape) {
            // A third shape tagged with the same cell throws before it is stored.
            if (_shapes.size() >= 2) {
                throw new IndexOutOfBoundsException("Only two shapes can be part of a shape cell!");
            }
            _shapes.add(shape);
        }
        
        PowerPointTableCell toTableCell() throws Exception  {
            // Two shapes go to groupTogether and one shape goes to group. Zero shapes falls
            // through to an empty cell.
            if (_shapes.size() == 2) {
                return groupTogether(_shapes.get(0), _shapes.get(1));
            } else if (_shapes.size() == 1) {
                return group(_shapes.get(0));    
            }
            
            // no shape at this position: an empty cell that takes the size of its row and column
            PowerPointTableCell empty = new PowerPointTableCell(_parentTable, new TableModel(1, 1).getItem(0, 0), _context);
            empty.setWidth(0);
            empty.setHeight(0);
            return empty;
        }
        
        /**
         * Accepts the picture and text in either order, but always passes the text shape first.
         * Two texts or two pictures throw.
         */
        private PowerPointTableCell groupTogether(XSLFShape one, XSLFShape two) throws Exception {
            if ((one instanceof XSLFPictureShape) && (two instanceof XSLFTextShape)) {
                _parentTable.setContainsStructure();
                return new PowerPointTableCell(_parentTable, 
                        new PowerPointCompositeCellComponents(
                            (XSLFTextShape)two, 
                            (XSLFPictureShape)one),
                        _context);
            } else if ((one instanceof XSLFTextShape) && (two instanceof XSLFPictureShape)) {
                _parentTable.setContainsStructure();
                return new PowerPointTableCell(_parentTable, 
                        new PowerPointCompositeCellComponents(
                            (XSLFTextShape)one, 
                            (XSLFPictureShape)two),
                        _context);
            } else {
                throw new Exception("Unable to map the shape components for the PPT table");
            }
            
        }
        
        /**
         * A single shape must be text. A lone picture throws.
         */
        private PowerPointTableCell group(XSLFShape one) throws Exception {
            if (one instanceof XSLFTextShape) {
                _parentTable.setContainsProperty();
                return new PowerPointTableCell(_parentTable, 
                        new PowerPointCompositeCellComponents(
                            (XSLFTextShape)one),
                        _context);
            } else {
                throw new Exception("Unable to map the shape components for the PPT table");
            }

        }
    }
    
    /**
     * Holds a rows-by-columns grid of collectors sized from the table, with each collector created
     * on first use.
     */
    private class ShapeCollectors {
        private final PowerPointTable _parent;
        private final ShapeCollector[][] _collectors;
        
        private ShapeCollectors(PowerPointTable parent) {
            _parent = parent;
            _collectors = new ShapeCollector[parent.getRowCount()][parent.getColumnCount()];
        }
        
        void add(XSLFShape shape) throws Exception {
            // A shape without valid cell tags throws IllegalClassFormatException, so any untagged
            // shape in the group makes the whole parse fail.
            Tags.CellTags tableCell = TagHandlerUtility.readCellTagsFromShape(new PowerPointShape(_context, shape));
            if (tableCell.isValid()) {
                int row = tableCell.getRow();
                int column = tableCell.getColumn();
                // Checks the tagged position against the grid before indexing. For example, row 3
                // in a 3-row table is rejected.
                if (row < 0 || row >= _collectors.length || column < 0 || column >= _collectors[row].length) {
                    throw new IndexOutOfBoundsException("PPT shape cell position is outside of the table.");
                }
                getCollectorFor(tableCell).add(shape);
            } else {
                throw new IllegalClassFormatException("PPT shape type is not supported for JCO tagging.");
            }
        }
        
        private ShapeCollector getCollectorFor(Tags.CellTags tableCell) {
            if (_collectors[tableCell.getRow()][tableCell.getColumn()] == null) {
                _collectors[tableCell.getRow()][tableCell.getColumn()] = new ShapeCollector(_parent);
            }
            return _collectors[tableCell.getRow()][tableCell.getColumn()];
        }
        
        /**
         * Fills every grid position. Positions that received no shape get a fresh collector, and
         * that collector yields an empty cell.
         */
        void copyTo(IOfficeCell[][] table) throws Exception {
            for (int rowIndex =0; rowIndex < _parent.getRowCount(); rowIndex ++) {
                for (int colIndex = 0; colIndex < _parent.getColumnCount(); colIndex++) {
                    table[rowIndex][colIndex] = getCollectorFor(new Tags.CellTags(rowIndex, colIndex)).toTableCell();
                }
            }
        }
    }
 
    PowerPointTableParser(PowerPointTableContext context) {
        _context = context;        
    }
    
    PowerPointTable parse() throws Exception {
        
        // On the group itself the row and column tags carry the table's dimensions, not a cell
        // position.
        Tags.CellTags groupCell = TagHandlerUtility.readCellTagsFromShape(_context.getShape());
        if (!groupCell.isValid()) {
            // An untagged group is not treated as a table, so null is returned instead of
            // throwing.
            return null;
        }
        
        int rows = groupCell.getRow();
        int cols = groupCell.getColumn();
        // the table has no more cells than its group has shapes; a cell without one is empty
        int shapeCount = _context.getGroup().getShapes().size();
        // The product is computed as a long so large tag values cannot overflow. For example, 3 by
        // 4 needs 12 shapes, so a group holding only 10 is rejected.
        if (rows < 0 || cols < 0 || (long) rows * cols > shapeCount) {
            throw new Exception("Invalid table size for the PPT table");
        }
        
        IOfficeCell[][] table = new IOfficeCell[rows][cols];
        // The empty array is handed to the table first. copyTo fills it in place later.
        PowerPointTable returnValue = new PowerPointTable(_context, table);
        
        ShapeCollectors collectors = new ShapeCollectors(returnValue);
        ShapeIterator innerShapes = new ShapeIterator(_context.getGroup());
        while(innerShapes.hasMoreItem()) {
            XSLFShape shp = innerShapes.getNext();
            collectors.add(shp);
        }
        collectors.copyTo(table);

        // Called only after every cell is in place.
        returnValue.shrinkTable();
        
        
        return returnValue;
    }
}
