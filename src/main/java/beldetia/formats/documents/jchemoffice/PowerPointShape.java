/*
 * Wraps a POI slide shape together with its context and reads or changes its tag id, text,
 * alternate text, picture fill, size, position and presence by working on the underlying OpenXML
 * beans and DOM nodes. Most accessors test the concrete type in a fixed order (text, picture,
 * group, graphic frame) and otherwise treat the XML as a CTShape. Tag ids live in the shape's
 * customer data list, which is created when missing, so even reading a tag id can add an empty
 * list to the XML. Group shapes expose their children as wrappers, which are built once and
 * cached.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.util.ArgumentException;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.apache.poi.xslf.usermodel.XSLFGraphicFrame;
import org.apache.poi.xslf.usermodel.XSLFGroupShape;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xslf.usermodel.XSLFTextRun;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.openxmlformats.schemas.drawingml.x2006.main.CTBlip;
import org.openxmlformats.schemas.drawingml.x2006.main.CTBlipFillProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTNonVisualDrawingProps;
import org.openxmlformats.schemas.drawingml.x2006.main.CTRelativeRect;
import org.openxmlformats.schemas.drawingml.x2006.main.CTShapeProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTStretchInfoProperties;
import org.openxmlformats.schemas.presentationml.x2006.main.CTApplicationNonVisualDrawingProps;
import org.openxmlformats.schemas.presentationml.x2006.main.CTCustomerDataList;
import org.openxmlformats.schemas.presentationml.x2006.main.CTGraphicalObjectFrame;
import org.openxmlformats.schemas.presentationml.x2006.main.CTGroupShape;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPicture;
import org.openxmlformats.schemas.presentationml.x2006.main.CTShape;
import org.openxmlformats.schemas.presentationml.x2006.main.CTTagsData;
import org.w3c.dom.Node;

class PowerPointShape implements IDocumentShape, IPowerPointTagOwner
{
	private Object _shape;
	private IPowerPointContext _context;

	/**
	 * Null arguments are rejected. Any XSLFShape subclass passes the type test, and a
	 * PowerPointShape argument is unwrapped to its inner shape so that wrappers are not nested.
	 */
	PowerPointShape(IPowerPointContext context, Object shape) throws Exception
	{
		if (shape == null)
			throw new ArgumentException ("Null shape object initialization error!");

		if (context == null)
			throw new ArgumentException ("Null context initialization error!");

		if (
				!(shape instanceof XSLFShape) &&
				!(shape instanceof XSLFAutoShape) &&
				!(shape instanceof XSLFTextShape) &&
				!(shape instanceof XSLFPictureShape) &&
				!(shape instanceof XSLFGroupShape) &&
				!(shape instanceof PowerPointShape)
				)
			throw new ArgumentException ("Unsupported shape type initialization! Type: "+ shape.getClass().getName());
		
		if (shape instanceof PowerPointShape)
		{
			_shape = ((PowerPointShape)shape).getValue();
		}
		else 
		{
			_shape = shape;
		}
		
		_context = context;
	}
	
	/**
	 * Detaches each child of a group from its parent node, then detaches this shape's own node.
	 * For a non-group, getShapes is empty, so only the shape itself is removed. A node that has no
	 * parent makes removeShape throw a NullPointerException.
	 */
	void delete() throws Exception 
	{
		for (PowerPointShape shp : this.getShapes()) 
		{
			removeShape(shp.getDOMNode());
		}
		
		removeShape(this.getDOMNode());
	}
	
	private static void removeShape(Node shp) 
	{
		shp.getParentNode().removeChild(shp);
	}

	boolean isGrouped() 
	{
		if (_shape == null)
			return false;
		return  (_shape instanceof XSLFGroupShape);
	}
	
	/**
	 * Wrappers for a group's children, filled on the first getShapes call; this class does not
	 * refresh them afterwards.
	 */
	List<PowerPointShape> _innerShapes = null;
	/**
	 * Returns the immutable empty list for non-groups or when POI gives no children. For a group,
	 * it returns the cached list itself, so all callers share one list.
	 */
	List<PowerPointShape> getShapes() throws Exception 
	{
		List<PowerPointShape> returnValue = Collections.emptyList();
		if (_innerShapes != null)
			return _innerShapes;
		if (!isGrouped())
			return returnValue;
		List<XSLFShape> innerShapes= ((XSLFGroupShape)_shape).getShapes(); 
		if (innerShapes == null)
			return returnValue;
		
		returnValue = new ArrayList<PowerPointShape>();
		for (int index = 0; index < innerShapes.size(); index++) 
		{
			returnValue.add(new PowerPointShape(_context, innerShapes.get(index)));
		}
		
		_innerShapes = returnValue;
		return returnValue;
	}
	
	/**
	 * Returns null only when the shape has no application non-visual properties, as with graphic
	 * frames. Otherwise it adds an empty custDataLst when none exists.
	 */
	private CTCustomerDataList getCustomerDataList()
	{
		CTApplicationNonVisualDrawingProps props = getApplicationNonVisualProps();
		if (props == null)
			return null;
		CTCustomerDataList customDataList = props.getCustDataLst();
		if (customDataList == null)
		{
			customDataList = props.addNewCustDataLst();
		}
		
		return customDataList;
	}

	/**
	 * Graphic frames are handled before the final cast because that cast assumes the XML object is
	 * a CTShape.
	 */
	private CTApplicationNonVisualDrawingProps getApplicationNonVisualProps() 
	{
		if (_shape instanceof XSLFTextShape)
		{
			XSLFTextShape tb = (XSLFTextShape)_shape;
			return ((CTShape)tb.getXmlObject()).getNvSpPr().getNvPr();
		}
		if (_shape instanceof XSLFPictureShape)
		{
			XSLFPictureShape p = (XSLFPictureShape)_shape;
			return ((CTPicture)p.getXmlObject()).getNvPicPr().getNvPr();
		}
		if (_shape instanceof XSLFGroupShape)
		{
			XSLFGroupShape g = (XSLFGroupShape)_shape;
			return ((CTGroupShape)g.getXmlObject()).getNvGrpSpPr().getNvPr();
		}
		if (_shape instanceof XSLFGraphicFrame)
		{
			return null;
		}

		XSLFShape sp = (XSLFShape)_shape;
		return ((CTShape)sp.getXmlObject()).getNvSpPr().getNvPr();
	}
	
	@Override
	public String getTagId() 
	{
		// Returns an empty string when there is no shape, no customer data list or no tags
		// element; otherwise it returns the id stored on the tags element.
		String id = "";
		if (_shape == null)
			return id;
		CTCustomerDataList list = getCustomerDataList();
		if (list == null)
			return id;
		CTTagsData tags = list.getTags();
		if (tags == null)
			return id;
		
		return tags.getId();
	}
	
	@Override
	public void setTagId(String newTagId)
	{
		// Creates the tags element when it is missing. Shapes without a customer data list, such
		// as graphic frames, are left unchanged.
		CTCustomerDataList list = getCustomerDataList();
		if (list == null)
			return;
		(list.getTags() != null ? list.getTags() : list.addNewTags()).setId(newTagId);
	}

	@Override
	public void setText(String text)
	{
		// Only text shapes take text, and other shapes are ignored. The text goes into the first
		// paragraph and any later paragraphs stay as they are; for example, paragraphs "A" and "B"
		// with setText("X") give "X" and "B".
		if (_shape instanceof XSLFTextShape)
		{
			XSLFTextShape tb = (XSLFTextShape)_shape;
			List<XSLFTextParagraph> paragraphs = tb.getTextParagraphs();
			if (paragraphs == null || paragraphs.size() == 0)
			{
				XSLFTextParagraph paragraph = tb.addNewTextParagraph();
				paragraph.addNewTextRun().setText(text);
			}
			else 
			{
				XSLFTextParagraph paragraph = paragraphs.get(0);
				List<XSLFTextRun> runs = paragraph.getTextRuns();
				if (runs == null || runs.size() == 0)
				{
					paragraph.addNewTextRun().setText(text);
				}
				else 
				{
					setTextForRuns(text, runs);
				}
			}
		}
	}
	
	// puts the whole text into the first run and clears the others
	private void setTextForRuns(String text, List<XSLFTextRun> runs) 
	{
		runs.get(0).setText(text);
		
		// The later runs are emptied rather than removed, so the text takes the first run's
		// formatting.
		if (runs.size() > 1)
		{
			for (int index = 1; index < runs.size(); index++) 
			{
				runs.get(index).setText("");
			}
		}
	}

	@Override
	public String getText() 
	{
		// Non-text shapes read as an empty string.
		if (_shape instanceof XSLFTextShape)
		{
			XSLFTextShape tb = (XSLFTextShape)_shape;
			return tb.getText();
		}
		
		return "";
	}

	@Override
	public String getAlternateText() 
	{
		// Reads the descr attribute of the shape's cNvPr element, which setAlternateText writes.
		CTNonVisualDrawingProps props = getNonVisalDrawingProps();
		return props.getDescr();
	}

	/**
	 * Unlike getApplicationNonVisualProps, graphic frames do have a cNvPr here, so alternate text
	 * works for them too.
	 */
	private CTNonVisualDrawingProps getNonVisalDrawingProps() 
	{
		if (_shape instanceof XSLFTextShape)
		{
			XSLFTextShape tb = (XSLFTextShape)_shape;
			return ((CTShape)tb.getXmlObject()).getNvSpPr().getCNvPr();
		}
		if (_shape instanceof XSLFPictureShape)
		{
			XSLFPictureShape p = (XSLFPictureShape)_shape;
			return ((CTPicture)p.getXmlObject()).getNvPicPr().getCNvPr();
		}
		if (_shape instanceof XSLFGroupShape)
		{
			XSLFGroupShape g = (XSLFGroupShape)_shape;
			return ((CTGroupShape)g.getXmlObject()).getNvGrpSpPr().getCNvPr();
		}
		if (_shape instanceof XSLFGraphicFrame)
		{
			XSLFGraphicFrame p = (XSLFGraphicFrame)_shape;
			return ((CTGraphicalObjectFrame)p.getXmlObject()).getNvGraphicFramePr().getCNvPr();
		}

		XSLFShape sp = (XSLFShape)_shape;
		return ((CTShape)sp.getXmlObject()).getNvSpPr().getCNvPr();
	}

	@Override
	public void setAlternateText(String code) 
	{
		CTNonVisualDrawingProps props = getNonVisalDrawingProps();
		props.setDescr(code);
	}

	/**
	 * Returns the element that represents the shape itself, so removing this node removes the
	 * shape from its slide.
	 */
	Node getDOMNode() 
	{
		if (_shape instanceof XSLFTextShape)
		{
			XSLFTextShape tb = (XSLFTextShape)_shape;
			return ((CTShape)tb.getXmlObject()).getDomNode();
		}
		if (_shape instanceof XSLFPictureShape)
		{
			XSLFPictureShape p = (XSLFPictureShape)_shape;
			return ((CTPicture)p.getXmlObject()).getDomNode();
		}
		if (_shape instanceof XSLFGroupShape)
		{
			XSLFGroupShape g = (XSLFGroupShape)_shape;
			return ((CTGroupShape)g.getXmlObject()).getDomNode();
		}
		if (_shape instanceof XSLFGraphicFrame)
		{
			XSLFGraphicFrame p = (XSLFGraphicFrame)_shape;
			return ((CTGraphicalObjectFrame)p.getXmlObject()).getDomNode();
		}

		
		XSLFShape sp = (XSLFShape)_shape;
		return ((CTShape)sp.getXmlObject()).getDomNode();
	}

	@Override
	public void addPicture(String id) 
	{
		// Each existing fill (none, gradient, solid, pattern) is removed in its own try block, so
		// a fill that is absent, or shape properties that are null, make that step throw and it is
		// skipped. This clears the way for the blip fill below.
		try { getShapeProps().getNoFill().getDomNode().getParentNode().removeChild(getShapeProps().getNoFill().getDomNode()); } catch(Exception ex) {}
		try { getShapeProps().getGradFill().getDomNode().getParentNode().removeChild(getShapeProps().getGradFill().getDomNode()); } catch(Exception ex) {}
		try { getShapeProps().getSolidFill().getDomNode().getParentNode().removeChild(getShapeProps().getSolidFill().getDomNode()); } catch(Exception ex) {}
		try { getShapeProps().getPattFill().getDomNode().getParentNode().removeChild(getShapeProps().getPattFill().getDomNode()); } catch(Exception ex) {}
		// Makes sure the blip, stretch and fillRect elements exist so that the image stretches
		// over the whole shape, then points the blip at the relationship id. It stops quietly when
		// no blip fill can be obtained.
		CTBlipFillProperties blipFill = getBlipFill();
		if (blipFill == null)
			return;
		CTBlip blib = blipFill.getBlip();
		if (blib == null)
		{
			blib = blipFill.addNewBlip();
		}
		CTStretchInfoProperties stretch = blipFill.getStretch();
		if (stretch == null)
		{
			stretch = blipFill.addNewStretch();
		}
		CTRelativeRect rect = stretch.getFillRect();
		if (rect == null) 
		{
			stretch.addNewFillRect();
		}
		blib.setEmbed(id);
	}

	/**
	 * Pictures keep their blip fill on the picture element, while other shapes keep it in spPr; in
	 * both cases it is created when absent. The result is null only when there are no shape
	 * properties.
	 */
	private CTBlipFillProperties getBlipFill() 
	{
		CTBlipFillProperties blipFill = null;
		if (_shape instanceof XSLFPictureShape)
		{
			XSLFPictureShape p = (XSLFPictureShape)_shape;
			CTPicture pic = (CTPicture)p.getXmlObject();
			blipFill = pic.getBlipFill();
			if (blipFill == null)
				blipFill = pic.addNewBlipFill();
		}
		else 
		{
			CTShapeProperties props = getShapeProps();
			if (props != null)
			{
				blipFill = props.getBlipFill();
				if (blipFill == null) 
					blipFill = props.addNewBlipFill();
			}
		}
		
		return blipFill;
	}

	/**
	 * Graphic frames return null, which callers treat as having no shape properties.
	 */
	private CTShapeProperties getShapeProps()
	{
		if (_shape instanceof XSLFTextShape)
		{
			XSLFTextShape tb = (XSLFTextShape)_shape;
			return ((CTShape)tb.getXmlObject()).getSpPr();
		}
		if (_shape instanceof XSLFPictureShape)
		{
			XSLFPictureShape p = (XSLFPictureShape)_shape;
			return ((CTPicture)p.getXmlObject()).getSpPr();
		}
		if (_shape instanceof XSLFGraphicFrame)
		{
			return null;
		}

		
		XSLFShape sp = (XSLFShape)_shape;
		return ((CTShape)sp.getXmlObject()).getSpPr();
	}

	Object getValue() 
	{
		return _shape;
	}

	@Override
	public IPowerPointContext getContext() 
	{
		return _context;
	}

	@Override
	public TagAttributesHandler getTags() throws Exception 
	{
		return new TagAttributesHandler(this);
	}

	@Override
	public Dimension getSize(XmlUtility utility) throws Exception {
		// Finds the xfrm child of the shape's node and leaves it to the utility to read the extent
		// from it.
		Node xfrmNode = utility.findChildNodeWithName(getDOMNode(), "xfrm");
		return utility.getNodeSize(xfrmNode, "xfrm");
	}

	public Point getPosition(XmlUtility utility) throws Exception {
		// Reads the offset from the same xfrm child. PowerPointObjectLocator uses this to turn a
		// named location into coordinates.
		Node xfrmNode = utility.findChildNodeWithName(getDOMNode(), "xfrm");
		return utility.getNodePosition(xfrmNode, "xfrm");
	}

	@Override
	public boolean selectByValidation() {
		return true;
	}
}
