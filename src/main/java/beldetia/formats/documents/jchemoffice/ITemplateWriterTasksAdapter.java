package beldetia.formats.documents.jchemoffice;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.ooxml.POIXMLDocument;

/*
 * Not bound strictly to a POIXMLDocument implementation class.
 * The concrete implementations adapt Word and PowerPoint behavior.
 */
interface ITemplateWriterTasksAdapter<T extends POIXMLDocument>
{
  /**
   * Typed by the same POIXMLDocument subtype as the adapter, so Word and PowerPoint variants keep
   * their own document classes.
   */
  TemplateWriterDocumentResource<T> getDocuments();

  int getSectionCount(); // get Word section count or PPT slide count

  void deleteSection(int sectionIndex); // delete specific Word section or PPT slide

  /**
   * Must run before any section, bookmark or block call, since those work on the target document
   * opened here.
   */
  void openReport(String fileName,
                  ITemplateWriterOptions options) throws IOException; // open target document, create link between source file and target document

  /**
   * Saving happens here, so changes made after this call are not part of the saved report.
   */
  void closeReport() throws IOException; // close target document, close source file, at the same time the target document will be saved

  boolean addProperty(int sectionIndex,
                      String bookmark,
                      String data) throws Exception; // add text data


  boolean addStructure(int sectionIndex,
                       String bookmark,
                       IMoleculeData molecule) throws Exception; // add structure data

  void deleteBookmark(int sectionIndex,
                      String bookmark) throws Exception; // delete bookmark

  /**
   * Same as the two-argument form, with an explicit flag for the bookmark's content.
   */
  void deleteBookmark(int sectionIndex,
                      String bookmark,
                      boolean content) throws Exception; // delete bookmark

  void deleteAllExceptBookmark(int sectionIndex, // delete everything except the given bookmark
                               String excepted) throws Exception;

  void renameBookmark(int sectionIndex,
                      String bookmark,
                      String newName) throws Exception; // rename a bookmark

  boolean hasBookmark(int sectionIndex,
                      String bookmark) throws Exception; // return true if a bookmark is already defined

  boolean repeatBlock(int sectionIndex, // repeat block in the specified Word section or PPT slide
                      String blockName) throws Exception;

  /**
   * A repeated block survives this call, so call order with repeatBlock matters for the final
   * report.
   */
  void deleteBlock(int sectionIndex, // logically delete block, if it is repeated, then the block is NOT deleted but it will not be in the final report
                   String blockName) throws Exception;

  boolean mergeBlock(int sectionIndex, // merge block with blockName with a document intended to be the source of the merge operation
                     String blockName,
                     InputStream sourceDocument) throws Exception;

  /**
   * @return the source data file to process exported to a report
   */
  String getFile();

}
