/*
 * Holds a slide and the slide show it belongs to, so renderers can add pictures to the show and
 * shapes to the slide through one object.
 */
package beldetia.formats.documents.jchemoffice;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;

class PowerPointDocumentContext implements IPowerPointContext {

    private final XMLSlideShow _pptx;
    private final XSLFSlide _slide;

    PowerPointDocumentContext(XSLFSlide slide) {

        // Rejected here because the slide show is taken from the slide.
        if (slide == null)
            throw new IllegalArgumentException("No slide/pptx document is given in context constructor!");

        _pptx = slide.getSlideShow();
        _slide = slide;
    }

    @Override
    public XMLSlideShow getDocument() {
        return _pptx;
    }

    @Override
    public XSLFSlide getSlide() {
        return _slide;
    }
}
