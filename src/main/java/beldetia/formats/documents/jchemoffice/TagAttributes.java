/*
 * A NamedNodeMap view that passes every call to the attribute map of the wrapped node, so reads
 * and changes act directly on that node's attributes. The map is fetched again on each call, so
 * the view reflects any later changes to the node. A node that is not an Element has a null
 * attribute map under DOM rules, so calls on the view would then fail.
 */
package beldetia.formats.documents.jchemoffice;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** 
 * Attributes of {@link Tag} object. 
 **/
class TagAttributes implements NamedNodeMap {

    private final Node _parent;

    /**
     * The parent is not checked here, so a null parent makes every map method throw
     * NullPointerException when called.
     */
    TagAttributes(Node parent) {
        _parent = parent;
    }

    Node getParent() {
        return _parent;
    }

    public Node getNamedItem(String name) {
        return _parent.getAttributes().getNamedItem(name);
    }

    public Node setNamedItem(Node arg) throws DOMException {
        return _parent.getAttributes().setNamedItem(arg);
    }

    public Node removeNamedItem(String name) throws DOMException {
        return _parent.getAttributes().removeNamedItem(name);
    }

    public Node item(int index) {
        return _parent.getAttributes().item(index);
    }

    public int getLength() {
        return _parent.getAttributes().getLength();
    }

    public Node getNamedItemNS(String namespaceURI, String localName) throws DOMException {
        return _parent.getAttributes().getNamedItemNS(namespaceURI, localName);
    }

    public Node setNamedItemNS(Node arg) throws DOMException {
        return _parent.getAttributes().setNamedItemNS(arg);
    }

    public Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException {
        return _parent.getAttributes().removeNamedItemNS(namespaceURI, localName);
    }
}
