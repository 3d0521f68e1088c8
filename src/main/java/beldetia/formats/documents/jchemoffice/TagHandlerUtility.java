/*
 * Static helpers that turn the tag parts of slides and shapes into Tag objects, and search a
 * presentation for slides or shapes carrying a given tag name. Every shape path goes through
 * readAllTags. With recursion on, it walks into grouped shapes and lists the children's tags
 * before the group's own tags. Slide lookups read the slide's tag map directly.
 */
package beldetia.formats.documents.jchemoffice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.w3c.dom.NamedNodeMap;

class TagHandlerUtility {
    
    /**
     * Each tag keeps a reference to the shape it was read from, which is how callers get back from
     * a tag to its shape.
     */
    private static void extractTagAttributesFromPart(List<Tag> returnValue,
            PowerPointShape shape) throws Exception {
        
        HashMap<String, TagAttributes> attributeCollection = shape.getTags().read();
        
        for(NamedNodeMap attributes : attributeCollection.values())
            returnValue.add(new Tag(attributes.getNamedItem("name").getNodeValue(),
                    attributes.getNamedItem("val").getNodeValue(),
                    shape));
    }
    
    private static ArrayList<Tag> readAllTags(
            PowerPointShape shape,
            boolean recursively) throws Exception {
        
        ArrayList<Tag> returnValue = new ArrayList<>();

        if(recursively && shape.isGrouped()) {
            for(PowerPointShape shp : shape.getShapes()) {
                returnValue.addAll(readAllTags(shp, true));
            }
        }

        extractTagAttributesFromPart(returnValue, shape);

        return returnValue;
    }

    /**
     * Non-recursive, so a group's children are ignored and only the shape's own tags are returned.
     */
    public static Tags.CellTags readCellTagsFromShape(PowerPointShape shape) throws Exception {
        
        return new Tags.CellTags(readAllTags(shape, false));
    }
    
    public static List<Tag> readCellTagsByContext(IPowerPointContext context) throws Exception {
        
        ArrayList<Tag> returnValue = new ArrayList<>();
        for(XSLFShape shp : context.getSlide().getShapes()) {
            returnValue.addAll(readAllTags(new PowerPointShape(context, shp), true));
        }

        return returnValue;
    }
    
    /**
     * A shape is added once for each matching tag read under it. If a group and one of its
     * children both match, both are listed, with the child first.
     */
    public static List<PowerPointShape> getTaggedShapes(
            IPowerPointContext context,
            String tagName) throws Exception {
        
        ArrayList<PowerPointShape> returnValue = new ArrayList<>();
        for(XSLFShape shp : context.getSlide().getShapes()) {
            for(Tag tag : readAllTags(new PowerPointShape(context, shp), true)) {
                if(StringUtil.equals(tag.getName(),tagName)) {
                    
                    if(tag.getShape() != null) {
                        returnValue.add(tag.getShape());
                    }
                    else {
                        returnValue.add(new PowerPointShape(context,shp));
                    }
                        
                }
            }
        }
        
        return returnValue;
    }
    
    /**
     * Slide indices start at 0 and follow slide order. Every slide's tag map is read, even after a
     * match has been found.
     */
    public static List<PowerPointSlide> getTaggedSlides(XMLSlideShow ppts, String tagName) throws Exception {
        
        ArrayList<PowerPointSlide> returnValue = new ArrayList<>();
        
        int index = 0;
        for(XSLFSlide slide : ppts.getSlides()) {
            
            PowerPointSlide pptSlide = new PowerPointSlide(slide, index++);
            HashMap<String,TagAttributes> attributeCollection = pptSlide.getTags().read();
            
            if(attributeCollection.containsKey(tagName)) {
                returnValue.add(pptSlide);
            }
        }
        
        return returnValue;
    }
    
    public static boolean isSlideTagged(PowerPointSlide slide, String tagName) throws Exception {
        
        HashMap<String,TagAttributes> attributeCollection = slide.getTags().read();
            
        if(attributeCollection.containsKey(tagName)) {
            return true;
        }
        
        return false;
    }
    
    public static List<Tag> readTagsFromSlide(PowerPointSlide slide) throws Exception {

        HashMap<String,TagAttributes> attributeCollection = slide.getTags().read();
        ArrayList<Tag> returnValue = new ArrayList<>();
        
        for(NamedNodeMap attributes : attributeCollection.values()) {
            returnValue.add(new Tag(attributes.getNamedItem("name").getNodeValue(), attributes.getNamedItem("val").getNodeValue()));
        }
        
        return returnValue;
    }
    
    /**
     * Searches slides in order, and within a slide the top-level shapes in order. Inside a group,
     * a child's match wins over the group's own tag. Returns null if no shape anywhere has the
     * name.
     */
    public static PowerPointShape findFirstTag(XMLSlideShow pptx, String tagName) throws Exception {
        
        for(XSLFSlide slide : pptx.getSlides()) {
            
            for(XSLFShape shp : slide.getShapes()) {
               
                PowerPointSlideContext context = new PowerPointSlideContext(slide);
                for(Tag tag : readAllTags(new PowerPointShape(context, shp), true)) {
                    if(StringUtil.equals(tag.getName(),tagName)) {

                        if(tag.getShape() != null) {
                            return tag.getShape();
                        }
                        else {
                            return new PowerPointShape(context,shp);
                        }
                    }
                }
            }
        }
        
        return null;
    }
    

}
