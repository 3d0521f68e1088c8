/*
 * Navigates the DOM of a Word document's drawings to read and write a shape's size and offset.
 * Each lookup climbs from a given node to an ancestor with a requested name, passing the document
 * element name as the stop name, and then looks for the size or offset element below that
 * ancestor. When an element is missing, the setters do nothing, the getters return defaults, and
 * getStructureNode throws.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Dimension;
import java.awt.Point;
import java.io.IOException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class WordXMLUtility extends XmlUtility {

	/**
	 * Passed as the stop name to every upward search.
	 */
	public static final String WORD_MAIN_NODE = "document";

	public static final String DRAWING_NODE = "drawing";
	public static final String DOCPR_NODE = "docPr";
	public static final String DESCR_ATTRIBUTE = "descr";

	public static final String WGP_NODE = "wgp";

	public static final String PIC_NODE = "pic";
	public static final String CNVPR_NODE = "cNvPr";

	public static final String EMBED = "embed";

	public static final String WSP_NODE = "wsp";
	public static final String GRP_NODE = "grpSpPr";

	public static final String OBJECT_NODE = "object";
	public static final String OLE_OBJECT_NODE = "OLEObject";
	public static final String IMAGE_DATA_NODE = "imagedata";
	public static final String PICT_NODE = "pict";

	@Override
	public Node getXfrmNode(Node node, String startNodeName) {

		// Climbs to the named start element and returns its xfrm child, or null if either one is
		// missing.
		Node startNode = findParentNodeWithName(node, startNodeName,
				WORD_MAIN_NODE);

		if (startNode == null) {
			return null;
		}

		return findChildNodeWithName(startNode, "xfrm");
	}

	@Override
	public void setNodeSize(Node structureNode, String parentNodeName,
			int width, int height) throws Exception {
		Node parentNode = findParentNodeWithName(structureNode, parentNodeName,
				WORD_MAIN_NODE);
		if (parentNode == null) {
			return;
		}

		// Each of extent, chExt and ext that is present receives the same width and height.
		Node extentNode = findChildNodeWithName(parentNode, "extent");
		if (extentNode != null) {
			NamedNodeMap attributes = extentNode.getAttributes();
			replaceSizeInSizeNode(attributes, width, height);
		}
		Node chExtNode = findChildNodeWithName(parentNode, "chExt");
		if (chExtNode != null) {
			NamedNodeMap attributes = chExtNode.getAttributes();
			replaceSizeInSizeNode(attributes, width, height);
		}

		Node extNode = findChildNodeWithName(parentNode, "ext");
		if (extNode != null) {
			NamedNodeMap attributes = extNode.getAttributes();
			replaceSizeInSizeNode(attributes, width, height);
		}
	}

	@Override
	public Dimension getNodeSize(Node structureNode, String parentNodeName)
			throws Exception {
		Node parentNode = findParentNodeWithName(structureNode, parentNodeName,
				WORD_MAIN_NODE);
		if (parentNode == null) {
			// Without the ancestor, a default of 100 by 100 is returned.
			return new Dimension(100, 100);
		}

		// ext is read before extent, so when both exist the size from ext wins.
		Node extNode = findChildNodeWithName(parentNode, "ext");
		if (extNode != null) {
			return getSizefromSizeNode(extNode.getAttributes());
		}

		Node extentNode = findChildNodeWithName(parentNode, "extent");
		if (extentNode != null) {
			return getSizefromSizeNode(extentNode.getAttributes());
		}
		return new Dimension(100, 100);
	}

	@Override
	public void setNodePosition(Node structureNode, String parentNodeName,
			int x, int y) throws Exception {
		Node parentNode = findParentNodeWithName(structureNode, parentNodeName,
				WORD_MAIN_NODE);
		if (parentNode == null) {
			return;
		}

		// Only the off element carries the position; without it nothing changes.
		Node offNode = findChildNodeWithName(parentNode, "off");
		if (offNode != null) {
			replacePositionInOffsetNode(offNode.getAttributes(), x, y);
		}

	}

	@Override
	public Point getNodePosition(Node structureNode, String parentNodeName)
			throws Exception {
		Node parentNode = findParentNodeWithName(structureNode, parentNodeName,
				WORD_MAIN_NODE);
		if (parentNode == null) {
			// A missing ancestor or a missing off element yields (0, 0).
			return new Point(0, 0);
		}

		Node offNode = findChildNodeWithName(parentNode, "off");
		if (offNode != null) {
			return getPositionFromOffsetNode(offNode.getAttributes());
		}

		return new Point(0, 0);
	}

	@Override
	public Node getStructureNode(Node node, String parentNodeName) throws Exception {
		// Goes up to the enclosing drawing, down to the child with the requested name, and then to
		// the xfrm under it; each missing step throws an IOException naming the element sought.
		Node parentRoot = findParentNodeWithName(node, DRAWING_NODE,
				WORD_MAIN_NODE);
		if (parentRoot == null)
			throw new IOException("Unable to find parent node: " + DRAWING_NODE);

		Node parent = findChildNodeWithName(parentRoot, parentNodeName);
		if (parent == null)
			throw new IOException("Unable to find parent node: " + parentNodeName);

		parent = getXfrmNode(parent, parentNodeName);
		if (parent == null)
			throw new IOException("Unable to find parent node: xfrm");
		return parent;
	}

}
