/*
 * Extends the slide context with factories for picture shapes built from stored picture data and
 * for text boxes.
 */
package beldetia.formats.documents.jchemoffice;

import org.apache.poi.xslf.usermodel.XSLFPictureData;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFTextShape;

interface IPowerPointRenderingContext extends IPowerPointContext
{
    XSLFPictureShape createPicture(XSLFPictureData data);

    XSLFTextShape createTextBox();
}
