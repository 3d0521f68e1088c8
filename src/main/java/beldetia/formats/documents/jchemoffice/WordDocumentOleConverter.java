package beldetia.formats.documents.jchemoffice;

import beldetia.struc.Molecule;

import com.google.common.io.ByteStreams;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.exceptions.OpenXML4JException;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.w3c.dom.Node;

/**
 * Replaces OLE-embedded structures in body paragraphs with generated pictures and removes the
 * replaced embeddings from the package.
 */
class WordDocumentOleConverter extends DocumentOleConverterBase<XWPFDocument> {
    
    /**
     * Constructor
     * @param filePath The path of the file for conversion.
     * @param oleTypes Supported OLE types.
     * @throws IOException if an I/O error occurs.
     */
    protected WordDocumentOleConverter(String filePath, SupportedOLETypes oleTypes) throws IOException {
        super(filePath, oleTypes);
    }
    
    @Override
    protected ConverterDocumentResource<XWPFDocument> loadDocument() throws IOException {
        return new ConverterDocumentResource<XWPFDocument>(new XWPFDocument(getInputStream()), new WordXMLUtility(), new DocumentImages(DocumentType.Word)); 
    }

    @Override
    protected void findAndReplaceStructures() throws Exception {

        // Exceptions from an earlier run are cleared, so only this run's causes are reported.
        getExceptions().clear();
        
        // Failures are collected per paragraph, so embeddings of successful replacements are still
        // deleted. Collected exceptions are raised only after deletion.
        Set<String> relationsForDelete = findAndReplaceOleObjects();

        // Relation parts are read after replacement, so they include pictures just added. Only ids
        // in the deletion set are removed.
        List<POIXMLDocumentPart.RelationPart> relationParts = getRelationParts();

        deleteEmbeddings(relationsForDelete, relationParts);

        getExceptions().throwThemWhenNeed();
    }

    private void deleteEmbeddings(Set<String> relationsForDelete, List<POIXMLDocumentPart.RelationPart> relationParts) throws IOException, InvalidFormatException {
        
        // For each matching relation, the part's own relationships are cleared first. Then the
        // link from the document is removed, and then the part itself is removed.
        for (String delete : relationsForDelete) {
            for (POIXMLDocumentPart.RelationPart relationPart : relationParts) {
                POIXMLDocumentPart rel = relationPart.getDocumentPart();
                String relId = relationPart.getRelationship().getId();

                if (relId.equals(delete)) {
                    // Delete the relationships first
                    rel.getPackagePart().clearRelationships();

                    // Delete the relationship from the package
                    getDocument().getObject().getPackagePart().removeRelationship(relId);

                    // delete the actual package part and its data
                    getDocument().getObject().getPackage().removePartRecursive(rel.getPackagePart().getPartName());
                }
            }
        }
    }

    private Set<String> findAndReplaceOleObjects() throws Exception {
        
        Set<String> relationsForDelete = new HashSet<String>();
        
        // find the oleObject tag in the body's running text, read the embedding's name from there
        for (XWPFParagraph paragraph : getDocument().getObject().getParagraphs()) {
            // Each paragraph has its own try, so one failing object does not stop the others.
            try {
                Node paragraphNode = paragraph.getCTP().getDomNode();

                // An object element is preferred, and a pict element is the fallback.
                Node objectNode = getDocument().getXMLUtility().findChildNodeWithName(paragraphNode, "object");
                if (objectNode  == null) {
                    objectNode = getDocument().getXMLUtility().findChildNodeWithName(paragraphNode, "pict");
                }

                if (objectNode == null) {
                    continue;
                }
                
                Node runNode = getDocument().getXMLUtility().findParentNodeWithName(objectNode, "r", "document");
                
                Node oleObjectNode = getDocument().getXMLUtility().findChildNodeWithName(objectNode, "OLEObject");
                if (oleObjectNode == null) {
                    continue;
                }
                // Relation ids are gathered per object and merged into the deletion set only after
                // the replacement succeeds. A failed or skipped object keeps its embeddings.
                Set<String> objectRelations = new HashSet<String>();
                
                // Go through the attributes of the OLEObject looking for the id attribute,
                // remember it for cleaning the relationships at the end
                // remember the embedding pointed by id so we can use it for conversion
                InputStream oleStream = processOleObjectNode(objectRelations, oleObjectNode);

                Node imageDataNode = getDocument().getXMLUtility().findChildNodeWithName(objectNode, "imagedata");

                // Go through the attributes of the imagedata looking for the id attribute,
                // remember it for cleaning the relationships at the end
                processImageNode(objectRelations, imageDataNode);
                
                // Without a readable OLE stream, the paragraph and its relations stay unchanged.
                if (oleStream == null) {
                    continue;
                }
                
                byte[] oleData;
                // The embedded part's stream is closed once its bytes are read.
                try (oleStream) {
                    oleData = ByteStreams.toByteArray(oleStream);
                }
                Molecule convertedMolecule = getConverter().convert(oleData);
                // The picture is added before the object is removed, so a conversion failure
                // leaves the original object in place.
                replaceStructureFromOleContent(paragraph, convertedMolecule);
                
                // remove the whole object tag along with the image
                runNode.removeChild(objectNode);
                // Ids are marked for deletion only once the object node has been removed.
                relationsForDelete.addAll(objectRelations);
            } catch (Throwable ex) {
                getExceptions().addCause(ex);
            }
        }
        
        return relationsForDelete;
    }

