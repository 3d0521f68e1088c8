/*
 * Collects rendered molecule images for one Word or PowerPoint package and writes their bytes into
 * the zip. Each image is registered by its id and can also be addressed by a media file name or by
 * a relationship id. Relationship ids are resolved to media paths by reading the package's
 * document relationships. applyInZip then overwrites each addressed zip entry with the image data.
 * The zip must already exist at the given path when applyInZip runs.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class DocumentImages
{
    /**
     * Images keyed by zip entry path, such as word/media/image1.png; these are the entries
     * applyInZip overwrites.
     */
    private Hashtable<String, DocumentImage> _fileImage = new Hashtable<String, DocumentImage>();
    /**
     * Images keyed by the id given to add; getItem, hasItem and getCount read only this table.
     */
    private Hashtable<String, DocumentImage> _codeImage = new Hashtable<String, DocumentImage>();
    /**
     * Images keyed by relationship id, held until convertIdsToFile moves them into _fileImage.
     */
    private Hashtable<String, DocumentImage> _idImage = new Hashtable<String, DocumentImage>();
    
    /**
     * Zip folder prefix: word for DocumentType.Word, ppt for every other value.
     */
    private final String _type;
    
    //#region constructor
    public DocumentImages(DocumentType type) { _type = type == DocumentType.Word ? "word" : "ppt"; }
    //#endregion
    
    //#region nested class
    class DocumentImage
    {
        private final String _id;
        private final MolConverter _image;
        private final String _newCode;
        
        private DocumentImage(String id, MolConverter image)
                throws Exception {
            _id = id;
            _image = image;
            // The replacement code is computed once here from the converter's molecule data and
            // settings, so a failure surfaces when the image is added, not when it is written.
            _newCode = CodeGenerator.generateCode(_image.getMoleculeData(), _image.getSettings());
        }
        
        String getId() { return _id; }
        byte[] getData() { return _image.getImageData(); }
        int getWidth() { return _image.getImageBounds().width; }
        int getHeight() { return _image.getImageBounds().height; }
        String getNewCode() throws IOException { return _newCode; }
        /**
         * Both send methods register this image in the enclosing collection and return it, so a
         * call can be chained after add.
         */
        DocumentImage sendToFile(String fileName) throws Exception { return DocumentImages.this.addToFile(fileName, this); }
        DocumentImage sendToId(String relationshipId) throws Exception { return DocumentImages.this.addToId(relationshipId, this); }
    }
    //#endregion
    
    //#region item addition
    private DocumentImage add(DocumentImage documentImage)
    {
        // The first image added under an id is kept; a later add with the same id is dropped, but
        // its image is still returned to the caller.
        if (!_codeImage.containsKey(documentImage.getId()))
            _codeImage.put(documentImage.getId(), documentImage);

        return documentImage;
    }
    
    DocumentImage add(String id, MolConverter image)
            throws Exception {
        return add(new DocumentImage(id, image));
    }
    
    private DocumentImage addToFile(String fileName, DocumentImage image)
            throws Exception {
        // Example: for a Word document and fileName image1.png the key is word/media/image1.png;
        // as with add, the first image for a key wins.
        String key = _type + "/media/" + fileName;
        if (!_fileImage.containsKey(key))
            _fileImage.put(key, image);
        
        return image;
    }
    
    private DocumentImage addToId(String relationshipId, DocumentImage image)
            throws Exception {
        if (!_idImage.containsKey(relationshipId))
            _idImage.put(relationshipId, image);

        return image;
    }
    //#endregion
    
    //#region item count
    DocumentImage getItem(String id) { return _codeImage.get(id); }
    boolean hasItem(String id) { return _codeImage.containsKey(id); }
    int getCount() { return _codeImage.size(); }
    //#endregion
    
    //#region method - convertIdsToFile
    private void convertIdsToFile(String path) throws IOException, Exception
    {
        if (_idImage.size() == 0) return;
        
        ZipFile zipFile = new ZipFile(path);
        Enumeration<? extends ZipEntry> e = zipFile.entries();
        while (e.hasMoreElements()) {
            ZipEntry entryIn = e.nextElement();
            if (StringUtil.equals(entryIn.getName(), _type + "/_rels/document.xml.rels")) {
                InputStream is = zipFile.getInputStream(entryIn);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // relationship parts never carry a DOCTYPE; refuse external entities
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(is);
                NodeList nodes = doc.getElementsByTagName("Relationships");
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    NodeList childNodes = node.getChildNodes();
                    for (int j = 0; j < childNodes.getLength(); j++) {
                        Node innerNode = childNodes.item(j);
                        NamedNodeMap attributes = innerNode.getAttributes();
                        // Text and whitespace children have no attributes and are skipped; for
                        // each Relationship element the Id and Target attributes are read.
                        if(attributes != null){
                            String rId = null;
                            String fileName = null;
                            for(int l=0; l<attributes.getLength(); l++){
                                Node attribute = attributes.item(l);
                                if(StringUtil.equals(attribute.getNodeName(), "Id"))
                                    rId = attribute.getNodeValue();
                                if(StringUtil.equals(attribute.getNodeName(), "Target"))
                                    fileName = attribute.getNodeValue();
                            } 
                            // A matching pending image moves from _idImage to _fileImage under the
                            // type folder plus Target, e.g. Target media/image3.png becomes
                            // word/media/image3.png; unlike addToFile, this put replaces an
                            // existing entry.
                            if(_idImage.containsKey(rId))
                                _fileImage.put(_type + "/" + fileName, _idImage.remove(rId));
                        }
                    }
                }
            }
        }
        zipFile.close();
    }
    //#endregion
    
    //#region method - applyInZip
    void applyInZip(String path) throws IOException, Exception
    {
        // converting relationId depending images to file depending
        convertIdsToFile(path);
        
        // collect the image data to write into the document.
        Hashtable<String, Object> maps = new Hashtable<String, Object>();
        for (Map.Entry<String, DocumentImage> entry : _fileImage.entrySet())
            maps.put(entry.getKey(), entry.getValue().getData());
        
        // write the collected data into the document.
        ZipFileHandler.ReplaceZipContent(path, maps);
    }
    //#endregion    
}
