/*
 * Drives template filling for PowerPoint reports, adding slide cloning for component blocks and a
 * merge pass that rebuilds one report from a master template. While reporting, processSection and
 * cloneComponentBlocks record a PowerPointMergeAction per section in _collectedActionsForMerge.
 * mergeReports later has each action clone its template slides in the master, deletes the master's
 * original slides and replays every action against the clones. _actualIndex tracks the slide being
 * filled across cloning and is reset at the start of report and of the replay. Cloning works on
 * the saved file, so the report is closed before cloning and reopened afterwards.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.formats.MolFormatException;
import beldetia.util.ArgumentException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;

class PowerPointDocumentTemplateWriterController extends DocumentTemplateWriterControllerBase<XMLSlideShow> {

    /**
     * Holds the actions recorded during reporting, which mergeReports replays. Its merging flag
     * also makes processComponentBlock skip block cloning while the replay runs.
     */
    PowerPointMergeActionArray     _collectedActionsForMerge;

    PowerPointDocumentTemplateWriterController(ITemplateWriterTasksAdapter<XMLSlideShow> taskList) throws Exception {
        super(taskList);

        _collectedActionsForMerge = new PowerPointMergeActionArray();
    }

    @Override
    public void deleteReports(boolean deleteReportasFile) {
        super.deleteReports(deleteReportasFile);

        _collectedActionsForMerge.clear();
    }

    @Override
    protected void processSection(IMoleculeData molecule, int index,
                                  ITemplateWriterOptions options,
                                  BatchProcessingException processingExceptions) throws Exception {
        _collectedActionsForMerge.setSectionCount(_taskList.getSectionCount());
        _collectedActionsForMerge.addMergeBlock(molecule, index);

        super.processSection(molecule, index, options, processingExceptions);
    }

    @Override
    protected void processComponentBlock(IMoleculeData molecule, int index, ITemplateWriterOptions options,
                                         BatchProcessingException processingExceptions) throws IOException,
            Exception, MolFormatException {
        // During the merge replay the slides are already cloned and mergeReports processes the
        // components itself, so nothing is done here.
        if (_collectedActionsForMerge.isMerging()) {
            return;
        }

        int blockSize = cloneComponentBlocks(molecule, index, options);

        for (int loopIndex = 0; loopIndex < molecule.getSubStructures().length; ++loopIndex) {
            for (int blockIndex = 0; blockIndex < blockSize; ++blockIndex) {
                // Slides hold one copy of the block per component. With blockSize 2 and index 5,
                // component 0 fills slides 5 and 6 and component 1 fills slides 7 and 8.
                int slideIndex = index + loopIndex * blockSize + blockIndex;

                processComponent(molecule.getSubStructures()[loopIndex],
                    slideIndex);
            }
        }
    }

    private void processComponent(IMoleculeData molecule, int slideIndex) throws Exception,
            MolFormatException {
        processStructure(COMPONENT, slideIndex, molecule);
        processProperties(COMPONENT, slideIndex, molecule.getMolecule());

        // deleteAllExceptBookmark marks every other slide as removable at close, and keeps this
        // slide only if it still carries the block tag. It must therefore run before the block tag
        // is deleted on the next line.
        _taskList.deleteAllExceptBookmark(slideIndex, BLOCK);
        deleteBookmark(slideIndex, BLOCK, false);
    }

    private String fileWithoutExtension(String fileName) {
        // A dot at position 0 is not treated as an extension separator, and names without a dot
        // are returned unchanged.
        int pos = fileName.lastIndexOf(".");
        return pos > 0 ? fileName.substring(0, pos) : fileName;
    }

    /**
     * Returns the number of consecutive block-tagged slides starting at index. With 2 such slides
     * and three substructures, the block is cloned twice more, and _actualIndex becomes index +
     * 2*2 + 2 - 1 = index + 5, the last slide of the last copy. When no slide is tagged, nothing
     * is cloned, the report stays open and 0 is returned, so processComponentBlock processes no
     * component.
     */
    private int cloneComponentBlocks(IMoleculeData molecule, int index,
                                     ITemplateWriterOptions options) throws IOException,
            ArgumentException, Exception {

        // The slides are cloned in the saved file, so the report is closed before and reopened after cloning.
        List<Integer> clonableIndexes = getBlockIndexes(index);

        _collectedActionsForMerge.setSectionCount(_taskList.getSectionCount());
        _collectedActionsForMerge.addMergeBlock(molecule, index, clonableIndexes.size());

        int blockSize = clonableIndexes.size();

        if (blockSize > 0) {
            File file = new File(_taskList.getFile());
            _taskList.closeReport();

            PowerPointSlideCloner cloner = new PowerPointSlideCloner(file);

            try {
                int times = molecule.getSubStructures().length - 1;
                for (int counter = 0; counter < times; ++counter) {
                    for (Integer blockIndex : clonableIndexes) {
                        cloner.clone(blockIndex, blockIndex + blockSize);
                    }
                }
                _actualIndex = index + times * blockSize + clonableIndexes.size()  - 1;
            } finally {
                cloner.close();
            }
            _taskList.openReport(fileWithoutExtension(file.getName()),
                    options);
        }

        return blockSize;
    }

    private List<Integer> getBlockIndexes(int index) throws Exception {
        List<Integer> clonableIndexes = new ArrayList<Integer>();

        int clonableIndex = index;
        List<XSLFSlide> slides = _taskList.getDocuments().getReportDocument().getSlides();
        // Collects consecutive slides from index that carry the block tag, stopping at the first
        // untagged slide or at the end. The tag is removed from each slide as it is collected.
        while (clonableIndex < slides.size() && TagHandlerUtility.isSlideTagged(
            new PowerPointSlide(slides.get(clonableIndex), clonableIndex),
            BLOCK)) {
            _taskList.deleteBlock(clonableIndex, BLOCK);

            clonableIndexes.add(Integer.valueOf(clonableIndex++));
        }
        return clonableIndexes;
    }

    /**
     * The master is opened only to read its path and slide count, then closed so the cloner can
     * work on the file. After cloning and reopening, deleteTemplateSlides removes indices
     * sectionCount-1 down to 0 before the actions are replayed from slide 0.
     */
    @Override
    public void mergeReports(String masterDocument, ITemplateWriterOptions options, BatchProcessingException processingExceptions) throws Exception {
        String masterPath;
        int sectionCount;

        _taskList.openReport(masterDocument, options);
        try {
            masterPath = _taskList.getFile();
            sectionCount = _taskList.getSectionCount();
        } finally {
            _taskList.closeReport();
        }

        cloneAllMasterTemplateSlides(masterPath);

        _taskList.openReport(masterDocument, options);
        _collectedActionsForMerge.setIsMerging(true);
        try {
            deleteTemplateSlides(sectionCount);

            _actualIndex = 0;

            for (PowerPointMergeAction action : _collectedActionsForMerge) {
                // A component-block action uses one slide per component for each of its block
                // slides, each filled first as a section and then as a component. Any other action
                // fills a single slide.
                if (action.isConponentBlock()) {
                    for (IMoleculeData component : action.getMolecule().getSubStructures()) {
                        for (int index = 0; index < action.getClonableIndexes().size(); ++index) {
                            processSection(action.getMolecule(), _actualIndex, options, processingExceptions);
                            processComponent(component, _actualIndex++);
                        }
                    }
                } else {
                    processSection(action.getMolecule(), _actualIndex++, options, processingExceptions);
                }
            }
        } finally {
            _taskList.closeReport();
            _collectedActionsForMerge.setIsMerging(false);
        }
    }

    private void cloneAllMasterTemplateSlides(String masterDocument) throws Exception {
        PowerPointSlideCloner cloner = new PowerPointSlideCloner(new File(masterDocument));
        try {
            for (PowerPointMergeAction action : _collectedActionsForMerge) {
                action.cloneBy(cloner);
            }
        } finally {
            cloner.close();
        }
    }

    private void deleteTemplateSlides(int sectionCount) throws IOException {
        // Deleting from the highest index down keeps the lower indices valid while slides are
        // removed.
        for (int index = sectionCount - 1; index >= 0; --index) {
            _taskList.deleteSection(index);
        }
    }

    /**
     * Position of the slide being filled. nextIndex ignores the index it receives and advances
     * this counter, so once cloneComponentBlocks has moved it past the cloned slides, the next
     * section starts after them.
     */
    private int _actualIndex = 0;

    @Override
    public void report(IMoleculeData molecule, ITemplateWriterOptions options,
                       BatchProcessingException processingExceptions) throws Exception {
        _actualIndex = 0;
        super.report(molecule, options, processingExceptions);
    }

    @Override
    protected int nextIndex(int index) {
        return ++_actualIndex;
    }

}
