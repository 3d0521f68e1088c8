package beldetia.formats.documents.jchemoffice;

import beldetia.util.ArgumentException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.opc.PackageRelationshipTypes;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.openxml4j.opc.TargetMode;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlideIdListEntry;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlideLayoutIdList;
import org.openxmlformats.schemas.presentationml.x2006.main.CTSlideLayoutIdListEntry;

/**
 * This class can create copy(s) of a given Slide within in the same pptx file. For now
 * does not support cloning between different files.
 * The copy is placed as last slide in the document unless a position is given.
 */
class PowerPointSlideCloner {

    private XMLSlideShow _doc;
    private InputStream _is;
    private final File _file;

    /**
     * Part type, relationship type, part-name pattern and counter for each kind of part this class
     * creates. They are built in open() from the parts already in the package.
     */
    private SlideComponentInformation SLIDE;
    private SlideComponentInformation TAG;
    private SlideComponentInformation SLIDE_LAYOUT;


    /**
     * Internal class for type and uri information about a powerpoint content
     */
    private class SlideComponentInformation {

        private final String _type;
        private final String _URI;
        private final String _path;
        /**
         * Highest part number seen so far. getNextId increments before returning, so the first new
         * part gets lastId + 1.
         */
        int _lastId = 1;

        SlideComponentInformation(
                String type,
                String URI,
                String path,
                int    lastId) {
            _type = type;
            _URI  = URI;
            _path = path;
            _lastId = lastId;
        }


        String getType() {
            return _type;
        }

        String getURI() {
            return _URI;
        }


        String getPath() {
            return _path;
        }


        /**
         * Pre-increment: with slide1 to slide3 present, lastId is 3 and successive calls yield 4,
         * 5 and so on. One instance never hands out the same number twice.
         */
        int getNextId() {
            return ++_lastId;
        }


        /**
         * Matches on the relationship type URI only, not on the target part.
         */
        boolean IsMatching(PackageRelationship rel) {
            return getURI().equals(rel.getRelationshipType());
        }

    }


    /**
     * Creates an instance of the slide cloner.
     *
     * @param document that contains the slide what has to be cloned.
     * @throws ArgumentException
     * @throws IOException
     */
    PowerPointSlideCloner(File document) throws ArgumentException, IOException {
        if (document == null) {
            throw new ArgumentException("Document stream" +
                    "has to be given! Now it is null!");
        }
        _file = document;
        open();
    }


    /**
     * Opens the file stream as document and the internal powerpoint document
     * from the stream.
     *
     * @throws ArgumentException
     * @throws IOException
     */
    private void open() throws ArgumentException, IOException {
        // The input stream stays open until close(), which writes the document back to this same
        // file.
        _is  = new FileInputStream(_file);
        _doc = new XMLSlideShow(_is);
        // Each counter starts from the highest number already in the package, so new part names do
        // not collide with existing ones.
        SLIDE = new SlideComponentInformation("application/vnd.openxmlformats-officedocument.presentationml.slide+xml",
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/slide",
                "/ppt/slides/slide%s.xml",
                getLastIdFor(_doc, "slides", "slide"));

        TAG = new SlideComponentInformation("application/vnd.openxmlformats-officedocument.presentationml.tags+xml",
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/tags",
                "/ppt/tags/tag%s.xml",
                getLastIdFor(_doc, "tags", "tags"));

        SLIDE_LAYOUT = new SlideComponentInformation("application/vnd.openxmlformats-officedocument.presentationml.slideLayout+xml",
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/slideLayout",
                "/ppt/slideLayouts/slideLayout%s.xml",
                getLastIdFor(_doc, "slideLayouts", "slideLayout"));
    }


    /**
     * Writes the document back to the file and closes the resources
     *
     * @throws IOException
     */
    public void close() throws IOException {
        // Writes only once: _is is cleared afterwards, so a second close() does nothing. The
        // document is written before the input stream is closed.
        if (_is != null) {
            FileOutputStream fos = new FileOutputStream(_file);
            try {
                _doc.write(fos);
            } finally {
                fos.close();
            }
            _is.close();
            _is = null;
        }
    }


    /**
     * Clones the slide with the given index and places the copy
     * at the end of the document.
     *
     * @param slideIndex - the index of the slide to clone
     * @throws Exception when the operation is unable to complete
     */
    public void clone(int slideIndex) throws Exception {
        // -1 means the copy goes after the last slide.
        clone(slideIndex, -1);
    }


