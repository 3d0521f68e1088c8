/*
 * Pulls the molecule structures stored in a Word (.docx) document opened with Apache POI.
 * getAllStructures first walks every table cell's paragraphs run by run, taking a picture's
 * description or the docPr descr attribute as the code. It then scans the body paragraphs for
 * docPr and cNvPr nodes found by the XML utility. Every code passes through
 * readMoleculeInfoFromBase64Code, which keeps codes CodeGenerator recognizes, drops ids already
 * recorded in _foundStructures and builds a MoleculeMap with a page location. isObjectJCO runs the
 * same path on a single paragraph or run and returns the first hit.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.drawingml.x2006.picture.CTPicture;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//Reads out the word documents
class WordDocumentReader extends DocumentReaderBase<XWPFDocument> implements IDocumentReader
{
	public WordDocumentReader(String filePath) throws Exception
	{
		super(filePath);
	}

	public WordDocumentReader(InputStream inputStream) throws Exception
	{
		super(inputStream);
	}

	@Override
	protected DocumentResource<XWPFDocument> loadDocument() throws IOException
	{
		// Builds a new XWPFDocument over the base class stream and pairs it with a WordXMLUtility,
		// which the DOM lookups below use.
		return new DocumentResource<XWPFDocument>(new XWPFDocument(getInputStream()), new WordXMLUtility());
	}

	// Store the found molecules here so we filter out the duplicates.
	private List<String> _foundStructures = new ArrayList<String>();

	// @return All the structures found in the document along with their locations.
	@Override
	public ArrayList<MoleculeMap> getAllStructures() throws Exception
	{
		// Both are reset so that ids recorded by an earlier call don't make this call skip
		// structures as duplicates.
		getExceptions().clear();
		_foundStructures.clear();
		ArrayList<MoleculeMap> moleculeInfos = new ArrayList<MoleculeMap>();

		// Read the tables first.
		for (XWPFTable table : getDocument().getObject().getTables())
		{
			for (XWPFTableRow row : table.getRows())
			{
				for (XWPFTableCell cell : row.getTableCells())
				{
					for (XWPFParagraph paragraph : cell.getParagraphs())
					{
						// The table's body position feeds the page number, and the trimmed cell
						// text is the fallback id for structures found in this cell.
						try
						{
							// In a table cell the pictures are stored in the runs.
							processRunsOfParagraph(moleculeInfos, getDocument().getObject().getPosOfTable(table), paragraph, cell.getText().trim());
						}
						catch (Throwable ex)
						{
							// A failure in one paragraph is recorded and the scan continues with
							// the next one.
							getExceptions().addCause(ex);
						}
					}
				}
			}
		}

		// Read the pictures outside of the tables.
		for (XWPFParagraph paragraph : getDocument().getObject().getParagraphs())
		{
			try
			{
				// The table pass runs first, so a structure whose id was already found in a table
				// is skipped here.
				NodeList nodes = getDocument().getXMLUtility().getStructureNodes(paragraph.getCTP().getDomNode());
				processStructureNodes(moleculeInfos, nodes, paragraph);
			}
			catch (Throwable ex)
			{
				getExceptions().addCause(ex);
			}
		}

		return moleculeInfos;
	}

	/**
	 * Each run yields at most one new MoleculeMap, and one created without an id gets the cell
	 * text as its id.
	 */
	private void processRunsOfParagraph(ArrayList<MoleculeMap> moleculeInfos, int originalTablePosition, XWPFParagraph paragraph, String cellText) throws Exception
	{
		// Get the pictures from the paragraph.
		for (XWPFRun run : paragraph.getRuns())
		{
			MoleculeMap newMap = processRun(moleculeInfos, originalTablePosition, run);
			addIdText(cellText, newMap);
		}
	}

	/**
	 * The run's first text segment becomes the candidate id; the code comes from a picture
	 * description, else from the docPr descr attribute below the run.
	 */
	private MoleculeMap processRun(ArrayList<MoleculeMap> moleculeInfos, int originalTablePosition, XWPFRun run) throws Exception
	{
		String code = null;
		String id = "";
		// With several pictures in one run, code is overwritten on each pass, so only the last
		// description is used.
		for (XWPFPicture pic : run.getEmbeddedPictures())
		{
			CTPicture ctPicture = pic.getCTPicture();
			code = ctPicture.getNvPicPr().getCNvPr().getDescr();
		}
		if (StringUtil.isNullOrEmpty(code))
		{
			code = getDocPrDescription(run);
		}
		id = run.getText(0);
		return readMoleculeInfoFromBase64Code(moleculeInfos, originalTablePosition, code, id);
	}

	// Sets the id information from the cell text if it is not set yet.
	private static void addIdText(String cellText, MoleculeMap map)
	{
		// A null map means the run produced no new structure, so there is nothing to label.
		if (map == null)
		{
			return;
		}
		// An id taken from the run's text wins; an empty cell leaves the id unchanged.
		if (StringUtil.isNullOrEmpty(map.getMoleculeData().getId()) && !StringUtil.isNullOrEmpty(cellText))
		{
			map.getMoleculeData().setId(cellText);
		}
	}

	/**
	 * Returns null for an empty code, an unrecognized code, a missing molecule format or an
	 * already recorded id; otherwise it records the id, appends the new map to moleculeInfos and
	 * returns it.
	 */
	private MoleculeMap readMoleculeInfoFromBase64Code(ArrayList<MoleculeMap> moleculeInfos, int originalTablePosition, String code, String id) throws Exception
	{
		if (StringUtil.isNullOrEmpty(code))
		{
			return null;
		}

		CodeGenerator codeGenerator = new CodeGenerator(code);

		if (!codeGenerator.isBeldeTiaCode())
		{
			return null;
		}

		// Get the molecule information.
		String moleculeFormat = codeGenerator.getMolFormat();
		// Duplicates are detected by the generator's id, not by the code string, so two pictures
		// with the same id give one entry.
		if (moleculeFormat != null && !_foundStructures.contains(codeGenerator.getId()))
		{
			_foundStructures.add(codeGenerator.getId());

			String moleculeString = codeGenerator.getMolString();
			IMoleculeData moleculeData = new MoleculeData(moleculeString, moleculeFormat);

			if (!StringUtil.isNullOrEmpty(id))
			{
				moleculeData.setId(id);
			}

			Location location = new Location();
			// The value from getPageCountOf for this body position is reduced by one before being
			// stored, e.g. a result of 3 is stored as page 2.
			location.setPageNumber(WordUtility.getPageCountOf(getDocument().getObject(), originalTablePosition) - 1);
			MoleculeMap molInfo = new MoleculeMap(moleculeData, location, codeGenerator.getRendeingSettings(), codeGenerator.getVersion());
			moleculeInfos.add(molInfo);
			return molInfo;
		}
		return null;
	}

	/**
	 * Returns the descr attribute of the first docPr element under the run, or null when the
	 * element or attribute is absent; attributes are matched by local name, ignoring any prefix.
	 */
	private String getDocPrDescription(XWPFRun run)
	{
		Node runNode = run.getCTR().getDomNode();
		Node docPrNode = getDocument().getXMLUtility().findChildNodeWithName(runNode, "docPr");
		if (docPrNode == null)
		{
			return null;
		}
		NamedNodeMap attributes = docPrNode.getAttributes();

		for (int l = 0; l < attributes.getLength(); l++)
		{
			Node descrAttribute = attributes.item(l);
			if (StringUtil.equals(descrAttribute.getLocalName(), "descr"))
			{
				return descrAttribute.getNodeValue();
			}
		}
		return null;
	}

	/**
	 * docPr nodes are read without an id; cNvPr nodes take their id from the text of the enclosing
	 * group.
	 */
	private void processStructureNodes(ArrayList<MoleculeMap> moleculeInfos, NodeList nodes, XWPFParagraph paragraph) throws Exception
	{
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			if (StringUtil.equals(node.getLocalName(), "docPr"))
			{
				processStucturesNoId(moleculeInfos, node, paragraph);
			}
			if (StringUtil.equals(node.getLocalName(), "cNvPr"))
			{
				processStructuresWithId(moleculeInfos, node, paragraph);
			}
		}
	}

	/**
	 * Only a non-empty descr is passed on, and the paragraph's body position sets the page number.
	 */
	private void processStucturesNoId(ArrayList<MoleculeMap> moleculeInfos, Node node, XWPFParagraph paragraph) throws Exception
	{
		String code = "";
		NamedNodeMap attributes = node.getAttributes();

		for (int l = 0; l < attributes.getLength(); l++)
		{
			Node descrAttribute = attributes.item(l);
			if (StringUtil.equals(descrAttribute.getLocalName(), "descr"))
			{
				code = descrAttribute.getNodeValue();
				break;
			}
		}
		if (!StringUtil.isNullOrEmpty(code))
		{
			readMoleculeInfoFromBase64Code(moleculeInfos, getDocument().getObject().getPosOfParagraph(paragraph), code, null);
		}
	}

	/**
	 * A missing descr stays null here and is rejected by readMoleculeInfoFromBase64Code.
	 */
	private void processStructuresWithId(ArrayList<MoleculeMap> moleculeInfos, Node node, XWPFParagraph paragraph) throws Exception
	{
		String code = null;
		NamedNodeMap attributes = node.getAttributes();
		for (int l = 0; l < attributes.getLength(); l++)
		{
			Node descrAttribute = attributes.item(l);
			if (StringUtil.equals(descrAttribute.getLocalName(), "descr"))
			{
				code = descrAttribute.getNodeValue();
				break;
			}
		}
		String id = getId(node);
		readMoleculeInfoFromBase64Code(moleculeInfos, getDocument().getObject().getPosOfParagraph(paragraph), code, id);
	}

	private String getId(Node cNvPrNode)
	{
		// Search up to the 'wgp' node with a 'document' stopper, then down from it to the 't' node to get the id.
		Node wgpNode = getDocument().getXMLUtility().findParentNodeWithName(cNvPrNode, "wgp", "document");
		// Without an enclosing wgp below the document node there is no text to take the id from,
		// so the id is empty.
		if (wgpNode == null)
		{
			return StringUtil.Empty;
		}

		Node tNode = getDocument().getXMLUtility().findChildNodeWithName(wgpNode, "t");
		if (tNode == null)
		{
			return StringUtil.Empty;
		}

		String id = "";
		// The id is the value of the t element's first child, its text node; a t with no children
		// gives an empty id.
		Node idNode = tNode.getFirstChild();
		if (idNode != null)
		{
			id = tNode.getFirstChild().getNodeValue();
		}
		return id;
	}

	@Override
	public boolean isDocumentJCO()
	{
		return DocumentUtility.isJCODocument(getDocument());
	}

	/**
	 * Only XWPFParagraph and XWPFRun are accepted; anything else throws ClassCastException.
	 * Position 0 is used for the page number, and no cell text fallback applies.
	 */
	@Override
	public MoleculeMap isObjectJCO(Object range)
	{
		if (!(range instanceof XWPFParagraph) && !(range instanceof XWPFRun))
		{
			throw new ClassCastException("The given object is not a valid docx shape!");
		}

		// Clearing the seen ids lets a structure already reported by getAllStructures be found
		// again.
		_foundStructures.clear();
		ArrayList<MoleculeMap> moleculeInfos = new ArrayList<MoleculeMap>();

		if (range instanceof XWPFParagraph)
		{
			XWPFParagraph paragraph = (XWPFParagraph)range;

			// Get the pictures from the paragraph
			try
			{
				// The run pass goes first, so its hit is the one returned when both passes find
				// the same id.
				processRunsOfParagraph(moleculeInfos, 0, paragraph, "");
			}
			catch (Exception e)
			{
			}

			try
			{
				// As it is not a table, but some other type we need the whole structure.
				NodeList nodes = getDocument().getXMLUtility().getStructureNodes(paragraph.getCTP().getDomNode());
				processStructureNodes(moleculeInfos, nodes, paragraph);
			}
			catch (Exception e)
			{
			}
		}

		if (range instanceof XWPFRun)
		{
			XWPFRun run = (XWPFRun)range;

			try
			{
				processRun(moleculeInfos, 0, run);
			}
			catch (Exception e)
			{
			}
		}

		if (moleculeInfos.size() > 0)
		{
			return moleculeInfos.get(0);
		}
		return MoleculeMap.Empty;
	}
}
