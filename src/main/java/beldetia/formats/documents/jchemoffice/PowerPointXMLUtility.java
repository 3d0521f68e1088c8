/*
 * Reads and rewrites the size and offset attributes of a shape's transform in PowerPoint slide
 * XML. Each accessor first resolves the enclosing node named by parentNodeName from the given
 * node, with the slide root as the search bound, and then looks up the "ext", "chExt", "off" or
 * "xfrm" child under it. When the enclosing node or the child is not found, setters change nothing
 * and getters return a 100x100 size or the origin point. Inherited helpers parse and write the
 * attribute values.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Dimension;
import java.awt.Point;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Powerpoint specific XML implementation for the XML handling.
 */
class PowerPointXMLUtility extends XmlUtility {

    /** Node name for the Slide (sld), the root of the PowerPoint slide schema; searches for a parent node stop there */
    public static final String PPT_MAIN_NODE = "sld";
    /** Node name for Shape (sp) in PowerPoint slide schema */
    public static final String SP_NODE = "sp";
    /** Node name for Group Shape (grpSp) in PowerPoint slide schema */
    public static final String GRP_SP_NODE = "grpSp";
    /** Node name for Group Shape Properties node in PowerPoint slide schema */
    public static final String GRP_SP_PR_NODE = "grpSpPr";
    /** Embedded object Relation Id reference */
    public static final String EMBED_ATTRIBUTE = "embed";

    /**
     * {@inheritDoc}.
     */
    @Override
    public void setNodeSize(Node structureNode, String parentNodeName, int width, int height) throws Exception {
        // A null result means no matching enclosing node lies below the slide root, so the size is
        // left unchanged.
        Node parentNode = findParentNodeWithName(structureNode, parentNodeName, PPT_MAIN_NODE);
        if (parentNode == null) {
            return;
        }
        Node extNode = XmlUtility.findChildNodeWithName(parentNode, "ext");
        if (extNode != null) {
            NamedNodeMap attributes = extNode.getAttributes();
            replaceSizeInSizeNode(attributes, width, height);
        }

        // chExt gets the same width and height as ext, so a group's child extent stays equal to
        // its outer extent. A shape with no chExt only has ext updated.
        Node chExtNode = XmlUtility.findChildNodeWithName(parentNode, "chExt");
        if (chExtNode != null) {
            NamedNodeMap attributes = chExtNode.getAttributes();
            replaceSizeInSizeNode(attributes, width, height);
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public Dimension getNodeSize(Node structureNode, String parentNodeName) throws Exception {
        Node parentNode = findParentNodeWithName(structureNode, parentNodeName, PPT_MAIN_NODE);
        if (parentNode == null) {
            // The fallback size is 100x100, the same value returned below when the enclosing node
            // has no ext child.
            return new Dimension(100, 100);
        }
        Node extNode = XmlUtility.findChildNodeWithName(parentNode, "ext");
        if (extNode != null) {
            return getSizefromSizeNode(extNode.getAttributes());
        }
        return new Dimension(100, 100);
    }

    /**
     * {@inheritDoc}.
     */
    public Node getXfrmNode(Node node, String startNodeName) {

        // This returns null when no enclosing node is found. Otherwise it returns the result of
        // the xfrm child lookup, which may also be null.
        Node startNode = findParentNodeWithName(node, startNodeName, PPT_MAIN_NODE);
        if (startNode == null) {
            return null;
        }
        return findChildNodeWithName(startNode, "xfrm");
    }

    /**
     * {@inheritDoc}.
     */
    public Point getNodePosition(Node structureNode, String parentNodeName) throws Exception {
        Node parentNode = findParentNodeWithName(structureNode, parentNodeName, PPT_MAIN_NODE);
        if (parentNode == null) {
            return new Point(0, 0);
        }
        // Only "off" is read here, and a missing offset reports the position as (0, 0).
        Node offNode = XmlUtility.findChildNodeWithName(parentNode, "off");
        if (offNode != null) {
            return getPositionFromOffsetNode(offNode.getAttributes());
        }
        return new Point(0, 0);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void setNodePosition(Node structureNode, String parentNodeName, int x, int y) throws Exception {

        Node parentNode = findParentNodeWithName(structureNode, parentNodeName, PPT_MAIN_NODE);
        if (parentNode == null) {
            return;
        }
        // Only the "off" child is rewritten here; unlike setNodeSize, which also writes chExt, any
        // child-offset node is left unchanged.
        Node offNode = XmlUtility.findChildNodeWithName(parentNode, "off");

        if (offNode != null) {
            replacePositionInOffsetNode(offNode.getAttributes(), x, y);
        }

    }

    @Override
    public Node getStructureNode(Node node, String parentNodeName) throws Exception {
        // This always throws for slides, so callers of the shared XmlUtility contract cannot use
        // it on this implementation.
        throw new UnsupportedOperationException();
    }
}