    /**
     * Only the first id attribute of imagedata is recorded. A missing imagedata node adds nothing.
     */
    private void processImageNode(Set<String> relationsForDelete, Node imageDataNode) {
        if (imageDataNode == null) {
            return;
        }
        for (int i = 0; i < imageDataNode.getAttributes().getLength(); i++) {
            if (!imageDataNode.getAttributes().item(i).getLocalName().equals("id")) {
                continue;
            }
            relationsForDelete.add(imageDataNode.getAttributes().item(i).getNodeValue());
            break;                        
        }
    }
    
    /**
     * Only the first id attribute is used. The result is null when there is no id, no matching
     * relation, or no embedded part with that name. The caller closes the returned stream.
     */
    private InputStream processOleObjectNode(Set<String> relationsForDelete, Node oleObjectNode) throws IOException, OpenXML4JException {
        InputStream oleStream = null;
        for (int i = 0; i < oleObjectNode.getAttributes().getLength(); i++) {
            if (!oleObjectNode.getAttributes().item(i).getLocalName().equals("id")) {
                continue;
            }
            
            String oleObjectId = oleObjectNode.getAttributes().item(i).getNodeValue();
            relationsForDelete.add(oleObjectId);
            
            // find the name of the embedded ole object
            String embeddingName = "";
            
            for (POIXMLDocumentPart.RelationPart relationPart : getRelationParts()) {
                POIXMLDocumentPart rel = relationPart.getDocumentPart();
                String relId = relationPart.getRelationship().getId();

                if (relId.equals(oleObjectId)) {
                    embeddingName = rel.getPackagePart().getPartName().getName();
                    break;
                }
            }
            
            // Use the embedding's name to stream the content of the embedded OLE object
            for (PackagePart embed : getDocument().getObject().getAllEmbeddedParts()) {
                if (!embed.getPartName().getName().equals(embeddingName)) {
                    continue;
                }
                
                oleStream = embed.getInputStream();
                break;
            }
            // The search stops after the first id even if no stream was found.
            break;
        }
        return oleStream;
    }

    private void replaceStructureFromOleContent(XWPFParagraph paragraph, Molecule molecule) throws IOException, Exception, InvalidFormatException {
        MolConverter converter = new MolConverter(new MoleculeData(molecule), getReportSettings());

        InputStream is = new ByteArrayInputStream(converter.getImageData());
        String code = CodeGenerator.generateCode(converter.getMoleculeData(), getReportSettings());
        Rectangle imageRect = converter.getImageBounds();
        
        // The picture goes into the first run. An empty paragraph gets one created for it.
        if (paragraph.getRuns().size() == 0) {
            paragraph.createRun();
        }
        
        // Bounds in points are converted to EMU, so 50 points becomes 635,000.
        paragraph.getRuns().get(0).addPicture(is, ImageGenerationObjectStore.getWordImageTypeFor(converter.getImageFormat()), code,
                (int)(imageRect.getWidth() * Units.EMU_PER_POINT), (int)(imageRect.getHeight() * Units.EMU_PER_POINT));
    }
    
    private List<POIXMLDocumentPart.RelationPart> getRelationParts() throws IOException {
        return getDocument().getObject().getRelationParts();
    }
    
    /**
     * Adds the image bytes as picture data and returns the relationship id the document assigns to
     * them.
     */
    protected String generateDocumentPictureAndReturnId(MolConverter converter) throws Exception {
        return getDocument().getObject().addPictureData(converter.getImageData(), ImageGenerationObjectStore.getWordImageTypeFor(converter.getImageFormat()));
    }
    
}
