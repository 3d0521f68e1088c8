/*
 * Static slide helpers. They mark padding slides with a custom-data entry carrying a fixed id, and
 * they test for and remove that mark. They also fetch a slide by zero-based page, creating flagged
 * empty slides up to that page. Finally, they find a slide's index and move a slide. Moving
 * reorders POI's private slide list, reached by reflection, and rearranges the presentation's
 * slide id list the same way, so both orders stay in step.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.openxmlformats.schemas.presentationml.x2006.main.CTCustomerData;
import org.openxmlformats.schemas.presentationml.x2006.main.CTCustomerDataList;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlideIdList;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlideIdListEntry;

final class PowerPointUtility {
    public static final String EMPTY_SLIDE_ID = "EMPTYSLIDE";
 
    /**
     * Reuses the slide's custom data list or creates one, then appends the flag. Calling it twice
     * appends two entries.
     */
    public static void FlagEmptySlide(XSLFSlide slide) {
        CTCustomerDataList customDataList = null;
        if (slide.getXmlObject().getCSld().getCustDataLst() != null) {
            customDataList = slide.getXmlObject().getCSld().getCustDataLst();
        } else {
            customDataList = slide.getXmlObject().getCSld().addNewCustDataLst();
        }

        customDataList.addNewCustData().setId(EMPTY_SLIDE_ID);
        slide.getXmlObject().getCSld().setCustDataLst(customDataList);
    }
    
    /**
     * Returns the flag id when it is present and null otherwise, so it can serve as a presence
     * test.
     */
    public static String GetEmptySlideId(XSLFSlide slide) {
        if (slide.getXmlObject().getCSld().getCustDataLst() != null) {
            for(CTCustomerData data : slide.getXmlObject().getCSld().getCustDataLst().getCustDataList()) {
                if (EMPTY_SLIDE_ID.equals(data.getId())) {
                    return data.getId();
                }
            }
        }
        return null;
    }
   
    /**
     * Removes only the first matching entry.
     */
    public static void RemoveEmptySlideFlag(XSLFSlide slide) {
        if (slide.getXmlObject().getCSld().getCustDataLst() != null) {
            int i = 0;
            for(CTCustomerData data : slide.getXmlObject().getCSld().getCustDataLst().getCustDataList()) {
                if (EMPTY_SLIDE_ID.equals(data.getId())) {
                    break;
                }
                i++;
            }
            // With no match, i ends equal to the list size, so nothing is removed.
            if (i < slide.getXmlObject().getCSld().getCustDataLst().sizeOfCustDataArray())
                slide.getXmlObject().getCSld().getCustDataLst().removeCustData(i);
            
            // drop the custom data list when the removed flag was its only element
            if (slide.getXmlObject().getCSld().isSetCustDataLst() && slide.getXmlObject().getCSld().getCustDataLst().sizeOfCustDataArray() == 0
                    && !slide.getXmlObject().getCSld().getCustDataLst().isSetTags()) {
                slide.getXmlObject().getCSld().unsetCustDataLst();
            }
        }
    }

    /**
     * For example, with 2 slides and page 4 the loop creates and flags slides until the size is 5.
     * The recursive call then takes the first branch.
     */
    public static XSLFSlide getSlide(XMLSlideShow pptx, Location location) {
        XSLFSlide slide = null;
        if (pptx.getSlides().size() > location.getPageNumber()) {
            slide = pptx.getSlides().get(location.getPageNumber());
        } else {
            while (pptx.getSlides().size() - 1 != location.getPageNumber())
            {
                XSLFSlide newSlide = pptx.createSlide();
                FlagEmptySlide(newSlide);
            }
            slide = getSlide(pptx, location);
        }
        return slide;
    }

    /**
     * A slide that is not found also gives 0, the same as the first slide.
     */
    public static int getSlideIndex(XMLSlideShow pptx, XSLFSlide slide) {
        for (int index = 0; index < pptx.getSlides().size(); index++) {
            if (slide.equals(pptx.getSlides().get(index))) {
                return index;
            }
        }
        return 0;
    }

    public static void setSlideOrder(XMLSlideShow pptx, XSLFSlide slide, int newIndex) throws IOException {
        Field field = null;
        try {
            // Reads POI's private _slides field, so this depends on that internal field name.
            field = XMLSlideShow.class.getDeclaredField("_slides");
        } catch(Exception ex) {
            throw new IOException(ex);
        }
        if (field == null)
            throw new IOException("Slides cannot be access from the PPT utility module.");
        field.setAccessible(true);
        
        Object _slides = null;
        try {
            _slides = field.get(pptx);
        } catch(Exception ex) {
            throw new IOException(ex);
        }
        if (_slides == null) {
            throw new IOException("Slides cannot be access from the PPT utility module.");
        }
        ArrayList<XSLFSlide> slides = (ArrayList<XSLFSlide>) _slides;
        int oldIndex = slides.indexOf(slide);
        if (oldIndex == -1) {
            throw new IllegalArgumentException("Slide not found");
        }
        // When the slide is already at newIndex, nothing is changed.
        if (oldIndex == newIndex) {
            return;
        }

        // update slides collection
        slides.add(newIndex, slides.remove(oldIndex));

        // update XML
        CTSlideIdList sldIdLst = pptx.getCTPresentation().getSldIdLst();
        // The id entries follow the slide order and must be shifted the same way. For example,
        // moving from 1 to 3 copies entries 2 and 3 down to 1 and 2.
        CTSlideIdListEntry[] entries = sldIdLst.getSldIdArray();
        CTSlideIdListEntry oldEntry = entries[oldIndex];
        if (oldIndex < newIndex) {
            // moving slides toward end of slide show
            System.arraycopy(entries, oldIndex + 1, entries, oldIndex, newIndex - oldIndex);
        } else {
            // moving slides toward beginning of slide show
            System.arraycopy(entries, newIndex, entries, newIndex + 1, oldIndex - newIndex);
        }
        // The saved entry goes into the gap the shift left at newIndex.
        entries[newIndex] = oldEntry;

        // update the array back in CTSlideIdList
        sldIdLst.setSldIdArray(entries);
    }
}
