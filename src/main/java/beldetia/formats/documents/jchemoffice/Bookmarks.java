package beldetia.formats.documents.jchemoffice;

import java.io.IOException;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Finds the bookmarks of the main part of a Word document.
 * Bookmark names are compared case-sensitively.
 */
class Bookmarks {

    /** The WordprocessingML namespace. */
    static final String WORD_NAMESPACE = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";

    private final WriterDocumentResource<XWPFDocument> _document;

    /**
     * Initializes a new instance for the given document.
     *
     * @param document the Word document
     */
    Bookmarks(WriterDocumentResource<XWPFDocument> document) {
        _document = document;
    }

    /**
     * Finds a bookmark anywhere in the body of the document (also in tables).
     *
     * @param name the name of the bookmark
     * @return the first bookmark with the name, or null if there is none
     * @throws IOException if the document is not available
     */
    Bookmark findBookmark(String name) throws IOException {
        Element start = findStart(_document.getObject().getDocument().getBody().getDomNode(), name);
        return start == null ? null : new Bookmark(start, _document);
    }

    /**
     * Finds a bookmark that starts in (or right before) a paragraph of the
     * body itself, not in a table: where new paragraphs and tables can be
     * inserted at {@link Bookmark#getCTParagraph()}.
     *
     * @param name the name of the bookmark
     * @return the bookmark, or null if there is no such bookmark
     * @throws IOException if the document is not available
     */
    Bookmark findCTBookmark(String name) throws IOException {
        Bookmark bookmark = findBookmark(name);
        return bookmark == null || bookmark.getCTParagraph() == null ? null : bookmark;
    }

    /**
     * Tells whether the node is a WordprocessingML element with the given local name.
     *
     * @param node the node
     * @param localName the local name
     * @return true if the node is such an element
     */
    static boolean isWordElement(Node node, String localName) {
        return node != null && node.getNodeType() == Node.ELEMENT_NODE
                && WORD_NAMESPACE.equals(node.getNamespaceURI())
                && localName.equals(node.getLocalName());
    }

    private static Element findStart(Node node, String name) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (isWordElement(child, "bookmarkStart")
                    && StringUtil.equals(((Element) child).getAttributeNS(WORD_NAMESPACE, "name"), name)) {
                return (Element) child;
            }
            Element found = findStart(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
