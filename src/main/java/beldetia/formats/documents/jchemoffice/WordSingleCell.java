/*
 * Renders a one-cell table model straight into the Word document instead of building a table.
 * adapt draws the cell through the renderer registered for the cell's data type. Both location
 * getters report the model's own location, so no position is advanced.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.IOException;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

class WordSingleCell implements ITableAdapter, IOfficeCell {
    private WriterDocumentResource<XWPFDocument> _wordDoc = null;
    private ITableModel _tableModel;
    
    WordSingleCell(WriterDocumentResource<XWPFDocument> wordDoc, ITableModel tableModel) {
        _wordDoc = wordDoc;
        _tableModel = tableModel;
    }
    
    @Override
    public void adapt() throws IOException {
        drawCell();
    }
    
    @Override
    public void drawCell() throws IOException {
         // The renderer is looked up by the data type of cell (0, 0), which must have one
         // registered.
         WordSingleCellRenderers.get(_tableModel.getItem(0, 0).getData().getType()).Render(_wordDoc, _tableModel.getItem(0, 0));
    }
    
    @Override
    public Location getLocation() {
        return _tableModel.getSettings().getLocation();
    }
    
    @Override
    public Location getNextLocation() {
        return _tableModel.getSettings().getLocation();
    }
    
    @Override
    public void setSize(int width, int height) {
        // Only positive sizes are applied; a width or height of zero or less leaves the cell
        // format's existing value.
        if (width > 0)
            _tableModel.getItem(0, 0).getFormat().setWidth(width);
        if (height > 0)
            _tableModel.getItem(0, 0).getFormat().setHeight(height);
    }
}
