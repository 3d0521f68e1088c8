/*
 * Writes molecule structures, optionally with property tables, into an OOXML document held by a
 * resource that the subclass loads. Every public add and load path ends in addStructuresInternal.
 * That method chooses between one table per molecule, grouped tables of several molecules, or a
 * subclass card layout. It collects per-molecule failures in the shared exception collector and
 * hands them on once at the end. Table models are built here and turned into document content by a
 * subclass adapter, which returns the next Location; that location is carried through each step
 * and finally stored back into the settings.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.MPropHandler;
import beldetia.struc.MProp;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import beldetia.util.ArgumentException;
import beldetia.util.iterator.MoleculeIterator;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.poi.ooxml.POIXMLDocument;

abstract class MoleculeWriterBase<T extends POIXMLDocument> extends DocumentWriterBase {
    
    private static final String STRUCTURE = "Structure";

    /**
     * Loaded by every constructor through loadDocument; because that call runs inside this
     * constructor, a subclass override runs before the subclass's own field initializers. close
     * writes it to the superclass output stream.
     */
    private WriterDocumentResource<T> _document;
       
    protected MoleculeWriterBase(String fileName) throws IOException {
        super(fileName);
        _document = loadDocument();
    }
    
    protected MoleculeWriterBase(InputStream inputStream, OutputStream outputStream) throws IOException {
        super(inputStream, outputStream);
        _document = loadDocument();
    }

    protected MoleculeWriterBase(OutputStream outputStream) throws IOException {
        super(outputStream);
        _document = loadDocument();
    }
    
    protected WriterDocumentResource<T> getDocument() {
        return _document;
    }

    @Override
    public void close() throws IOException {
         // The finally block makes super.close run even when writing the document throws.
         try {
             _document.close(super.getOutputStream());
         } finally {
             super.close();
         }
    }
     
    /**
     * Adds a new structure to a new page in the document.
     * @param molecule
     * @throws IOException
     */
    @Override
    public void addStructure(IMoleculeData molecule) throws IOException {
        IMoleculeData[] molecules = prepareSingleStructure(molecule);
        // With no settings given, writing starts at getLastLocation, and false means no property
        // table follows the structure.
        addStructuresInternal(molecules, new ReportSettings(this.getLastLocation()), 1, false); 
    }

    /**
     * Adds a new structure to a new page in the document.
     * The table structure is drawn based on the given writer settings.
     * @param molecule
     * @param settings
     * @throws MolFormatException
     * @throws IOException 
     */
    @Override
    public void addStructure(IMoleculeData molecule, ISettings settings) throws MolFormatException, IOException {
        IMoleculeData[] molecules = prepareSingleStructure(molecule);
        addStructuresInternal(molecules, settings, 1, false);
    }
    
    /**
     * Wraps one molecule in a one-element array so single-molecule calls share
     * addStructuresInternal.
     */
    private IMoleculeData[] prepareSingleStructure(IMoleculeData molecule) {
        IMoleculeData[] molecules = new IMoleculeData[1];
        molecules[0] = molecule;
        return molecules;
    }

    /**
     * Adds a new structure with it's related properties to a new page in the document.
     * The table structure is drawn based on the given writer settings.
     * @param molecule
     * @param settings
     * @throws MolFormatException
     * @throws IOException 
     */    
    @Override
    public void addStructureAndProperties(IMoleculeData molecule, ISettings settings) throws MolFormatException, IOException {
        IMoleculeData[] molecules = prepareSingleStructure(molecule);
        // true makes a two-column property table follow the structure table.
        addStructuresInternal(molecules, settings, 1, true);
    }
    
    /**
     * Adds a new array of structures with it's related properties to the document.
     * The table structure is drawn based on the given writer settings and the structure per page setting.
     * @param molecules
     * @param settings
     * @param structurePerPage
     * @throws MolFormatException
     * @throws IOException 
     */     
    @Override
    public void addStructures(IMoleculeData[] molecules, ISettings settings, int structurePerPage) throws MolFormatException, IOException {
        // A structurePerPage of 1 (or less) reaches addSingleStructureTables with properties on,
        // so the shorter addStructures overloads below also add a property table after each
        // structure.
        addStructuresInternal(molecules, settings, structurePerPage, true);
    }
    
    /**
     * Adds a new array of structures, with 1 structure per page.
     * The table structure is drawn based on default report settings at the last location of the document.
     * @param molecules
     * @throws IOException 
     */
    @Override
    public void addStructures(IMoleculeData[] molecules) throws IOException {
        this.addStructures(molecules, new ReportSettings(this.getLastLocation()));
    }

    /**
     * Adds a new array of structures with it's related properties, with 1 structure per page.
     * The table structure is drawn based on the given writer settings.
     * @param molecules
     * @param settings
     * @throws IOException
     * @throws MolFormatException 
     */
    @Override
    public void addStructures(IMoleculeData[] molecules, ISettings settings) throws MolFormatException, IOException {
        this.addStructures(molecules, settings, 1);
    }
    
    private void addStructuresInternal(IMoleculeData[] molecules, ISettings settings, int structurePerPage, boolean keepOnAddingProperties) throws MolFormatException, IOException {
        int size = molecules.length;
        // An empty array returns before the collector is cleared, so nothing is reported for it.
        if( size <= 0) {
            return;
        }
        // Cleared at the start of each batch so only this call's failures are reported.
        getExceptions().clear();

        Location newLocation = settings.getLocation();

        // A zero or negative count such as -3 is treated as 1.
        if(structurePerPage <= 0) {
           structurePerPage = 1;
        }
            
        if(structurePerPage == 1) {
            addSingleStructureTables(molecules, settings, keepOnAddingProperties, size, newLocation);
        }
        else {
            // Unlike the single-table path, one throw here ends the rest of the batch; it is
            // recorded rather than propagated so it leaves through the same collector.
            try {   
                if(settings.getCardLayoutSettings().getApplyCardLayout() && structurePerPage > 1)
                {
                    addCardLayout(molecules, settings, structurePerPage, size, newLocation);
                }
                else {
                    addMultipleStructureTables(molecules, settings, structurePerPage, size, newLocation);
                }
            }
            catch(Throwable ex) {
                getExceptions().addCause(ex);
            }
        }                        
        // Runs after every branch, so collected causes reach the caller only after all tables of
        // this call have been attempted.
        getExceptions().throwThemWhenNeed();
    }

    /**
     * Subclasses lay several molecules out as cards; this is called only when card layout is
     * enabled and structurePerPage exceeds 1, starting at the settings' location.
     */
    protected abstract void addCardLayout(IMoleculeData[] molecules, ISettings settings, int structurePerPage, int size, Location newLocation) throws MolFormatException, IOException, ArgumentException;
    
    /**
     * Gives each molecule its own structure table. A failure for one molecule is recorded and the
     * loop continues from the last location that was returned. The final location is stored back
     * into settings so the next call continues after it.
     */
    private void addSingleStructureTables(IMoleculeData[] molecules, ISettings settings, boolean keepOnAddingProperties, int size, Location newLocation) {
        for(int loop = 0; loop < size; loop++) {
            try {
                // Except in a new document, a section is inserted at the current location before
                // each molecule.
                if(!this.IsDocumentNew())
                {
                    this.insertNewSectionTo(newLocation);
                }

                newLocation = addSingleStrucutreTable(molecules, settings, keepOnAddingProperties, newLocation, loop);
            }
            catch(Throwable ex) {
                getExceptions().addCause(ex);
            }
        }
        settings.setLocation(newLocation);
    }

    /**
     * Splits the molecules into full groups of structurePerPage plus one shorter group. For
     * example, size 7 with 3 per page gives frames 2 and remainder 1, covering indices 0–2, 3–5
     * and then 6–6. Each group becomes one table with a header row and property columns, built
     * from a ReportSettings at the current location that copies settings.
     */
    protected void addMultipleStructureTables(IMoleculeData[] molecules, ISettings settings, int structurePerPage, int size, Location newLocation) throws MolFormatException, ArgumentException, IOException {
        int frames = size / structurePerPage;
        int remainder = size % structurePerPage;
        // shift is the inclusive end offset: a group starting at 3 with 3 per page ends at 3 + 2 =
        // 5.
        int shift = structurePerPage - 1;
        ITableModel tableModel;
        int loop;
        for(loop = 0; loop < frames; loop++) {
            int start = loop * structurePerPage;
            int end = start + shift;
            tableModel = createTableModel(molecules, start, end, new ReportSettings(newLocation, settings), true);
            newLocation = addTable(newLocation, tableModel);
        }
        if(remainder > 0) {
            // After the loop, loop equals frames, so the leftover group starts right after the
            // last full one.
            tableModel = createTableModel(molecules, loop * structurePerPage, (loop * structurePerPage) + remainder - 1, new ReportSettings(newLocation, settings), true);
            newLocation = addTable(newLocation, tableModel);
        }
        settings.setLocation(newLocation);
    }
    
    /**
     * Builds a headerless one-cell table for molecules[loopIndex]. When properties are wanted, it
     * places a property table at the location returned after the structure table and then moves to
     * the next page position. It uses the plain addTable, so no section is inserted between the
     * two tables. The returned location is where the next molecule begins.
     */
    protected Location addSingleStrucutreTable(IMoleculeData[] molecules, ISettings settings, boolean keepOnAddingProperties, Location newLocation, int loopIndex) throws MolFormatException, IOException, ArgumentException {
        ITableModel tableModel = createTableModel(new IMoleculeData[] {molecules[loopIndex]}, new ReportSettings(newLocation, settings), false);
        newLocation = addTable(tableModel);

        if(keepOnAddingProperties) {
            tableModel = createTableModelForProperties(settings, molecules[loopIndex].getMolecule().properties(), newLocation, true);
            newLocation = addTable(tableModel);
            this.addNewSectionTo(newLocation);
        }
        return newLocation;
    }
        
    @Override            
    public void load(String fileName, int structurePerPage) throws MolFormatException, IOException {
        // Uses a fresh ReportSettings, so the settings-taking overload gets default formatting.
        load(fileName, new ReportSettings(), structurePerPage);
    }

    @Override
    public void load(String fileName, ISettings settings, int structurePerPage) throws MolFormatException, IOException {
        // The stream is opened here and closed in finally, even when importing or writing fails.
        InputStream reader = new FileInputStream(new File(fileName));
        try {
            load(reader, settings, structurePerPage);
        }
        finally {
            reader.close();
        }
    }
        
    @Override
    public void load(InputStream stream, int structurePerPage) throws MolFormatException, IOException {
        load(stream, new ReportSettings(), structurePerPage);
    }
    
    @Override
    public void load(InputStream stream, ISettings settings, int structurePerPage) throws MolFormatException, IOException {
        // Reads every molecule into memory before writing any, so an import failure partway
        // through propagates before any structure is added.
        MolImporter molImporter = null;
        try
        {
            molImporter = new MolImporter(stream); 
            MoleculeIterator iterator = molImporter.getMoleculeIterator();
            ArrayList<IMoleculeData> moleculeDatas = new ArrayList<IMoleculeData>();
            while(iterator.hasNext()) {
                Molecule molecule = iterator.next();
                moleculeDatas.add(new MoleculeData(molecule));
            }
            
            IMoleculeData[] moleculeDataArray = moleculeDatas.toArray(new MoleculeData[moleculeDatas.size()]);
            addStructures(moleculeDataArray, settings, structurePerPage);
        }
        finally {
            // The null check covers a MolImporter constructor that throws before the variable is
            // assigned.
            if(molImporter != null)
                molImporter.close();
            
        }
    }

    /**
     * Builds a two-column name/value table with one row per property key, plus a header row when
     * addHeader is set. For example, three properties with a header give a 4×2 table. Values are
     * converted with MPropHandler.convertToString. Conditional formatting can then override a
     * cell's back color.
     */
    protected ITableModel createTableModelForProperties(ISettings settings, MPropertyContainer properties, Location location, boolean addHeader) {
        int moleculePropertiesCount = properties.getPropList().size();
        // index is both the first data row and the parity base for row formats.
        int index = addHeader ? 1 : 0;
        ITableModel tableModel = createTableModel(moleculePropertiesCount + index, 2);
        tableModel.getSettings().setLocation(location);
        
        if(addHeader) {
            ITableCell name = tableModel.getItem(0, 0);
            name.getData().Assign("Name");
            name.getFormat().Assign(settings.getTableCellFormats().getHeader());

            ITableCell value = tableModel.getItem(0, 1);
            value.getData().Assign("Value");
            value.getFormat().Assign(settings.getTableCellFormats().getHeader());
        }
        
        String[] keys = properties.getKeys();
        for(String key : keys) {
            ITableCell name = tableModel.getItem(index, 0);
            ITableCell value = tableModel.getItem(index, 1);

            // Odd rows use Row1 and even rows use Row2; with a header, the first property row
            // (index 1) gets Row1.
            ICellFormat rowFormat = index % 2 == 1 ? settings.getTableCellFormats().getRow1() : settings.getTableCellFormats().getRow2();
            
            name.getData().Assign(key);
            name.getFormat().Assign(rowFormat);
            setConditionalFormattingOnHeader(settings, name, key);
            
            String cellValue = MPropHandler.convertToString(properties , key);
            value.getData().Assign(cellValue);
            value.getFormat().Assign(rowFormat);
            setConditionalFormmattingOnValues(settings, value, key, cellValue);
            index++;
        }

        return tableModel;
    }
    
    /**
     * Copies the inclusive range from..to; for example, from 3 to 5 gives three molecules. Both
     * bounds must lie inside moleculeDatas.
     */
    protected ITableModel createTableModel(IMoleculeData[] moleculeDatas, int from, int to, ISettings settings, boolean writeOutProperties) throws MolFormatException, ArgumentException {
        IMoleculeData[] subset = new IMoleculeData[to - from + 1];
        for(int index = from; index <= to; index++) {
            subset[index - from] = moleculeDatas[index];
        }
        return createTableModel(subset, settings, writeOutProperties);
    }
    
    /**
     * Named locations are left unchanged. Any other location moves to (0, 0) on the next page
     * number, so page 2 at (120, 300) becomes page 3 at (0, 0). Only the Location object changes;
     * nothing is added to the document.
     */
    protected void addNewSectionTo(Location location) throws IOException {
        if(location.hasName())
            return;
        location.setX(0);
        location.setY(0);
        location.setPageNumber(location.getPageNumber() + 1);
    }
        
    /**
     * With writeOutProperties, builds a header row of column names plus one row per molecule, with
     * its properties under the matching columns. Without it, builds a headerless single column
     * with one structure per row. For example, two molecules with keys {a, b} and {b, c} give 3
     * rows × 4 columns (Structure, a, b, c).
     */
    protected ITableModel createTableModel(IMoleculeData[] moleculeDatas, ISettings settings, boolean writeOutProperties) throws MolFormatException, ArgumentException {
        List<String> columnNames = collectColumnNames(moleculeDatas, writeOutProperties);

        int maxRows = writeOutProperties ? moleculeDatas.length + 1 : moleculeDatas.length;
        int maxCols = writeOutProperties ? columnNames.size() : 1;

        ITableModel  tableModel = createTableModel(maxRows, maxCols);

        // The table takes the caller's settings, including its location.
        tableModel.getSettings().copyFrom(settings);
        
        int rowCounter = 0;
        if(writeOutProperties) {
            for(int headerIndex = 0; headerIndex < columnNames.size(); headerIndex++) {
                ITableCell cell = tableModel.getItem(rowCounter, headerIndex);
                cell.getData().Assign(columnNames.get(headerIndex));
                cell.getFormat().Assign(settings.getTableCellFormats().getHeader());
                if(headerIndex == 0)
                    cell.getFormat().setWidth(settings.getDefaultStructureCellWidth());
                
                setConditionalFormattingOnHeader(settings, cell, columnNames.get(headerIndex));
            }
            rowCounter++;
        }
        

        for(IMoleculeData moleculeData : moleculeDatas) {
            ITableCell cell = tableModel.getItem(rowCounter, 0);            
            cell.getData().Assign(moleculeData);
            // Structure cells get only the default size; the header and row formats are applied to
            // property cells, not to column 0.
            cell.getFormat().setWidth(settings.getDefaultStructureCellWidth());
            cell.getFormat().setHeight(settings.getDefaultStructureCellHeight());
            if(writeOutProperties) {
                MPropertyContainer props = moleculeData.getMolecule().properties();
                
                for(int colIndex = 1; colIndex < maxCols; colIndex++) {
                    cell = tableModel.getItem(rowCounter, colIndex);

                    // rowCounter includes the header row, so the first molecule row (1) uses Row1.
                    ICellFormat rowFormat = rowCounter % 2 == 1 ? settings.getTableCellFormats().getRow1() : settings.getTableCellFormats().getRow2();
                    cell.getFormat().Assign(rowFormat);
                    cell.getFormat().setHeight(settings.getDefaultStructureCellHeight());
                    
                    // A molecule lacking this key leaves the cell empty but still formatted.
                    // Values here come from toString, not MPropHandler.
                    MProp prop = props.get(columnNames.get(colIndex));
                    if(prop != null) {
                        String property = prop.getPropValue().toString();
                        cell.getData().Assign(property);
                        setConditionalFormmattingOnValues(settings, cell, columnNames.get(colIndex), property);
                    }
                }
            }
            rowCounter++;
        }
        return tableModel;
    }
    
    /**
     * Only the first PropertyColoring whose property equals propName colors the cell; the break
     * skips later matches.
     */
    private void setConditionalFormattingOnHeader(ISettings settings, ITableCell cell, String propName) {
        for (PropertyColoring p : settings.getConditionalFormatting()) {
            if (p.getProperty().equals(propName)) {
                cell.getFormat().setBackColor(p.getPropertyColor());
                break;
            }
        }
    }

    /**
     * Only the first rule for propName is consulted; if its validateWith rejects the value, the
     * cell keeps its row format and no later rule is tried.
     */
    private void setConditionalFormmattingOnValues(ISettings settings, ITableCell cell, String propName, String property) {
        for (PropertyColoring p : settings.getConditionalFormatting()) {
            if (p.getProperty().equals(propName)) {
                if (p.validateWith(property)) {
                    cell.getFormat().setBackColor(p.getValueColor());
                }
                break;
            }
        }
    }

    /**
     * The set records keys already seen while the list keeps first-seen order, so a key shared by
     * several molecules yields one column. Seeding "Structure" first fixes it as column 0 and
     * keeps a property of that name from repeating. Without writeOutProperties the list is empty.
     */
    private List<String> collectColumnNames(IMoleculeData[] moleculeDatas, boolean writeOutProperties) throws MolFormatException {
        List<String> columnNames = new ArrayList<String>();
        Set<String> keys = new HashSet<String>();
        if (writeOutProperties) {
                keys.add(STRUCTURE);
                columnNames.add(STRUCTURE);
            for(IMoleculeData moleculeData : moleculeDatas) {
                String[] moleculeProperties = moleculeData.getMolecule().properties().getKeys();
                for(String s : moleculeProperties) {
                    if (keys.add(s)) {
                        columnNames.add(s);
                    }
                } 
            } 
        }
        return columnNames;
    }
    
    /**
     * Inserts a section at the current location unless the document is new, adds the table, then
     * moves the location to the top of the next page unless it is named.
     */
    private Location addTable(Location newLocation, ITableModel tableModel) throws IOException {
        if(!this.IsDocumentNew())
        {
            this.insertNewSectionTo(newLocation);
        }

        newLocation = addTable(tableModel);
        this.addNewSectionTo(newLocation);
        return newLocation;
    }

    @Override
    public Location addTable(ITableModel table) throws IOException {
        return addTable(table, new Dimension(0, 0));
    }

    /**
     * signDocumentAsJCODocument runs before every table. A size of (0, 0) leaves sizing to the
     * adapter; if either dimension is positive, both are applied as given, so (300, 0) sets width
     * 300 and height 0.
     */
    public Location addTable(ITableModel table, Dimension size) throws IOException {
        signDocumentAsJCODocument();

        ITableAdapter adapter = createTableAdapter(table);
        if(size.width > 0 || size.height > 0 ) {
            adapter.setSize(size.width, size.height);
        }
        adapter.adapt();
        return adapter.getNextLocation();
    }
   
    protected abstract ITableAdapter createTableAdapter(ITableModel tableModel) throws IOException;
    
    /**
     * Starting point for the overloads that take no settings.
     */
    protected abstract Location getLastLocation() throws IOException;
    
    protected abstract void signDocumentAsJCODocument() throws IOException;

    protected abstract WriterDocumentResource<T> loadDocument() throws IOException;

    /**
     * Called before each table unless IsDocumentNew reports a new document.
     */
    protected abstract void insertNewSectionTo(Location location) throws IOException;    
}
