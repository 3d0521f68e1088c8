/*
 * Adapts an XMLSlideShow report to the template-writer operations, treating each slide as a
 * section and each tagged shape as a bookmark target. Shape lookups go through a TagCache keyed by
 * slide and bookmark, so operations that remove or rename a tag also drop the cached entry. Slides
 * are not removed while filling. deleteAllExceptBookmark and mergeBlock only record indices in two
 * sets, and closeReport applies them through deleteExtraSections before it clears the sets and the
 * cache and hands over to the base class. Tag operations that return a ZipFileEntry have that
 * entry stored in the document resources.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.opc.PackageRelationshipTypes;
import org.apache.poi.openxml4j.opc.TargetMode;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFPictureData;
import org.apache.poi.xslf.usermodel.XSLFSlide;

/**
 * Document writer adapter for ppt file format
 */
class PowerPointDocumentTemplateWriterAdapter extends DocumentTemplateWriterAdapterBase<XMLSlideShow> {

    /**
     * Slides which tagged as deletable.
     */
    final Set<Integer> _removeableSlideIndices = new HashSet<>();
    /**
     * Slides (pages) which contailns at least 1 tag.
     */
    final Set<Integer> _nonDeletableItems = new HashSet<>();


    /** Cache of the tagged shapes per slide and bookmark.  */
    final TagCache _cachedTagInContext;

    /**
     * The base class receives a PowerPointXMLUtility. The tag cache is built only after super
     * returns, because it is given this adapter to resolve shapes through.
     */
    PowerPointDocumentTemplateWriterAdapter(InputStream template, String targetFolder)
            throws Exception {

        super(template, targetFolder, new PowerPointXMLUtility());
        _cachedTagInContext = new TagCache(this);
    }

    @Override
    protected XMLSlideShow openDocument(InputStream stream) throws IOException {
        return new XMLSlideShow(stream);
    }

    @Override
    public int getSectionCount() {
        // The section count equals the number of slides in the report document, so section indices
        // are zero-based slide positions.
        return getDocuments().getReportDocument().getSlides().size();
    }

    private List<PowerPointShape> getShapes(int sectionIndex, String bookmark)
            throws Exception {
        return _cachedTagInContext.getShapes(sectionIndex, bookmark);
    }

    @Override
    public boolean addProperty(int sectionIndex, String bookmark, String value) throws Exception {
        // Every shape carrying the bookmark on that slide gets the same text. A false result tells
        // the caller that no tagged shape exists there and nothing changed.
        List<PowerPointShape> shapes = getShapes(sectionIndex, bookmark);

        if (shapes.size() == 0) {
            return false;
        }

        for (PowerPointShape shape : shapes) {
            shape.setText(value);
        }

        return true;
    }

    @Override
    public boolean addStructure(int sectionIndex, String bookmark, IMoleculeData structure)
            throws Exception {
        List<PowerPointShape> shapes = getShapes(sectionIndex, bookmark);

        if (shapes.size() == 0) {
            return false;
        }

        for (PowerPointShape shape : shapes) {
            // Each matching shape is passed to the base class's processOneStructure with the same
            // structure.
            processOneStructure(shape, structure);
        }

        return true;
    }

    /**
     * Adds the converter's image bytes as a picture part of the whole slide show, then links that
     * part from the shape's own slide with an internal image relationship. The returned id
     * therefore belongs to that slide's package part. The cast requires the shape to be a
     * PowerPointShape.
     */
    @Override
    protected String generateDocumentPictureAndReturnId(IDocumentShape shape,
                                                        MolConverter converter) throws Exception {
        XSLFPictureData data = getDocuments().getReportDocument().addPicture(converter.getImageData(),
            ImageGenerationObjectStore.getPPTImageTypeFor(converter.getImageFormat()));

        PackageRelationship prs = ((PowerPointShape) shape).getContext().getSlide().
            getPackagePart().addRelationship(data.getPackagePart().getPartName(), TargetMode.INTERNAL,
            PackageRelationshipTypes.IMAGE_PART);

        return prs.getId();
    }

