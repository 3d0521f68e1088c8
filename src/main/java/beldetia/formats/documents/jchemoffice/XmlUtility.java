package beldetia.formats.documents.jchemoffice;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Common XML handling of the Office documents: node search and the size and
 * position of the drawing objects. Sizes and positions are given in points;
 * the documents store them in EMU (12700 EMU a point).
 */
abstract class XmlUtility {

    /** English Metric Units in a point. */
    private static final int EMU_PER_POINT = 12700;

    /** Local name of the drawing object's non-visual properties in WordprocessingML. */
    private static final String DOCPR_NODE = "docPr";

    /** Local name of the drawing object's non-visual properties in DrawingML. */
    private static final String CNVPR_NODE = "cNvPr";

    /**
     * Finds the first descendant (depth-first, in document order) of the node
     * with the given local name.
     *
     * @param node the node to search under
     * @param localName the local name of the wanted node
     * @return the first such descendant, or null if there is none
     */
    static Node findChildNodeWithName(Node node, String localName) {
        // A null node gives null, so the result of a failed search can be passed on without a
        // check.
        if (node == null) {
            return null;
        }
        // Each child is tested before its subtree, so a match is returned before any of its own
        // descendants. The start node itself is never tested.
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (StringUtil.equals(child.getLocalName(), localName)) {
                return child;
            }
            // The search is depth first. A match deep inside an earlier sibling wins over a later
            // sibling that has the wanted name.
            Node found = findChildNodeWithName(child, localName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Finds the node itself or its nearest ancestor with the given local
     * name, searching up to the node named as stop.
     *
     * @param node the node to start from
     * @param name the local name of the wanted node
     * @param stop the local name of the node where the search stops
     * @return the node found, or null if the stop node or the root is reached first
     */
    static Node findParentNodeWithName(Node node, String name, String stop) {
        // The start node itself is tested first. The name is tested before the stop name, so a
        // node that matches both is returned rather than ending the search.
        for (Node current = node; current != null; current = current.getParentNode()) {
            if (StringUtil.equals(current.getLocalName(), name)) {
                return current;
            }
            if (StringUtil.equals(current.getLocalName(), stop)) {
                return null;
            }
        }
        return null;
    }

    /**
     * Gets the non-visual property nodes (docPr and cNvPr) under the node,
     * in document order. These carry the description (code) of the pictures.
     *
     * @param node the node to search under
     * @return the docPr and cNvPr descendants of the node
     */
    NodeList getStructureNodes(Node node) {
        List<Node> nodes = new ArrayList<Node>();
        collectStructureNodes(node, nodes);
        // The list is filled once, at this call. Nodes added to the document afterwards do not
        // show up in it.
        return new ListNodeList(nodes);
    }

    /**
     * Adds the matching descendants in document order. It keeps searching inside a matching node,
     * so a docPr or cNvPr nested in another comes after its parent.
     */
    private static void collectStructureNodes(Node node, List<Node> nodes) {
        if (node == null) {
            return;
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (StringUtil.equals(child.getLocalName(), DOCPR_NODE)
                    || StringUtil.equals(child.getLocalName(), CNVPR_NODE)) {
                nodes.add(child);
            }
            collectStructureNodes(child, nodes);
        }
    }

    /**
     * Converts the value to int.
     *
     * @param value the value
     * @return the value as int
     * @throws ArithmeticException if the value does not fit in an int
     */
    static int toIntExact(long value) {
        return Math.toIntExact(value);
    }

    /**
     * Converts the value to int, rounding it to the nearest integer.
     *
     * @param value the value
     * @return the rounded value as int
     * @throws ArithmeticException if the value is not a number or does not fit in an int
     */
    static int toIntExact(double value) {
        // NaN fails every comparison, so it needs its own test. Infinities fail the range test.
        // Without these tests the cast below would give a wrong value instead of an exception.
        if (Double.isNaN(value) || value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new ArithmeticException("The value " + value + " does not fit in an integer.");
        }
        // Math.round rounds halves up: 2.5 gives 3, -2.5 gives -2.
        return (int) Math.round(value);
    }

    /**
     * Reads the size from the cx and cy attributes of a size node (ext, extent, chExt).
     *
     * @param attributes the attributes of the size node
     * @return the size in points (0 for a missing attribute)
     */
    protected static Dimension getSizefromSizeNode(NamedNodeMap attributes) {
        return new Dimension(readPoints(attributes, "cx"), readPoints(attributes, "cy"));
    }

    /**
     * Replaces the cx and cy attributes of a size node (ext, extent, chExt).
     * Missing attributes are not added.
     *
     * @param attributes the attributes of the size node
     * @param width the new width in points
     * @param height the new height in points
     */
    protected static void replaceSizeInSizeNode(NamedNodeMap attributes, int width, int height) {
        writePoints(attributes, "cx", width);
        writePoints(attributes, "cy", height);
    }

    /**
     * Reads the position from the x and y attributes of a position node (off).
     *
     * @param attributes the attributes of the position node
     * @return the position in points (0 for a missing attribute)
     */
    protected static Point getPositionFromOffsetNode(NamedNodeMap attributes) {
        return new Point(readPoints(attributes, "x"), readPoints(attributes, "y"));
    }

    /**
     * Replaces the x and y attributes of a position node (off).
     * Missing attributes are not added.
     *
     * @param attributes the attributes of the position node
     * @param x the new horizontal position in points
     * @param y the new vertical position in points
     */
    protected static void replacePositionInOffsetNode(NamedNodeMap attributes, int x, int y) {
        writePoints(attributes, "x", x);
        writePoints(attributes, "y", y);
    }

    private static int readPoints(NamedNodeMap attributes, String name) {
        // A null attribute map is read like a missing attribute, giving 0.
        Node attribute = attributes == null ? null : attributes.getNamedItem(name);
        if (attribute == null) {
            return 0;
        }
        // The division is done in double so that the result is rounded, not truncated. For
        // example, 914400 EMU gives 72 points, and 19050 EMU gives 1.5, which rounds to 2. A value
        // that is not a whole number throws NumberFormatException; surrounding white space is
        // allowed.
        return toIntExact(Long.parseLong(attribute.getNodeValue().trim()) / (double) EMU_PER_POINT);
    }

    private static void writePoints(NamedNodeMap attributes, String name, int points) {
        Node attribute = attributes == null ? null : attributes.getNamedItem(name);
        // A missing attribute is left out rather than added.
        if (attribute != null) {
            // Widening to long before multiplying prevents overflow: 200000 points times 12700
            // exceeds Integer.MAX_VALUE. For example, 72 points is written as "914400". A read
            // followed by a write need not restore the stored value: 19050 reads as 2 and is
            // written back as 25400.
            attribute.setNodeValue(String.valueOf((long) points * EMU_PER_POINT));
        }
    }

    /**
     * Gets the xfrm node of the named ancestor-or-self of the node.
     *
     * @param node the node to start from
     * @param startNodeName the local name of the ancestor to search the xfrm node in
     * @return the xfrm node, or null if not found
     */
    public abstract Node getXfrmNode(Node node, String startNodeName);

    /**
     * Sets the size of the drawing object holding the node.
     *
     * @param structureNode a node of the drawing object
     * @param parentNodeName the local name of the ancestor holding the size nodes
     * @param width the new width in points
     * @param height the new height in points
     * @throws Exception if the size cannot be set
     */
    public abstract void setNodeSize(Node structureNode, String parentNodeName, int width, int height) throws Exception;

    /**
     * Gets the size of the drawing object holding the node.
     *
     * @param structureNode a node of the drawing object
     * @param parentNodeName the local name of the ancestor holding the size nodes
     * @return the size in points
     * @throws Exception if the size cannot be read
     */
    public abstract Dimension getNodeSize(Node structureNode, String parentNodeName) throws Exception;

    /**
     * Sets the position of the drawing object holding the node.
     *
     * @param structureNode a node of the drawing object
     * @param parentNodeName the local name of the ancestor holding the position node
     * @param x the new horizontal position in points
     * @param y the new vertical position in points
     * @throws Exception if the position cannot be set
     */
    public abstract void setNodePosition(Node structureNode, String parentNodeName, int x, int y) throws Exception;

    /**
     * Gets the position of the drawing object holding the node.
     *
     * @param structureNode a node of the drawing object
     * @param parentNodeName the local name of the ancestor holding the position node
     * @return the position in points
     * @throws Exception if the position cannot be read
     */
    public abstract Point getNodePosition(Node structureNode, String parentNodeName) throws Exception;

    /**
     * Gets the xfrm node of the named part of the drawing object holding the node.
     *
     * @param node a node of the drawing object
     * @param parentNodeName the local name of the part of the drawing object
     * @return the xfrm node of the part
     * @throws Exception if the part or its xfrm node cannot be found
     */
    public abstract Node getStructureNode(Node node, String parentNodeName) throws Exception;

    /**
     * A node list over a list of nodes.
     */
    private static class ListNodeList implements NodeList {

        /**
         * Holds the caller's list as given, without a copy. Changes to that list show through this
         * node list.
         */
        private final List<Node> _nodes;

        ListNodeList(List<Node> nodes) {
            _nodes = nodes;
        }

        @Override
        public Node item(int index) {
            // An index out of range gives null, as NodeList requires, instead of throwing.
            return index >= 0 && index < _nodes.size() ? _nodes.get(index) : null;
        }

        @Override
        public int getLength() {
            return _nodes.size();
        }
    }
}
