/*
 * Holds a required slide show and an optional slide for subclasses that serve as a PowerPoint
 * context, returning both unchanged through the getters.
 */
package beldetia.formats.documents.jchemoffice;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;

abstract class PowerPointDocumentContextBase implements IPowerPointContext {

	private final XMLSlideShow _pptx;
	private final XSLFSlide _slide;
	
	PowerPointDocumentContextBase(XMLSlideShow pptx, XSLFSlide slide) {
		// Rejecting a null show here means getDocument never returns null, while the slide is
		// stored unchecked and may be null.
		if (pptx == null) {
			throw new IllegalArgumentException("No pptx document is given in context constructor!");
		}
		_pptx = pptx;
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
