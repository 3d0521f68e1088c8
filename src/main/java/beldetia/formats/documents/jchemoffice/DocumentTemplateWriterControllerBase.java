/*
 * Builds one report document per molecule from a template, filling its bookmarks with the
 * molecule's structure and properties. report picks a file name, opens the report through the
 * shared task adapter and registers it in _reportedDocuments. It then walks the sections with a
 * step chosen by the subclass (nextIndex) and always closes the report, even when a section fails.
 * Subclasses supply the merge step and may override the component block and table handling, which
 * by default only drop their bookmark. getAllReports and deleteReports read and clear the same
 * registry.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.struc.MProp;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import beldetia.util.ArgumentException;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.poi.ooxml.POIXMLDocument;

abstract class DocumentTemplateWriterControllerBase<T extends POIXMLDocument> implements IDocumentTemplateWriterController
{
    /**
     * Bookmark names used in the template. MAIN and COMPONENT are section-type tokens spliced into
     * names, so the main structure bookmark is "BELDETIA_STRUCTURE_MAIN" and a property bookmark
     * is "BELDETIA_PROPERTY_MAIN_<KEY>".
     */
    static final String MAIN;
    static final String COMPONENT;
    static final String PROPERTY;
    static final String STRUCTURE;
    static final String PAGE;
    static final String BLOCK;
    static final String TABLE;

    static
    {
        MAIN = "MAIN";
        COMPONENT = "COMPONENT";
        PROPERTY = "BELDETIA_PROPERTY";
        STRUCTURE = "BELDETIA_STRUCTURE";
        PAGE = "BELDETIA_REPEAT_PAGE";
        BLOCK = "BELDETIA_REPEAT_BLOCK";
        TABLE = "BELDETIA_REPEAT_TABLE";
    }

    /**
     * Every report opened by this controller, keyed by its generated name; filled in report and
     * emptied by deleteReportFiles.
     */
    protected final ReportFile _reportedDocuments;
    protected final ITemplateWriterTasksAdapter<T> _taskList;


    /**
     * A null task list is rejected with ArgumentException; the one adapter is reused for every
     * report this controller produces.
     */
    DocumentTemplateWriterControllerBase(ITemplateWriterTasksAdapter<T> taskList) throws Exception
    {
        _reportedDocuments = new ReportFile();
        if (taskList == null)
            throw new ArgumentException("Template writer task has not been specified!");
        _taskList = taskList;
    }

    @Override
    public void report(IMoleculeData molecule, ITemplateWriterOptions options,
                       BatchProcessingException processingExceptions) throws Exception
    {
        final String name = generateFileName(molecule, options);
        // openReport must run before getFile so the new report's file is known; the finally block
        // closes it on every path.
        _taskList.openReport(name, options);
        try
        {
            // The report is registered before any section is processed, so a report that fails
            // midway is still listed by getAllReports and removed by deleteReports.
            _reportedDocuments.add(name, _taskList.getFile());
            int index = 0;
            // The section count is read again on every pass, so changes made while processing are
            // seen; a nextIndex of index+1 visits sections 0, 1, 2 and so on.
            while (index < _taskList.getSectionCount())
            {
                processSection(molecule, index, options, processingExceptions);
                index = nextIndex(index);
            }
        }
        finally
        {
            _taskList.closeReport();
        }
    }

    /**
     * Must return a value greater than index, or the loop in report never ends.
     */
    protected abstract int nextIndex(int index);

    /**
     * In StructureToFileName mode the molecule is exported in the "name" format. Any other mode,
     * and any exception (a null options or molecule included), gives a random UUID string instead.
     */
    protected String generateFileName(IMoleculeData molecule, ITemplateWriterOptions options)
    {
        String name = "";
        try
        {
            if (options.getFileNameGeneration() == FileNameGenerationMode.StructureToFileName)
            {
                name = MolExporter.exportToFormat(
                        molecule.getMolecule(),
                        "name");
            }
            else
            {
                name = UUID.randomUUID().toString();
            }
        }
        catch (Exception e)
        {
            name = UUID.randomUUID().toString();
        }

        return name;
    }

    /**
     * Fills the main structure and properties first. It then deletes everything in the section
     * except the PAGE bookmark and removes that bookmark with its content kept. Component handling
     * runs only when sub-structures exist and the matching BLOCK or TABLE bookmark is present.
     */
    protected void processSection(IMoleculeData molecule, int index, ITemplateWriterOptions options,
                                  BatchProcessingException processingExceptions) throws Exception
    {
        processStructure(MAIN, index, molecule);
        processProperties(MAIN, index, molecule.getMolecule());
        _taskList.deleteAllExceptBookmark(index, PAGE);
        deleteBookmark(index, PAGE, false);
        final IMoleculeData[] subStructures = molecule.getSubStructures();
        // Only null stops here; an empty sub-structure array still reaches the block and table
        // checks.
        if (subStructures == null)
            return;

        if (_taskList.hasBookmark(index, BLOCK))
            processComponentBlock(molecule, index, options, processingExceptions);
        if (_taskList.hasBookmark(index, TABLE))
            processComponentTable(molecule, index, options, processingExceptions);
    }

    protected void processComponentBlock(IMoleculeData molecule, int index, ITemplateWriterOptions options,
                                         BatchProcessingException processingExceptions) throws IOException, Exception, MolFormatException
    {
        deleteBookmark(index, BLOCK, false);
    }

    protected void processComponentTable(IMoleculeData molecule, int index, ITemplateWriterOptions options,
                                         BatchProcessingException processingExceptions) throws IOException, Exception, MolFormatException
    {
        deleteBookmark(index, TABLE, false);
    }

    /**
     * For each property key, tries numbered bookmarks until addProperty returns false, so one
     * value can fill several places. For key "mw" in MAIN it tries BELDETIA_PROPERTY_MAIN_MW, then
     * ..._MW1, ..._MW2. The search stops at the first missing number, so with MW and MW2 but no
     * MW1 the MW2 bookmark is left unfilled.
     */
    protected void processProperties(String sectionType, int sectionIndex, Molecule molecule) throws Exception
    {
        final MPropertyContainer props = molecule.properties();
        int index = 0;
        while (index < props.size())
        {
            final String key = props.getKey(index);
            final MProp prop = props.get(key);
            boolean propertyExists = true;
            int propertyIndex = 0;
            while (propertyExists)
            {
                // The key is upper-cased with the default locale before being appended.
                String propertyName = PROPERTY + "_" + sectionType + "_" + key.toUpperCase();
                if (propertyIndex > 0)
                {
                    propertyName += String.valueOf(propertyIndex);
                }

                propertyExists = _taskList.addProperty(sectionIndex, propertyName, prop.getPropValue().toString());
                propertyIndex++;
                if (propertyExists)
                {
                    // Only bookmarks that accepted a value are removed, through the overload that
                    // keeps content.
                    deleteBookmark(sectionIndex, propertyName, false);
                }
            }
            index++;
        }
    }

    /**
     * Same numbering scheme as processProperties but with no separator before the number:
     * BELDETIA_STRUCTURE_MAIN, then BELDETIA_STRUCTURE_MAIN1, MAIN2, stopping at the first one
     * addStructure rejects.
     */
    protected void processStructure(String sectionType, int sectionIndex, IMoleculeData molecule) throws Exception
    {
        boolean structureExists = true;
        int structureIndex = 0;
        while (structureExists)
        {
            String bookmarkName = STRUCTURE + "_" + sectionType;
            if (structureIndex > 0)
            {
                bookmarkName += String.valueOf(structureIndex);
            }

            structureExists = _taskList.addStructure(sectionIndex, bookmarkName, molecule);
            structureIndex++;
            if (structureExists)
            {
                deleteBookmark(sectionIndex, bookmarkName, false);
            }
        }
    }

    /**
     * Checks that the bookmark exists, then swallows any exception, so deleting a missing or
     * already-removed bookmark does nothing. content=true selects the three-argument adapter
     * overload.
     */
    protected void deleteBookmark(int index, String name, boolean content) throws Exception
    {
        try
        {
            if (_taskList.hasBookmark(index, name))
            {
                if (content)
                    _taskList.deleteBookmark(index, name, true);
                else
                    _taskList.deleteBookmark(index, name);
            }
        }
        catch (Exception ignore)
        { // the bookmark is not exist
        }
    }

    @Override
    public abstract void mergeReports(String fileName, ITemplateWriterOptions options,
                                      BatchProcessingException processingExceptions) throws Exception;

    @Override
    public void deleteReports(boolean deleteReportasFile)
    {
        deleteReportFiles(_reportedDocuments, deleteReportasFile);
    }

    /**
     * When the flag is set, each recorded file is deleted; failures and a false result from
     * File.delete are ignored. The registry is cleared either way, so getAllReports returns an
     * empty array afterwards.
     */
    protected void deleteReportFiles(ReportFile files, boolean deleteReportasFile)
    {
        if (deleteReportasFile)
        {
            for (ReportFile document : files.getReports())
            {
                try
                {
                    final File file = new File(document.getFile());
                    file.delete();
                }
                catch (Exception ignore)
                {
                }
            }
        }

        // remove the references to the reported documents
        files.clear();
    }

    @Override
    public String[] getAllReports()
    {
        int index = 0;
        // The array is sized from Size() and filled in the order getReports yields the reports.
        final String[] returnValue = new String[_reportedDocuments.Size()];
        for (ReportFile document : _reportedDocuments.getReports())
        {
            returnValue[index++] = document.getFile();
        }

        return returnValue;
    }
}
