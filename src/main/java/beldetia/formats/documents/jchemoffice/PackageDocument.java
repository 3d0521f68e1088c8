/*
 * Loads the XML of one package part, reached through a slide relationship id, into a DOM and
 * serializes it back. The constructor resolves and parses the part, so the other methods always
 * work on a parsed document. Callers find, create, append and remove elements of one tag name.
 * save writes the part and tries to reparse it: when that fails it returns the same XML as a zip
 * entry, otherwise null.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class PackageDocument {

    private Document _document = null;
    private PackagePart _part = null;
    private final String _nodeTag;


    /**
     * Throws when the id is null or empty or matches no part, since findSlidePartById returns null
     * in both cases.
     */
    PackageDocument(XSLFSlide slide, String id, String nodeTag)
            throws Exception {

        _part = findSlidePartById(slide, id);

        if (_part == null)
            throw new Exception("Package part cannot be found for the shape tag id.");

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities from the package content
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        documentBuilderFactory.setExpandEntityReferences(false);
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        _document = documentBuilder.parse(_part.getInputStream());

        if (_document == null)
            throw new Exception("Unable to parse the document.");

        _nodeTag = nodeTag;
    }


    /**
     * Returns the package part whose name string equals the path of the relationship's target, or
     * null when the id is null or empty or nothing matches. A null slide is an error only for a
     * non-empty id.
     */
    private PackagePart findSlidePartById(XSLFSlide slide, String id) throws Exception {

        if (StringUtil.isNullOrEmpty(id))
            return null;

        if ((slide == null))
            throw new Exception("Slide has not been specified!");

        PackageRelationship rel = slide.getPackagePart().getRelationship(id);
        ArrayList<PackagePart> parts = rel.getPackage().getParts();

        for (PackagePart part : parts)
            if (StringUtil.equals(part.getPartName().toString(), rel.getTargetURI().getPath()))
                return part;

        return null;
    }


    ZipFileEntry save() throws Exception {

        _part.clear(); // a part in memory appends what is written to it
        saveToStream(_part.getOutputStream());

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

        try {
            // The parse only checks that the written bytes read back as XML; its result is
            // discarded, and null tells the caller nothing more is needed.
            documentBuilder.parse(_part.getInputStream());
            return null;
        }
        catch (Exception ex) // the part cannot be read back, so it is written into the zip directly
        {
            // The entry is named from the part name and holds the DOM serialized again, encoded as
            // UTF-8.
            return new ZipFileEntry(_part.getPartName().getName(),
                                    byPassToZIPFile().toString().getBytes("UTF-8"));
        }
    }


    private StringBufferOutputStream byPassToZIPFile()
            throws TransformerFactoryConfigurationError, TransformerConfigurationException, TransformerException, IOException {

        StringBufferOutputStream os = new StringBufferOutputStream();

        try {
            saveToStream(os);
        }
        finally {
            // Closed in finally, so the buffer is closed even when the transform throws.
            os.close();
        }

        return os;
    }


    /**
     * A transformer made without a stylesheet copies the DOM to the stream unchanged.
     */
    private void saveToStream(OutputStream stream)
            throws TransformerFactoryConfigurationError, TransformerConfigurationException, TransformerException {

        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        final Transformer transformer = transformerFactory.newTransformer();

        final DOMSource source = new DOMSource(_document);
        final StreamResult streamResult = new StreamResult(stream);

        transformer.transform(source, streamResult);
    }


    NodeList findNodes() {

        // Matches elements with the tag at any depth, in document order, as a live list that
        // reflects later add and remove calls.
        return _document.getElementsByTagName(_nodeTag);
    }


    Element createNew() {

        return _document.createElement(_nodeTag);
    }


    void add(Node element) {

        _document.getDocumentElement().appendChild(element);
    }


    void remove(Node element) {

        // The node must be a direct child of the root element; DOM throws for any other node.
        _document.getDocumentElement().removeChild(element);
    }
}
