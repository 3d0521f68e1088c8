/*
 * Holds the placement of a table adapter on a slide. The start location is resolved once when the
 * object is built, and a separate next location is moved after rendering so that following content
 * can be placed below it. A named location is replaced by the position and slide index of the
 * first shape tagged with that name; if there is none or the lookup fails, the given location is
 * kept. Subclasses implement adapt and can read the target size stored by setSize.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Point;
import java.io.IOException;

import org.apache.poi.xslf.usermodel.XMLSlideShow;

abstract class PowerPointObjectLocator implements ITableAdapter
{
	private final Location _location;
	private Location _nextLocation;
	
	PowerPointObjectLocator(XMLSlideShow pptx, Location location) 
	{
		_location = checkAndConvertFromNamedRange(pptx, location);
		// Starts at the resolved location; only calculateNextPostion moves it afterwards.
		_nextLocation = new Location(_location);
	}
	
	private Location checkAndConvertFromNamedRange(XMLSlideShow pptx,Location location) 
	{
		if (location.hasName())
		{
			try
			{
				PowerPointShape shp = TagHandlerUtility.findFirstTag(pptx, location.getName());
				if (shp == null)
					return location;
				Point position = shp.getPosition(new PowerPointXMLUtility());
				return new Location(position.x , position.y,
						PowerPointUtility.getSlideIndex(pptx, shp.getContext().getSlide()));
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				return location;
			}
		}
		
		return location;
	}
	
	public abstract void adapt () throws IOException;
	
	public Location getLocation() 
	{
		return _location;
	}
	
	public Location getNextLocation() 
	{
		return _nextLocation;
	}
	
	/**
	 * If the object's bottom would pass 1.5 times the page height, the next location moves to the
	 * following page at y 0. Otherwise it sits 5 units below the object at the same x. Example: y
	 * 100 and height 200 on a page 540 high (limit 810) give a next y of 305. The new page number
	 * is counted from the start location's page, not from the previous next location.
	 */
	protected void calculateNextPostion(int coordX, int coordY, int newHeight, IPowerPointRenderingContext context)
	{
		//calculate next positon
		if (coordY + newHeight > (context.getDocument().getPageSize().getHeight()*1.5)) 
		{
			_nextLocation.setPageNumber(_location.getPageNumber()+1);
			_nextLocation.setX(coordX);
			_nextLocation.setY(0);
		}
		else
		{
			_nextLocation.setY(coordY + newHeight + 5);//margin
			_nextLocation.setX(coordX);
		}
	}
	/**
	 * A target of 0 means no size was requested; PowerPointSingleCell only applies values above 0.
	 */
	private int _targetWidth = 0;
	private int _targetHeight = 0;
	
	public void setSize(int width, int height) 
	{
		_targetWidth = width;
		_targetHeight = height;
	}
	
	public int getTargetWidth() 
	{
		return _targetWidth;
	}
	
	public int getTargetHeight() 
	{
		return _targetHeight;
	}
}
