/*
 * Reads, merges and deletes the name/value tag entries that a slide or shape keeps in a separate
 * tag list part of the presentation package. The part is found through the owner's tag id and is
 * loaded lazily by getDocument. When the owner has no id yet, mergeWith creates a brand-new part
 * and relationship numbered past the highest number found by getLastTagId. Otherwise it edits the
 * existing part in place and returns the saved entry. read builds the name-keyed map that the
 * update, delete and lookup paths all start from.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.util.ArgumentException;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.openxml4j.opc.TargetMode;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class TagAttributesHandler {
    
    private final IPowerPointTagOwner _tagOwner;
    
    TagAttributesHandler(IPowerPointTagOwner tagOwner) throws Exception {
 
        if(tagOwner == null) {
            throw new ArgumentException("Tag owner object (shape, slide) cannot be null.");
        }

        _tagOwner = tagOwner;
    }

    /**
     * Cached tag part; it stays null until the first getDocument call that finds a non-empty tag
     * id, and it is not reset after addAsNew assigns a new id.
     */
    private PackageDocument _document = null;
    /**
     * Returns null, and caches nothing, while the owner has no tag id, which is how callers tell a
     * missing tag part from an existing one.
     */
    private PackageDocument getDocument() throws Exception {
        
        if(_document == null) {
            
            String id = _tagOwner.getTagId();
            if(StringUtil.isNullOrEmpty(id))
                return null;
            
            _document = new PackageDocument(_tagOwner.getContext().getSlide(), id, "p:tag");
        }
        
        return _document;
    }
    
    /**
     * Returns an empty map when there is no tag part. When two entries share a name, only the
     * first one in document order is kept, so later duplicates can't be updated or deleted through
     * this map.
     */
    HashMap<String, TagAttributes> read() throws Exception {

        HashMap<String, TagAttributes> returnValue = new HashMap<>();
        
        if(getDocument() == null)
            return returnValue;
        
        NodeList nodes = _document.findNodes();
        for(int index = 0; index < nodes.getLength(); index++) {
            
            TagAttributes attributes = new TagAttributes(nodes.item(index));
            String key = attributes.getNamedItem("name").getNodeValue();
            if(!returnValue.containsKey(key)) {
                returnValue.put(key, attributes);
            }
        }

        return returnValue;
    }

    
    /**
     * Writes the whole tag list as a new part and links it from the slide. The same number is used
     * in the part name and the relationship id, so tag 4 becomes part tag4.xml with id rId4, and
     * that id is then stored on the owner.
     */
    private void addAsNew(Tags.CellTags tags) throws Exception {
        
        int tagId = getLastTagId() + 1;
        OPCPackage opc = _tagOwner.getContext().getSlide().getPackagePart().getPackage();
        ByteArrayOutputStream tagXmlContent = tags.ToXml();
        
        PackagePart pp = opc.createPart(PackagingURIHelper.createPartName(String.format("/ppt/tags/tag%s.xml", tagId)),
                "application/vnd.openxmlformats-officedocument.presentationml.tags+xml",
                tagXmlContent);
        
        String newTagId = String.format("rId%s", tagId);
        _tagOwner.getContext().getSlide().getPackagePart()
            .addRelationship(pp.getPartName(),
                    TargetMode.INTERNAL,
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/tags",
                    newTagId);
        _tagOwner.setTagId(newTagId);
    } 
    
    /**
     * Overwrites the value of names that already exist and appends a new tag element for the
     * others. Each new element is put into the map, so if the name appears again later in the
     * list, it updates that element instead of adding a second one.
     */
    private void updateBy(Tags.CellTags tags) throws Exception {

        HashMap<String, TagAttributes> existingTags = read();       
        for(Tag tag : tags) {      
            if(existingTags.containsKey(tag.getName())) {
                existingTags.get(tag.getName()).getNamedItem("val").setNodeValue(tag.getValue());
            }
            else {
                Element node = getDocument().createNew();
                node.setAttribute("name", tag.getName());           
                node.setAttribute("val",tag.getValue());
                getDocument().add(node);
                existingTags.put(tag.getName(), new TagAttributes(node));
            }
         }

    }
  
    /**
     * Returns null when a new part was created, because that part is written straight into the
     * package; otherwise returns the re-saved existing part.
     */
    ZipFileEntry mergeWith(Tags.CellTags tags) throws Exception {

        if(getDocument() == null) {
            
            addAsNew(tags);
            return null;
        }
        else {
            updateBy(tags);
            return getDocument().save();
        }
    }

    /**
     * Removes each element whose name is in the given list and saves the part even if nothing
     * matched; returns null when the owner has no tag part.
     */
    ZipFileEntry delete(Tags.CellTags tags) throws Exception {
        
        if(getDocument() == null)
            return null;

        HashMap<String, TagAttributes> existingTags = read();       
        for(Tag tag : tags) {      
            if(existingTags.containsKey(tag.getName())) {
                TagAttributes attributeToDelete = existingTags.remove(tag.getName());
                getDocument().remove(attributeToDelete.getParent());
            }
        }
        
       return getDocument().save();
    }
    
    /**
     * Scans every slide's relationships and returns the largest number seen, either from a target
     * path like tags/tag3.xml or from an id like rId7. For "/ppt/tags/tag3.xml" the prefix is at
     * 5, so the number is taken from index 13 up to the ".xml" index 14, giving 3. Every
     * relationship id is counted, including ones that are not tag relationships, so the result
     * also stays past every existing rId on the slides. If either parse fails, that relationship
     * counts as 1000.
     */
    private int getLastTagId() throws InvalidFormatException {
        
        final String EXTENSION = ".xml";
        final String PREFIX = "tags/tag";
        final String CHECK_STRING = "tag";
        final int LENGTH_OF_PREFIX = 8; //tags/tag

        int tagId = 0;
        for(XSLFSlide slide : _tagOwner.getContext().getDocument().getSlides()) {
            
            for(PackageRelationship rel : slide.getPackagePart().getRelationships()) {
                
                int id = 0;
             
                String relationTarget = rel.getTargetURI().getPath();
                if(relationTarget.contains(CHECK_STRING)) {
                    
                    try {
                        int indexOfExtension = relationTarget.indexOf(EXTENSION);
                        int indexOfPrefix = relationTarget.indexOf(PREFIX);

                        id = Integer.parseInt(relationTarget.substring(indexOfPrefix + LENGTH_OF_PREFIX, indexOfExtension));
                    }
                    catch(Exception exception) {
                        id = 1000;
                    }
      
                    if(id > tagId) {
                        tagId = id;
                    }
                    
                }
                
                try {
                    // Skips the three-character "rId" prefix, so "rId12" yields 12.
                    id = Integer.parseInt(rel.getId().substring(3));
                }
                catch(Exception exception) {
                    id = 1000;
                }
                
                if(id > tagId) {
                    tagId = id;
                }
            }
        }
        
        return tagId;
    }    
    
}