    /**
     * Clones the slide and sets the position of the slide to the given position.
     * @param slideIndex
     * @param position
     * @throws Exception
     */
    public void clone(int slideIndex, int position) throws Exception {
        List<XSLFSlide> slides = _doc.getSlides();
        // Throws IndexOutOfBoundsException for an index outside the current slide list.
        XSLFSlide slide = slides.get(slideIndex);
        PackagePart clone = createSlide(slide, position);

        // Every relationship of the source goes through all three handlers. Each one returns early
        // unless the type matches, so only tag, slide layout and image relationships are recreated
        // on the clone.
        for (POIXMLDocumentPart.RelationPart rp : slide.getRelationParts()) {
            addTagsRelationship(clone, slide, rp);
            addSlideLayoutRelationship(clone, slide, rp);
            addImageRelationship(clone, rp);
        }
    }


    /**
     * Returns the powerpoint document.
     * @return
     */
    public XMLSlideShow getDocument() {
        return _doc;
    }


    /**
     * Returns the OPC Package (as a whole) handler for the
     * document that this value handles.
     *
     * @return An OPCPackage that can be used to deal
     * with the relationships and parts of the document
     */
    private OPCPackage getPackage() {
        return _doc.getPackage();
    }


    /**
     * Reads the given stream and returns an OutputStream that contains the data
     * what was read from the file.
     *
     * @param is - the stream what is read
     * @return the data what is inside the opened stream
     * @throws IOException
     */
    private static ByteArrayOutputStream readStreamToXML(InputStream is)
            throws IOException {
        ByteArrayOutputStream xmlContent = new ByteArrayOutputStream();
        int bt;

        // Copies byte by byte until end of stream. The stream is not closed here.
        while ((bt = is.read()) != -1) {
            xmlContent.write(bt);
        }
        return xmlContent;
    }


    /**
     * Gets the last Id for the inspected object type. Here the system iterates
     * through the PackageParts and checks which has the highest value of the
     * given type
     *
     * @param pptx - the powerpoint document where the slides are located (the one
     *               that is opened by this class)
     * @param objectListName - the name of the object list -> slides, tags, ...
     * @param objectType - the type of the searched object -> tag, slide, ...
     * @return
     */
    private static int getLastIdFor(XMLSlideShow pptx, String objectListName, String objectType){
        // Drops the last character of the list name: "slides" gives "slides/slide" and "tags"
        // gives "tags/tag". A part named /ppt/slides/slide7.xml then yields 7 from group 2.
        String objectPath = objectListName+"/"+objectListName.substring(0, objectListName.length()-1);
        Pattern p = Pattern.compile("(" + objectPath + ")(\\d+).xml");
        // Stays 1 when no part of this content type exists, so the first new part is number 2.
        int lastId = 1;
        for (PackagePart part : pptx.getPackage().getPartsByContentType(
                "application/vnd.openxmlformats-officedocument.presentationml." + objectType + "+xml")) {
            String name = part.getPartName().getName();
            Matcher m = p.matcher(name);
            if (m.find()) {
                Integer indexValue = new Integer(m.group(2));
                if (indexValue > lastId) {
                    lastId = indexValue;
                }
            }
        }
        return lastId;
    }


    /**
     * Finds the slide id entry with the highest id.
     *
     * @return
     */
    private CTSlideIdListEntry getPreviousSlide() {
        List<CTSlideIdListEntry> ids = _doc.getCTPresentation().getSldIdLst().getSldIdList();
        // Throws if the list is empty. createSlide calls this only after adding an entry, so there
        // is at least one.
        CTSlideIdListEntry entryPrevious = ids.get(0);
        for (CTSlideIdListEntry id : ids) {
            if (id.getId() > entryPrevious.getId()) {
                entryPrevious = id;
            }
        }
        return entryPrevious;
    }

    /**
     * Adds as copy of the given slide.
     *
     * @param source - that is copied
     * @return copy as a New Slide
     * @throws InvalidFormatException
     * @throws IOException
     */
    private PackagePart createSlide(XSLFSlide source, int position) throws InvalidFormatException, IOException {
        // The new slide's XML is a byte copy of the source slide. The relationships added later
        // must reuse the source's ids so the references inside it still match.
        PackagePart newSlide = getPackage().createPart(
                PackagingURIHelper.createPartName(String.format(SLIDE.getPath(), SLIDE.getNextId())),
                SLIDE.getType(),
                readStreamToXML(source.getPackagePart().getInputStream()));

        // Links the presentation part to the new slide. The generated relationship id goes into
        // the slide id list below.
        PackageRelationship rel = _doc.getPackagePart().addRelationship(
                newSlide.getPartName(), TargetMode.INTERNAL, SLIDE.getURI());

        // A negative position appends. Otherwise position is the 0-based index in the slide id
        // list.
        CTSlideIdListEntry newId = position < 0
                ? _doc.getCTPresentation().getSldIdLst().addNewSldId()
                : _doc.getCTPresentation().getSldIdLst().insertNewSldId(position);
        newId.setId2(rel.getId());
        // Uses the highest id in the list plus one, so the slide id stays unique wherever the
        // entry was inserted.
        newId.setId(getPreviousSlide().getId() + 1);

        // The clone starts with no relationships. clone() adds back the tag, layout and image
        // ones.
        newSlide.clearRelationships();

        return newSlide;
    }


