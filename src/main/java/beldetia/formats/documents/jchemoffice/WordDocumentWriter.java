/*
 * Writes molecule report tables into a Word .docx document held as an Apache POI XWPFDocument,
 * supplying the Word-specific steps of the shared MoleculeWriterBase flow. The document is either
 * created empty or parsed from the input stream. Load first switches the body section to landscape
 * when more than one structure goes on a page, then hands over to the base class. Before
 * multi-structure tables go into an existing document, insertNewSectionTo puts a page-break
 * paragraph ahead of the target page unless the location is named. Appends go at the page count of
 * the current body, and each table model is rendered either by WordSingleCell or by WordTable.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.formats.MolFormatException;
import beldetia.util.ArgumentException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.xmlbeans.XmlCursor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBody;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageSz;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STPageOrientation;
import org.w3c.dom.Node;

class WordDocumentWriter extends MoleculeWriterBase<XWPFDocument> {
    
    /**
     * Section page width and height for the landscape layout, in the units of the WordprocessingML
     * pgSz element; width is the larger value, so the page is wider than it is tall.
     */
    private final static BigInteger _width = new BigInteger("15840");
    private final static BigInteger _height = new BigInteger("12240");
    
    public WordDocumentWriter(String filePath) throws IOException {
        super(filePath);
    }
    protected WordDocumentWriter(InputStream inputStream,
            OutputStream outputStream) throws IOException {
        super(inputStream, outputStream);
    }
    protected WordDocumentWriter(OutputStream outputStream) throws IOException {
        super(outputStream);
    }
    
    @Override
    protected WriterDocumentResource<XWPFDocument> loadDocument() throws IOException {
        // A new document starts as an empty XWPFDocument, and an existing one is parsed from the
        // input stream. Each gets a fresh WordXMLUtility for DOM lookups.
        if (IsDocumentNew())
            return new WriterDocumentResource<>(new XWPFDocument(), new WordXMLUtility());
        else {
            return new WriterDocumentResource<>(new XWPFDocument(getInputStream()), new WordXMLUtility());
        }
    }
    
    @Override
    protected void addMultipleStructureTables(IMoleculeData[] molecules, ISettings settings, int structurePerPage, int size, Location newLocation) throws MolFormatException, ArgumentException, IOException {
        // Only an existing document gets a page-break paragraph before the new content, because a
        // new document has nothing to separate it from.
        if (!IsDocumentNew())
            insertNewSectionTo(newLocation);
        super.addMultipleStructureTables(molecules, settings, structurePerPage, size, newLocation); 
    }    
    
    @Override
    protected Location addSingleStrucutreTable(IMoleculeData[] molecules, ISettings settings, boolean keepOnAddingProperties, Location newLocation, int loop) throws MolFormatException, IOException, ArgumentException {
        XWPFParagraph start = null;
        // On page 0, a page-break paragraph is placed before the first page's paragraph, which is
        // created if missing, and kept as start so the break can be cleared afterwards. On any
        // other page, start stays null.
        if (newLocation.getPageNumber() == 0) {
            start = WordUtility.getOrCreateParagraphOfPage(this.getDocument().getObject(), 0);
            start = WordUtility.insertPageBreakParagraphBefore(this.getDocument().getObject(), start);                    
        }
        // When requested, the molecule's properties table goes first, and the location it returns
        // becomes the place for the structure table.
        if (keepOnAddingProperties) {
            ITableModel tableModel = this.createTableModelForProperties(settings, molecules[loop].getMolecule().properties(),newLocation, true);
            newLocation = this.addTable(tableModel);
        }                
        // The structure table holds only the molecule at index loop, so the caller iterates over
        // the array one molecule per call.
        ITableModel tableModel = this.createTableModel(new IMoleculeData[]{molecules[loop]}, new ReportSettings(newLocation, settings), false);
        newLocation = this.addTable(tableModel);
        // A section break follows the structure, and the location returned is the one after the
        // structure table.
        addNewSectionTo(newLocation);
        WordUtility.removePagebreakFromParagraph(start);
        
        return newLocation;
    }   
    
    @Override
    protected ITableAdapter createTableAdapter(ITableModel tableModel) throws IOException {       
        try {
            // A model with a single cell and no id tag is drawn directly by WordSingleCell, and
            // every other model becomes a full WordTable. A failure in either constructor is
            // rethrown as an IOException, so callers see one checked exception type.
            if (isSingleCellTable(tableModel) && !hasIdTagDefinedForTheSingleCell(tableModel)) {
                return new WordSingleCell(this.getDocument(), tableModel);
            }
            else {
                return new WordTable(this.getDocument(), tableModel);
            }
        }
        catch (Exception ex) {
            throw new IOException(ex);
        }
    }
    @Override
    public void load(String filePath, int structurePerPage) throws MolFormatException, IOException {
        // Orientation is set before the base class loads molecules, so the page setup is in place
        // before any table is added.
        setOrientation(structurePerPage);
        super.load(filePath, structurePerPage);
    }
    
    @Override
    public void load(InputStream stream,int structurePerPage) throws MolFormatException, IOException {
        setOrientation(structurePerPage);
        super.load(stream,structurePerPage);
    }
    /**
     * Acts only when more than one structure goes on a page. The body-level section properties and
     * their page-size element are created if absent, then set to landscape with the fixed size.
     * For example, a value of 1 leaves the page untouched, while 4 switches it to landscape.
     */
    private void setOrientation(int structurePerPage) throws IOException {
        if (structurePerPage > 1) {
            CTBody body = this.getDocument().getObject().getDocument().getBody();
            CTSectPr section = body.getSectPr();
            if (section == null)
                section = body.addNewSectPr();
            CTPageSz pageSize = section.getPgSz();
            if (pageSize == null)
                pageSize = section.addNewPgSz();
            pageSize.setOrient(STPageOrientation.LANDSCAPE);
            pageSize.setH(_height);
            pageSize.setW(_width);    
        }    
    }
    @Override
    protected Location getLastLocation() throws IOException {
        // The page count comes from WordUtility. An empty body is forced to page 0 whatever that
        // count reports, and the Location is built from two zeros and that page value.
        int lastPage = WordUtility.getPageCountOf(this.getDocument().getObject());
        if (this.getDocument().getObject().getBodyElements().isEmpty())
            lastPage = 0;
        return new Location(0,0,lastPage);
    }
    
    @Override
    protected void signDocumentAsJCODocument() throws IOException {
        DocumentUtility.signAsJCODocument(this.getDocument().getObject());
    }
    
    @Override
    public Location getAppendLocation() throws IOException {
        // Appending uses the same end-of-document location as getLastLocation.
        return this.getLastLocation();
    }
    
    @Override
    protected void insertNewSectionTo(Location location) throws IOException {
        // Named locations get no page break here.
        if (location.hasName())
            return;
        // For page 0, a paragraph is first placed ahead of a leading table, so the body starts
        // with a paragraph.
        if (location.getPageNumber() == 0)
            ensureFreeParagraphOnFirstpageWorkaround();
        XWPFParagraph targetParagraph 
                = WordUtility.getLastParagraphByCountOfPages(this.getDocument().getObject(), location.getPageNumber());
        // When no paragraph is found for that page count, nothing is inserted.
        if (targetParagraph != null)
            WordUtility.insertPageBreakParagraphBefore(this.getDocument().getObject(), targetParagraph);
    }
    
    private void ensureFreeParagraphOnFirstpageWorkaround() throws IOException {
        Node node;
        try {
        // Walks the raw DOM: the document element, then its first child if that is w:body, then
        // the body's first child. Only a table in that first position triggers an insertion; a
        // leading paragraph or an empty body leaves the document unchanged.
        node = this.getDocument().getObject().getDocument().getDomNode();
        if ("w:document".equals(node.getNodeName())) {
            node = node.getFirstChild();
            if ("w:body".equals(node.getNodeName())) {
                Node childnode = node.getFirstChild();
                if (childnode != null && !"w:p".equals(childnode.getNodeName()))
                    if ("w:tbl".equals(childnode.getNodeName())) {
                        // a leading table gets a paragraph inserted before it
                        XmlCursor cur = this.getDocument().getObject().getTables().get(0).getCTTbl().newCursor();
                        // getTables().get(0) is the same w:tbl found in the DOM, since a table
                        // that is the body's first child is also the first table POI lists.
                        this.getDocument().getObject().insertNewParagraph(cur);
                    }
            }
        }
        } catch (Exception ex) {
            // Any failure is printed and swallowed, so insertNewSectionTo goes on without the
            // extra paragraph.
            System.out.println(ex.getMessage());
        }
    }
    
    @Override
    protected void addCardLayout(IMoleculeData[] molecules,
            ISettings settings, int structurePerPage, int size, Location newLocation)
            throws MolFormatException, IOException {
        // Card layout always throws UnsupportedOperationException for Word documents.
        throw new UnsupportedOperationException("Card layoout not supported in Word yet.");
        
    }
}