    @Override
    public void deleteBookmark(int sectionIndex, String bookmark) throws Exception {
        List<PowerPointShape> shapes = getShapes(sectionIndex, bookmark);

        // The tag is built with a DELETE value and passed to each shape's tag deletion. Any
        // non-null entry the deletion returns is stored through SaveBookmarksAsExceptions.
        Tags.CellTags tags = new Tags.CellTags(new Tag[] { new Tag(bookmark, "DELETE") });

        for (PowerPointShape shape : shapes) {
            SaveBookmarksAsExceptions(shape.getTags().delete(tags));
        }

        // Drops the cached shapes for this slide and bookmark, so a later lookup reads the slide
        // again instead of returning shapes whose tag is gone.
        _cachedTagInContext.delete(sectionIndex, bookmark);
    }

    @Override
    public void deleteBookmark(int sectionIndex, String bookmark, boolean content)
            throws Exception {
        // When content is false, only the tag is removed and the shapes stay. When content is
        // true, the tagged shapes themselves are deleted from the slide. The cache entry is
        // dropped in both branches.
        if (!content) {
            deleteBookmark(sectionIndex, bookmark);
        } else {
            List<PowerPointShape> shapes = getShapes(sectionIndex, bookmark);

            for (PowerPointShape shape : shapes) {
                shape.delete();
            }
        }

        _cachedTagInContext.delete(sectionIndex, bookmark);
    }

    /**
     * A null entry means the tag operation produced nothing to keep. Otherwise the entry is put
     * into the document resources under its key.
     */
    private void SaveBookmarksAsExceptions(ZipFileEntry saving) {
        if (saving == null) {
            return;
        }
        getDocuments().getResources().put(saving
            .getkey(), saving.getValue());
    }


    @Override
    public void renameBookmark(int sectionIndex, String bookmarkFrom,
                               String bookmarkTo) throws Exception {
        List<PowerPointShape> shapes = getShapes(sectionIndex,
            bookmarkFrom);

        // Each shape loses the old tag and gains the new one. Only bookmarkFrom's cache entry is
        // dropped afterwards.
        Tags.CellTags tagsFrom = new Tags.CellTags(new Tag[] { new Tag(bookmarkFrom) });
        Tags.CellTags tagsTo = new Tags.CellTags(new Tag[] { new Tag(bookmarkTo) });

        for (PowerPointShape shape : shapes) {
            SaveBookmarksAsExceptions(shape.getTags().delete(tagsFrom));
            SaveBookmarksAsExceptions(shape.getTags().mergeWith(tagsTo));
        }

        _cachedTagInContext.delete(sectionIndex, bookmarkFrom);
    }

    @Override
    public boolean hasBookmark(int sectionIndex, String bookmark) throws Exception {
        // The repeat-block marker is a slide-level tag rather than a shape tag, so it is checked
        // on the slide itself and not through the shape cache.
        if ("BELDETIA_REPEAT_BLOCK".equals(bookmark)) {
            return TagHandlerUtility.isSlideTagged(new PowerPointSlide(
                getDocuments().getReportDocument().getSlides().get(sectionIndex), sectionIndex), bookmark);
        }

        List<PowerPointShape> shapes = getShapes(sectionIndex, bookmark);
        return shapes.size() > 0;
    }


    @Override
    public boolean repeatBlock(int sectionIndex, String bookmark) throws Exception {
        // Always reports false for any slide and bookmark.
        return false;
    }

    @Override
    public void deleteBlock(int sectionIndex, String bookmark) throws Exception {
        // Removes the repeat-block tag from the slide's own tags. The bookmark argument is not
        // used, so the same tag is removed whatever bookmark is passed.
        Tags.CellTags tags = new Tags.CellTags(new Tag[] { new Tag("BELDETIA_REPEAT_BLOCK") });

        SaveBookmarksAsExceptions(new PowerPointSlide(
            getDocuments().getReportDocument().getSlides().get(sectionIndex), sectionIndex).getTags().delete(tags));
    }