    /**
     * Copies all tag relationship from one slide to an other slide.
     * @param slide - the slide where the relationship are copied
     * @param source - the original slide that is cloned
     * @param relationPart - the relation part to be copied
     * @throws InvalidFormatException
     * @throws IOException
     */
    private void addTagsRelationship(PackagePart slide, XSLFSlide source, POIXMLDocumentPart.RelationPart relationPart)
            throws InvalidFormatException, IOException{

        POIXMLDocumentPart tag = relationPart.getDocumentPart();
        PackageRelationship tagRelationship = relationPart.getRelationship();

        if (!TAG.IsMatching(tagRelationship)) {
            return;
        }

        // The tag part is duplicated under the next free tag number, so the clone owns its own tag
        // data.
        PackagePart pp = getPackage().createPart(
                PackagingURIHelper.createPartName(String.format(TAG.getPath(), TAG.getNextId())),
                TAG.getType(),
                readStreamToXML(tag.getPackagePart().getInputStream()));
        // Keeps the source's relationship id so the r:id references in the copied slide XML still
        // resolve.
        slide.addRelationship(pp.getPartName(), tagRelationship.getTargetMode(),
                tagRelationship.getRelationshipType(), source.getRelationId(tag));
    }


    /**
     * Copies an image relationship from one slide to an other slide; the copy refers to the same image.
     * @param slide - the slide where the relationship is copied
     * @param relationPart - the relation part to be copied
     * @throws InvalidFormatException
     */
    private void addImageRelationship(PackagePart slide, POIXMLDocumentPart.RelationPart relationPart)
            throws InvalidFormatException {

        PackageRelationship imageRelationship = relationPart.getRelationship();

        if (!PackageRelationshipTypes.IMAGE_PART.equals(imageRelationship.getRelationshipType())) {
            return;
        }

        // No new part is created: the clone points at the same image part as the source, under the
        // same relationship id.
        slide.addRelationship(relationPart.getDocumentPart().getPackagePart().getPartName(),
                imageRelationship.getTargetMode(), imageRelationship.getRelationshipType(), imageRelationship.getId());
    }


    /**
     * Copies all slide layout relationship from one slide to an other slide.
     * @param slide - the slide where the relationship are copied
     * @param source - the original slide that is cloned
     * @param relationPart - the relation part to be copied
     * @throws InvalidFormatException
     * @throws IOException
     */
    private void addSlideLayoutRelationship(PackagePart slide, XSLFSlide source, POIXMLDocumentPart.RelationPart relationPart)
            throws InvalidFormatException, IOException {

        POIXMLDocumentPart slideLayout = relationPart.getDocumentPart();
        PackageRelationship slideLayoutRelationship = relationPart.getRelationship();

        if (!SLIDE_LAYOUT.IsMatching(slideLayoutRelationship)) {
            return;
        }

        // The layout is duplicated too, under the next free layout number, rather than shared with
        // the source slide.
        PackagePart pp = getPackage().createPart(
                PackagingURIHelper.createPartName(String.format(SLIDE_LAYOUT.getPath(), SLIDE_LAYOUT.getNextId())),
                SLIDE_LAYOUT.getType(),
                readStreamToXML(slideLayout.getPackagePart().getInputStream()));
        slide.addRelationship(pp.getPartName(), slideLayoutRelationship.getTargetMode(),
                slideLayoutRelationship.getRelationshipType(), source.getRelationId(slideLayout));


        /* Copies the relationships of the source layout to the new layout and
        registers the new layout in the slide master of the source slide.
        */
        for (PackageRelationship rs : slideLayout.getPackagePart().getRelationships()) {
            // Relationships are recreated with newly generated ids, targeting the same parts as
            // the source layout.
            pp.addRelationship(rs.getTargetURI(), rs.getTargetMode(), rs.getRelationshipType());
        }

        // The new layout must also be reachable from the source slide's master.
        PackageRelationship prel = source.getSlideMaster().getPackagePart().addRelationship(
                pp.getPartName(), slideLayoutRelationship.getTargetMode(),
                slideLayoutRelationship.getRelationshipType());

        // Adds the new slide layout
        CTSlideLayoutIdList lst = source.getSlideMaster().getXmlObject().getSldLayoutIdLst();
        List<CTSlideLayoutIdListEntry> layoutIds = lst.getSldLayoutIdList();
        // Uses the last entry, not the highest id. Throws if the master lists no layouts.
        CTSlideLayoutIdListEntry entryPreviousLayout = layoutIds.get(layoutIds.size() - 1);
        CTSlideLayoutIdListEntry newSlideaLayoutId = lst.addNewSldLayoutId();
        newSlideaLayoutId.setId2(prel.getId());
        newSlideaLayoutId.setId(entryPreviousLayout.getId() + 1);
    }



}
