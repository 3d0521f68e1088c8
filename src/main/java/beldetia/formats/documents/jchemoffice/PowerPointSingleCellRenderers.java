/*
 * Maps data types to the renderers used for single-cell tables, and only Structure is registered,
 * in the static block. The structure renderer turns the cell into an image, draws it as a picture
 * shape, sets the shape's outline to the line color from the cell's format, and wraps it in a
 * single-cell component.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.IOException;
import java.util.EnumMap;

import org.apache.poi.xslf.usermodel.XSLFPictureShape;

class PowerPointSingleCellRenderers {
	private static class PowerSingleStructureRenderer extends PowerPointCellRenderers.PowerPointStructureRenderer implements PowerPointCellRenderers.IPowerPointCellRenderer 
    {
		@Override
		public IPowerPointCellComponents Render(IPowerPointRenderingContext renderingContext, ITableCell cell) throws IOException 
        {           
			XSLFPictureShape returnValue = RenderShape(renderingContext, cell, cellToImage(cell));
			returnValue.setLineColor(cell.getFormat().getLineColor());            
	        return new PowerPointSingleCellComponent(returnValue);
		} 
	}

	private static EnumMap<DataType, PowerPointCellRenderers.IPowerPointCellRenderer> _cellRenderers = new EnumMap<DataType, PowerPointCellRenderers.IPowerPointCellRenderer>(DataType.class);
	
	static 
	{
		_cellRenderers.put(DataType.Structure, new PowerSingleStructureRenderer());
	}
	
	/**
	 * Returns null for any type that has no renderer registered.
	 */
	public static PowerPointCellRenderers.IPowerPointCellRenderer get(DataType type) 
	{
		return _cellRenderers.get(type);
	}
}
