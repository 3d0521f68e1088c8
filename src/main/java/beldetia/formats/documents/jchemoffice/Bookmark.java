package beldetia.formats.documents.jchemoffice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A bookmark of a Word document: the content between its start and end
 * markers (w:bookmarkStart and w:bookmarkEnd of the same id), which may be
 * in different paragraphs.
 */
class Bookmark {

    private final Element _start;
    private final WriterDocumentResource<XWPFDocument> _document;

    /**
     * Initializes a new instance.
     *
     * @param start the w:bookmarkStart element
     * @param document the document of the bookmark
     */
    Bookmark(Element start, WriterDocumentResource<XWPFDocument> document) {
        _start = start;
        _document = document;
    }

    /**
     * Gets the runs between the start and the end of the bookmark (runs nested
     * in the content of another run are not listed separately).
     *
     * @return the runs in document order
     */
    List<WordRange> getRanges() {
        List<WordRange> ranges = new ArrayList<WordRange>();
        for (Node node : getContent()) {
            collectRuns(node, ranges);
        }
        return ranges;
    }

    /**
     * Deletes the start and end markers, keeping the content.
     */
    void delete() {
        Node end = getEnd();
        remove(_start);
        if (end != null) {
            remove(end);
        }
    }

    /**
     * Deletes the markers and the content between them. The w:altChunk
     * elements (documents embedded at the bookmark) are kept.
     */
    void deleteContent() {
        for (Node node : getContent()) {
            if (!Bookmarks.isWordElement(node, "altChunk")) {
                remove(node);
            }
        }
        delete();
    }

    /**
     * Deletes all the children of the body outside the ones holding the
     * bookmark, except the section properties (w:sectPr).
     */
    void deleteExceptContent() {
        Node body = XmlUtility.findParentNodeWithName(_start, "body", "document");
        if (body == null) {
            return;
        }
        Node end = getEnd();
        Node first = getBodyChild(body, _start);
        Node last = end == null ? first : getBodyChild(body, end);

        boolean inside = false;
        Node child = body.getFirstChild();
        while (child != null) {
            Node next = child.getNextSibling();
            if (child == first) {
                inside = true;
            }
            if (!inside && !Bookmarks.isWordElement(child, "sectPr")) {
                body.removeChild(child);
            }
            if (child == last) {
                inside = false;
            }
            child = next;
        }
    }

    /**
     * Renames the bookmark.
     *
     * @param name the new name
     */
    void rename(String name) {
        _start.setAttributeNS(Bookmarks.WORD_NAMESPACE, "w:name", name);
    }

    /**
     * Gets the paragraph of the body holding the start of the bookmark (for a
     * start between paragraphs, the paragraph following it).
     *
     * @return the paragraph, or null if the start is not in a paragraph of the body
     * @throws IOException if the document is not available
     */
    XWPFParagraph getCTParagraph() throws IOException {
        Node paragraphNode = XmlUtility.findParentNodeWithName(_start, "p", "body");
        for (Node node = _start; paragraphNode == null && node != null; node = node.getNextSibling()) {
            if (Bookmarks.isWordElement(node, "p")) {
                paragraphNode = node;
            }
        }
        for (XWPFParagraph paragraph : _document.getObject().getParagraphs()) {
            if (paragraph.getCTP().getDomNode() == paragraphNode) {
                return paragraph;
            }
        }
        return null;
    }

    /*
     * Finds the end marker of the same id following the start.
     */
    private Node getEnd() {
        String id = _start.getAttributeNS(Bookmarks.WORD_NAMESPACE, "id");
        for (Node node = nextInDocument(_start); node != null; node = nextInDocument(node)) {
            if (Bookmarks.isWordElement(node, "bookmarkEnd")
                    && StringUtil.equals(((Element) node).getAttributeNS(Bookmarks.WORD_NAMESPACE, "id"), id)) {
                return node;
            }
        }
        return null;
    }

    /*
     * Gets the largest nodes lying wholly between the start and the end
     * markers, in document order.
     */
    private List<Node> getContent() {
        List<Node> content = new ArrayList<Node>();
        Node end = getEnd();
        if (end == null) {
            return content;
        }
        Set<Node> endAncestors = new HashSet<Node>();
        for (Node node = end.getParentNode(); node != null; node = node.getParentNode()) {
            endAncestors.add(node);
        }

        Node node = _start;
        while (true) {
            while (node.getNextSibling() == null) {
                node = node.getParentNode();
                if (node == null) {
                    return content;
                }
            }
            node = node.getNextSibling();
            while (endAncestors.contains(node)) {
                node = node.getFirstChild();
            }
            if (node == end) {
                return content;
            }
            content.add(node);
        }
    }

    private void collectRuns(Node node, List<WordRange> ranges) {
        if (Bookmarks.isWordElement(node, "r")) {
            ranges.add(new WordRange(node, _document));
            return;
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            collectRuns(child, ranges);
        }
    }

    private static Node getBodyChild(Node body, Node node) {
        while (node != null && node.getParentNode() != body) {
            node = node.getParentNode();
        }
        return node;
    }

    private static Node nextInDocument(Node node) {
        if (node.getFirstChild() != null) {
            return node.getFirstChild();
        }
        while (node != null && node.getNextSibling() == null) {
            node = node.getParentNode();
        }
        return node == null ? null : node.getNextSibling();
    }

    private static void remove(Node node) {
        if (node.getParentNode() != null) {
            node.getParentNode().removeChild(node);
        }
    }
}