    @Override
    protected String getFileExension() throws IOException {
        // The extension comes from the opened document. The first part is "pot" or "ppt" depending
        // on whether it is a template, and the suffix is "m" or "x" depending on macro support. A
        // macro-enabled template gives "potm" and a plain presentation gives "pptx". Any type
        // other than PPT fails with an IOException.
        DocumentFileTypeDetector detector = new DocumentFileTypeDetector(getDocuments().getObject());

        if (detector.getType() != DocumentType.PPT) {
            throw new IOException(
                "PowerPoint document report cannot be generated with another type of template.");
        }

        StringBuilder builder = new StringBuilder();
        builder.append(detector.isTemplate() ? "pot" : "ppt");
        builder.append(detector.isMacroEnabled() ? "m" : "x");

        return builder.toString();
    }

    @Override
    public boolean mergeBlock(int sectionIndex, String bookmark, InputStream value)
            throws Exception {
        // Only records the slide as non-deletable when it carries the bookmark. The stream is not
        // read, and the result is false in both cases.
        List<PowerPointShape> shapes = getShapes(sectionIndex, bookmark);

        if (shapes.size() == 0) {
            return false;
        }

        //Save section index
        _nonDeletableItems.add(new Integer(sectionIndex));

        return false;
    }

    /**
     * Marks every slide except sectionIndex as removable. For example, with five slides and
     * sectionIndex 2 the set becomes {0, 1, 3, 4}. The slide itself is marked non-deletable only
     * when it carries the bookmark. Nothing is removed until closeReport.
     */
    @Override
    public void deleteAllExceptBookmark(int sectionIndex, String bookmark)
            throws Exception {
        List<XSLFSlide> list = getDocuments().getReportDocument().getSlides();
        List<PowerPointShape> shapes = getShapes(sectionIndex, bookmark);
        if (shapes.size() > 0) {
            _nonDeletableItems.add(new Integer(sectionIndex));
        }

        for (int index = list.size() - 1; index > sectionIndex; --index) {
            _removeableSlideIndices.add(new Integer(index));
        }

        for (int index = sectionIndex - 1; index >= 0; --index) {
            _removeableSlideIndices.add(new Integer(index));
        }
    }

    @Override
    public void closeReport() throws IOException {
        deleteExtraSections();
        _removeableSlideIndices.clear();
        _nonDeletableItems.clear();
        _cachedTagInContext.clear();

        super.closeReport();
    }

    private void deleteExtraSections() {
        try {
            // When no slide was marked non-deletable, the removal set is ignored entirely and all
            // slides are kept.
            if (_nonDeletableItems.size() == 0) {
                return;
            }
            if (_removeableSlideIndices.size() > 0) {
                //Convert to list
                Integer[] list = new Integer[_removeableSlideIndices.size()];
                list = _removeableSlideIndices.toArray(list);

                List<Integer> sortedList = Arrays.asList(list);
                // Arrays.asList is backed by the array, so sorting it in place works. Removal then
                // runs from the highest index down, so removing one slide never shifts the
                // positions still to be removed. For the set {0, 1, 3, 4} the order is 4, 3, 1, 0.
                Collections.sort(sortedList);

                // Sort list and and remove numbers in reverse order.
                for (int index = sortedList.size() - 1; index >= 0; --index) {
                    Integer item = sortedList.get(index);

                    if (!_nonDeletableItems.contains(item)) {
                        getDocuments().getReportDocument().removeSlide(item);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure during removal is printed and swallowed, so closeReport still clears its
            // state and closes the document.
            System.out.println(ex.getMessage());
        }

    }

    @Override
    public void deleteSection(int index) {
        // Removes the slide immediately, unlike the deferred removal in deleteExtraSections.
        // Callers deleting several sections must go from the highest index down, as
        // deleteTemplateSlides in the controller does.
        getDocuments().getReportDocument().removeSlide(index);
    }
}
