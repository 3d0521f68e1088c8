package beldetia.formats.documents.jchemoffice;

import org.apache.poi.xslf.usermodel.XSLFPictureData;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextShape;

/**
 * Handles the shape factory and the drawing on the slide.
 */
class PowerPointSlideContext
     extends    PowerPointDocumentContext
  implements IPowerPointRenderingContext {


    /**
     * Class uses PowerPointDocumentContext's constructor.
     * @param slide
     */
    PowerPointSlideContext(XSLFSlide slide) {
        super(slide);
    }


   /**
     * Creates a new picture and returns it. This operation is delegated
     * to the slide.
     */
    @Override
    public XSLFPictureShape createPicture(XSLFPictureData pictureData) {
        // Each call adds a new picture shape to the slide. Nothing is reused between calls.
        return getSlide().createPicture(pictureData);
    }


    /**
     * Creates a new text box. This operation is delegated to the slide.
     */
    @Override
    public XSLFTextShape createTextBox() {
        // Each call adds another text box to the slide.
        return getSlide().createTextBox();
    }

}
