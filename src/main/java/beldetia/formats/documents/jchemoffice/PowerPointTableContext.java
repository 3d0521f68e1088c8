/*
 * Rendering context that sends every picture and text box into one group shape on a slide, and
 * records where that table sits. One constructor creates a new group on the slide for a given
 * location, creating flagged empty slides first if that page does not exist yet. The other wraps
 * an existing group and works out the location from the group's anchor and its slide's index.
 */
package beldetia.formats.documents.jchemoffice;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFGroupShape;
import org.apache.poi.xslf.usermodel.XSLFPictureData;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextBox;

class PowerPointTableContext extends PowerPointDocumentContext implements IPowerPointRenderingContext {
    private final XSLFGroupShape _tableGroup;
    private final Location _location;
    
    PowerPointTableContext(XMLSlideShow pptx, Location location) {
        // getSlide creates any missing slides up to the requested page.
        super(PowerPointUtility.getSlide(pptx, location));
        _tableGroup = getSlide().createGroup();
        _location = location;
    }
    
    PowerPointTableContext(XMLSlideShow pptx, XSLFSlide slide, XSLFGroupShape group) {
        super(slide);
        _tableGroup = group;
        // X and Y are truncated from the anchor. A slide not found in the show gives page 0.
        _location = new Location((int)group.getAnchor().getX(), (int)group.getAnchor().getY(), PowerPointUtility.getSlideIndex(pptx, slide));
    }

    @Override
    public XSLFPictureShape createPicture(XSLFPictureData pictureData) {
        return _tableGroup.createPicture(pictureData);
    }
    
    public XSLFTextBox createTextBox() {
        return _tableGroup.createTextBox();
    }

    public XSLFGroupShape getGroup() {
        return _tableGroup;
    }
    
    /**
     * Wraps the group so that tags stored on it, such as the table dimensions the parser reads,
     * can be accessed.
     */
    public PowerPointShape getShape() throws Exception {
        return new PowerPointShape(this, _tableGroup);
    }
 
    public Location getLocation() {
        return _location;
    }
}
