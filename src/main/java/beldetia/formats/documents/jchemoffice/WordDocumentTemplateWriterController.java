/*
 * Drives Word report generation at the level of whole files. Each substructure of a component is
 * written to a report file of its own, and those files are then embedded into the parent report at
 * its numbered BLOCK bookmarks. mergeReports does the same for every reported document at PAGE
 * bookmarks, then removes BLOCK and TABLE bookmarks from each section. Each openReport on
 * _taskList is paired with a closeReport in a finally block.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.formats.MolFormatException;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

class WordDocumentTemplateWriterController extends DocumentTemplateWriterControllerBase<XWPFDocument>
{
	WordDocumentTemplateWriterController(ITemplateWriterTasksAdapter<XWPFDocument> taskList) throws Exception
	{
		super(taskList);
	}

	@Override
	protected void processComponentBlock(IMoleculeData molecule, int index, ITemplateWriterOptions options, BatchProcessingException processingExceptions) throws IOException, Exception, MolFormatException
	{
		// The report being written is the last one listed; it is closed so each substructure can
		// be written to its own file, and the outer finally reopens it.
		ReportFile file = _reportedDocuments.get(_reportedDocuments.Size()-1);

		_taskList.closeReport();
		try {

			for (IMoleculeData subStructure : molecule.getSubStructures())
			{
				String name = generateFileName(subStructure, options);

				_taskList.openReport(name, options);
				try
				{
					processStructure(COMPONENT, index, subStructure);
					processProperties(COMPONENT, index, subStructure.getMolecule());

					// Remove the bookmarks and text containers of the processed components of the section.
					// All bookmarks of the BELDETIA_REPEAT_BLOCK section should be removed for 1 component.
					_taskList.deleteAllExceptBookmark(index, BLOCK);
					// false removes the BLOCK bookmark alone and keeps the substructure's content
					// in the file.
					deleteBookmark(index, BLOCK, false);

					// Let the file stay on the disk;
					file.add(name, _taskList.getFile());
				}
				finally
				{
					_taskList.closeReport();
				}
			}

			// Once every substructure is written, the files are merged into the parent report at
			// its BLOCK bookmarks and then handed to deleteReportFiles.
			mergeBlocks(file.getName(), options, processingExceptions, BLOCK, file);
			deleteReportFiles(file, true);
		} finally {
			_taskList.openReport(file.getName(), options);
		}
	}

	@Override
	public void mergeReports(String masterDocument, ITemplateWriterOptions options, BatchProcessingException processingExceptions) throws Exception
	{
		// PAGE bookmarks are filled from every reported document before the master is reopened, so
		// BLOCK and TABLE bookmarks are removed after the merge.
		mergeBlocks(masterDocument, options, processingExceptions, PAGE, this._reportedDocuments);

		 _taskList.openReport(masterDocument, options);
		 try
		{
			int sectionCount = _taskList.getSectionCount();
			for (int index = 0; index < sectionCount; index++)
			{
				deleteBookmark(index, BLOCK, false);
				deleteBookmark(index, TABLE, false);
			}
		} finally {
			_taskList.closeReport();
		}
	}

	/**
	 * For each file, bookmarks named blockName, blockName1, blockName2 and on are filled in order
	 * until mergeBlock fails; e.g. with BLOCK and BLOCK1 present, both get the file and the loop
	 * stops at BLOCK2.
	 */
	private void mergeBlocks(String masterDocument, ITemplateWriterOptions options, BatchProcessingException processingExceptions, String blockName, ReportFile filesToMerge) throws IOException, Exception
	{
		Map<String, Integer> activeBookmarks = new HashMap<String, Integer>();

		_taskList.openReport(masterDocument, options);
		 try
		{
			for (ReportFile document : filesToMerge.getReports())
			{
				// Merge in the components.
				try
				{
					FileInputStream embeddedDocument = new FileInputStream(document.getFile());

					try
					{
						int sectionCount = _taskList.getSectionCount();
						for (int index = 0; index < sectionCount; index++)
						{
							int blockIndex = 0;
							// Merge into the numbered bookmarks until one of them cannot be merged.
							while (true)
							{
								String bookmarkName = blockName;
								if (blockIndex > 0)
								{
									bookmarkName = bookmarkName.concat(String.valueOf(blockIndex));
								}
								// The stream is rewound before each merge because mergeBlock reads
								// it to the end.
								embeddedDocument.getChannel().position(0);
								if (!_taskList.mergeBlock(index, bookmarkName, embeddedDocument))
								{
									break;
								}
								blockIndex++;
								// Keys are bookmark names, so a name filled in several sections
								// keeps only the last section index.
								activeBookmarks.put(bookmarkName, new Integer(index));
							}
						}
					}
					finally
					{
						embeddedDocument.close();
					}
				} catch (Exception ex) {
					// A failure on one file is recorded and the remaining files are still merged.
					processingExceptions.addCause(ex);
				}
			}

			// Remove the bookmarks and text containers of the processed components of the section.
			// The bookmarks and the content within is removed.
			for (String bookmarkName : activeBookmarks.keySet())
			{
				deleteBookmark(activeBookmarks.get(bookmarkName), bookmarkName, true);
			}

		} finally {
			_taskList.closeReport();
		}
	}

	@Override
	protected int nextIndex(int index)
	{
		return ++index;
	}
}
