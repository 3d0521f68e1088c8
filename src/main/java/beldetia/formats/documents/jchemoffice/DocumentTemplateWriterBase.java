/*
 * Batch front end for template reports: every added or loaded molecule is passed to the
 * controller, which writes reports and records failures in the shared exception collection from
 * BatchOperationBase. Batch methods keep going after a failing molecule and raise the collected
 * errors once at the end through throwThemWhenNeed. merge combines the reports into a master
 * document, and close deletes them, both through the controller.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.util.iterator.MoleculeIterator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

abstract class DocumentTemplateWriterBase extends BatchOperationBase implements IDocumentTemplateWriter
{
    private final IDocumentTemplateWriterController _controller;
    
    //#region constructors
    DocumentTemplateWriterBase(IDocumentTemplateWriterController controller) throws Exception {
        _controller = controller;
    }
    //#endregion
    
    //#region method 
    @Override
    public void addStructure(IMoleculeData molecule) throws Exception {
        addStructure(molecule, new TemplateWriterOptions());
    }
    
    @Override
    public void addStructure(IMoleculeData molecule, ITemplateWriterOptions options)
            throws Exception {
        // A single structure is not wrapped in try, so an exception from the controller reaches
        // the caller directly.
        _controller.report(molecule, options, getExceptions());
    }
    
    @Override
    public void addStructures(IMoleculeData[] molecules) throws Exception {
        addStructures(molecules, new TemplateWriterOptions());
    }
    
    @Override
    public void addStructures(IMoleculeData[] molecules, ITemplateWriterOptions options)
            throws Exception {
        // Each molecule is reported in its own try; any Throwable is recorded and the loop
        // continues, so one bad molecule does not stop the rest.
        for (IMoleculeData molecule : molecules)
            try {
                _controller.report(molecule, options, getExceptions());
            } catch (Throwable ex) {
                getExceptions().addCause(ex);
            }
        
        getExceptions().throwThemWhenNeed();
    }
    
    @Override
    public void load(String filePath) throws Exception {
        load(filePath, new TemplateWriterOptions());
    }
    
    @Override
    public void load(String filePath, ITemplateWriterOptions options) 
            throws Exception {
        // The file stream is closed in finally whether loading succeeds or fails.
        InputStream reader = new FileInputStream(new File(filePath));
        try { load(reader, options); }
        finally { reader.close(); }
    }
    
    @Override
    public void load(InputStream stream) throws Exception {
        load(stream, new TemplateWriterOptions());
    }
    
    @Override
    public void load(InputStream stream, ITemplateWriterOptions options)
            throws Exception {
        
        MolImporter molImporter = null;
        try {
            // create a new molecule reader.
            molImporter = new MolImporter(stream);
            MoleculeIterator iterator = molImporter.getMoleculeIterator();

            // take every molecule from the input stream and generate report documents.
            while (iterator.hasNext()) {
                // Errors from reading a molecule and from reporting it are both collected, so the
                // loop moves on to the next molecule.
                try {
                    // Read next molecule from file.
                    Molecule molecule = iterator.next();

                    // write a new report.
                    _controller.report(new MoleculeData(molecule), options, getExceptions());
                } catch (Throwable ex) {
                    getExceptions().addCause(ex);
                }
            }
        } finally {
            // close the molecule importer.
            if (molImporter != null)
                molImporter.close();
        }

        // Reached only after the importer is closed; an exception from creating the importer
        // propagates before this point.
        getExceptions().throwThemWhenNeed();
    }
    
    @Override
    protected String getBatchExceptionMessage() { return "Errors ocurred while generating report documents by a template!"; }
    
    //#region method - merge
    @Override
    public void merge(String masterDocumentFilePath, boolean deleteIntermediateItems)
            throws Exception {
        // Earlier errors are cleared first so only errors from this merge are reported; the merge
        // always uses default options, not any passed to addStructure or load.
        getExceptions().clear();
        // close each report document and create a master one.
        _controller.mergeReports(masterDocumentFilePath, new TemplateWriterOptions(), getExceptions());

        // delete them.
        _controller.deleteReports(deleteIntermediateItems);
        
        getExceptions().throwThemWhenNeed();
    }
    //#endregion
    
    //#region method - close
    @Override
    public void close() {
        // Unlike merge, which passes the caller's flag, close always asks the controller to delete
        // reports with false.
        _controller.deleteReports(false);
    }
    //#endregion
    
    @Override
    public String[] getReportedFiles() throws Exception { return _controller.getAllReports(); }
    //#endregion
}
