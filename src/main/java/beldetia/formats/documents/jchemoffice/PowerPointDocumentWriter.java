/*
 * Writes molecules into a PowerPoint slide show, either a new one or one read from an input
 * stream, with each slide acting as a page. Slides that are empty when loaded get a flag so that
 * close can tell them apart from slides left empty by writing. On close, unflagged empty slides
 * are removed and every flag is cleared. The writer also chooses how tables are rendered and lays
 * out card layouts, placing a structure table and a property table in each compartment and adding
 * a new section after each full or partial frame.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.formats.MolFormatException;
import beldetia.util.ArgumentException;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;

class PowerPointDocumentWriter extends MoleculeWriterBase<XMLSlideShow> {

    public PowerPointDocumentWriter(String filePath) throws Exception {
        super(filePath);
    }

    protected PowerPointDocumentWriter(InputStream inputStream,
                                       OutputStream outputStream) throws IOException {
        super(inputStream, outputStream);
    }

    protected PowerPointDocumentWriter(OutputStream outputStream) throws IOException {
        super(outputStream);
    }

    @Override
    protected WriterDocumentResource<XMLSlideShow> loadDocument() throws IOException {
        // A new document gets an empty slide show and skips the empty-slide flagging.
        if (IsDocumentNew()) {
            return new WriterDocumentResource<XMLSlideShow>(new XMLSlideShow(),
                new PowerPointXMLUtility());
        }

        XMLSlideShow pptx = new XMLSlideShow(getInputStream());

        // Slides with no shapes at load time are flagged, so the empty-slide removal on close
        // keeps them.
        for (XSLFSlide slide : pptx.getSlides()) {
            if (slide.getShapes().size() == 0) {
                PowerPointUtility.FlagEmptySlide(slide);
            }
        }
        return new WriterDocumentResource<XMLSlideShow>(pptx, new PowerPointXMLUtility());
    }

    @Override
    public void close() throws IOException {
        removeEmptySlidesForClose();

        super.close();
    }

    private void removeEmptySlidesForClose() throws IOException {
        if (!getDocument().isNull()) {
            int index = 0;
            // Iterates over a copy of the slide list so that removing slides does not disturb the
            // loop. index tracks the slide's position in the live show, which is why it is
            // decremented after a removal. For slides A, B, C with B empty and unflagged, B is
            // removed at index 1, and C is then found at index 1.
            List<XSLFSlide> slides = new ArrayList<XSLFSlide>(getDocument().getObject().getSlides());
            for (XSLFSlide slide : slides) {
                if (slide.getShapes().size() == 0 && !PowerPointUtility.EMPTY_SLIDE_ID.equals(PowerPointUtility.GetEmptySlideId(
                    slide))) {
                    // remove slides
                    getDocument().getObject().removeSlide(index);
                    --index;
                }

                // Every slide, whether removed or kept, has the flag removed before the base close
                // runs.
                PowerPointUtility.RemoveEmptySlideFlag(slide);

                ++index;
            }
        }
    }

    @Override
    protected void addNewSectionTo(Location location) throws IOException {
        super.addNewSectionTo(location);

        // Named locations get no new slide. For any other location a slide is appended at the end.
        if (location.hasName()) {
            return;
        }

        getDocument().getObject().createSlide();
    }

    @Override
    protected ITableAdapter createTableAdapter(ITableModel tableModel) throws IOException {

        // A single-cell model without an id tag on that cell is written as a PowerPointSingleCell,
        // and every other model becomes a PowerPointTable.
        if (isSingleCellTable(tableModel) && !hasIdTagDefinedForTheSingleCell(tableModel)) {
            return new PowerPointSingleCell(getDocument().getObject(), tableModel);
        } else {
            return new PowerPointTable(getDocument().getObject(), tableModel);
        }
    }

    @Override
    protected Location getLastLocation() throws IOException {
        // The page number equals the slide count, one past the last zero-based slide index, at
        // position 0,0.
        int lastPage = getDocument().getObject().getSlides().size();
        return new Location(0, 0, lastPage);
    }

    @Override
    protected void signDocumentAsJCODocument() throws IOException {
        DocumentUtility.signAsJCODocument(getDocument().getObject());

    }

    @Override
    public Location getAppendLocation() throws IOException {
        return getLastLocation();
    }

    @Override
    protected void insertNewSectionTo(Location location) throws IOException {
        if (location.hasName()) {
            return;
        }

        // A slide is inserted only when the target page exists and is not already a flagged empty
        // slide. Repeated inserts at the same page therefore find the flagged slide and add
        // nothing. The new slide is created at the end, flagged, and then moved to the target
        // page.
        if (getDocument().getObject().getSlides().size() > location.getPageNumber() && !PowerPointUtility.EMPTY_SLIDE_ID.equals(
            PowerPointUtility.GetEmptySlideId(getDocument().getObject().getSlides().get(location.getPageNumber())))) {
            XSLFSlide slide = getDocument().getObject().createSlide();
            PowerPointUtility.FlagEmptySlide(slide);
            PowerPointUtility.setSlideOrder(getDocument().getObject(), slide, location.getPageNumber());
        }
    }

    @Override
    protected void addCardLayout(IMoleculeData[] molecules, ISettings settings, int structurePerPage,
                                 int size, Location newLocation) throws MolFormatException, IOException, ArgumentException {

        settings.getCardLayoutSettings().getLayout().ValidatePageCountAgainstLaout(structurePerPage);

        PowerPointSlideCompartments compartments = new PowerPointSlideCompartments(getDocument().getObject(),
                settings.getCardLayoutSettings());

        int initialLocationPage = newLocation.getPageNumber();

        // With size 7 and structurePerPage 3 there are 2 full frames (molecules 0-2 and 3-5) and a
        // remainder of 1 (molecule 6). Each frame, and the remainder, ends with resetNewLocation,
        // which adds a new section.
        int frames = size / structurePerPage;
        int remainder = size % structurePerPage;
        int loop;
        int end;
        int shift = structurePerPage - 1;

        for (loop = 0; loop < frames; ++loop) {
            int start = loop * structurePerPage;
            end = start + shift;

            for (int index = start; index <= end; ++index) {
                // Full frames set the page to the starting page plus the frame number. The
                // remainder loop keeps whatever page the location holds after the last reset.
                newLocation.setPageNumber(loop + initialLocationPage);
                newLocation = addCarlayoutTables(molecules, settings, newLocation, compartments, index, start);

            }
            resetNewLocation(newLocation);
        }

        if (remainder > 0) {
            for (int index = loop * structurePerPage; index < loop * structurePerPage
                + remainder; ++index) {
                newLocation = addCarlayoutTables(molecules, settings, newLocation, compartments, index, loop * structurePerPage);
            }

            resetNewLocation(newLocation);
        }
        // The final location, after the section added for the last frame, is stored back in
        // settings.
        settings.setLocation(newLocation);

    }

    /**
     * Moves the location to the top left and adds a section. For an unnamed location,
     * addNewSectionTo appends a slide.
     */
    private void resetNewLocation(Location newLocation) throws IOException {
        newLocation.setX(0);
        newLocation.setY(0);
        addNewSectionTo(newLocation);
    }

    /**
     * Fills compartment index - framIndexStart, which is the molecule's position within its frame.
     * A structure table goes into the structure part, then a property table goes into the table
     * part.
     */
    private Location addCarlayoutTables(IMoleculeData[] molecules, ISettings settings, Location newLocation,
                                        PowerPointSlideCompartments compartments, int index, int framIndexStart) throws MolFormatException,
            ArgumentException, IOException {
        newLocation.setX(compartments.getCompartment(index - framIndexStart).getStructurePart().x);
        newLocation.setY(compartments.getCompartment(index - framIndexStart).getStructurePart().y);
        ITableModel tableModel = createTableModel(new IMoleculeData[] { molecules[index] },
                new ReportSettings(newLocation, settings), false);
        newLocation = addTable(tableModel,
            new Dimension(compartments.getCompartment(index - framIndexStart).getStructurePart().width,
                compartments.getCompartment(index - framIndexStart).getStructurePart().height));
        newLocation.setX(compartments.getCompartment(index - framIndexStart).getTablePart().x);
        // When properties sit at the bottom and the table shrinks with the structure, the property
        // table starts one margin below the y of the location returned by the structure's
        // addTable. Otherwise it uses the compartment's fixed table position.
        newLocation.setY(settings.getCardLayoutSettings().getTablePosition() == PropertyTablePosition.Bottom
                && settings.getCardLayoutSettings().getShrinkTableWithStructure()
                ? newLocation.getY() + compartments.getMargin()
                : compartments.getCompartment(index - framIndexStart).getTablePart().y);
        tableModel = createTableModelForProperties(settings,
            molecules[index].getMolecule().properties(), newLocation,
            settings.getCardLayoutSettings().getHeaderVisible());
        newLocation = addTable(tableModel,
            new Dimension(compartments.getCompartment(index - framIndexStart).getTablePart().width,
                compartments.getCompartment(index - framIndexStart).getTablePart().height));
        return newLocation;
    }
}
