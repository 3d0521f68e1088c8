/*
 * Wraps a slide together with its index and stores the slide's tag id in the customer data list
 * under its common slide data. The slide serves as its own context, so tag handling for the slide
 * goes through this object.
 */
package beldetia.formats.documents.jchemoffice;

import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.openxmlformats.schemas.presentationml.x2006.main.CTCommonSlideData;
import org.openxmlformats.schemas.presentationml.x2006.main.CTCustomerDataList;
import org.openxmlformats.schemas.presentationml.x2006.main.CTTagsData;

class PowerPointSlide extends PowerPointDocumentContext implements IPowerPointTagOwner {
    private final int _index;

    PowerPointSlide(XSLFSlide slide, int index) {
        super(slide);
        // A negative index is clamped to 0, so -1 becomes 0.
        _index = index < 0 ? 0 : index; // 0 based
    }

    public int getIndex() {
        return _index;
    }

    @Override
    public String getTagId() {
        // Returns an empty string when there is no slide or no tags element. Reading the id can
        // still add an empty custDataLst, because getCustomerDataList creates it when it is
        // missing.
        String id = "";
        if (getSlide() == null)
            return id;
        CTCustomerDataList list = getCustomerDataList();
        if (list != null) {
            CTTagsData tags = list.getTags();
            if (tags != null)
                id = tags.getId();
        }
        return id;
    }

    private CTCustomerDataList getCustomerDataList() {
        CTCommonSlideData props = getSlide().getXmlObject().getCSld();
        if (props == null)
            return null;
        CTCustomerDataList customDataList = props.getCustDataLst();
        if (customDataList == null) {
            customDataList = props.addNewCustDataLst();
        }

        return customDataList;
    }

    @Override
    public void setTagId(String newTagId) {
        // Creates the tags element on the slide's data list when it is missing, then sets its id.
        CTCustomerDataList list = getCustomerDataList();
        if (list == null)
            return;
        (list.getTags() != null ? list.getTags() : list.addNewTags()).setId(newTagId);
    }

    @Override
    public IPowerPointContext getContext() {
        // The slide is its own context, so tag owners on it and the slide itself share this
        // object.
        return this;
    }

    @Override
    public TagAttributesHandler getTags() throws Exception {
        return new TagAttributesHandler(this);
    }
}
