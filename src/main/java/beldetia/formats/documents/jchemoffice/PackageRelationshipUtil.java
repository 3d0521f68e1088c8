/*
 * Registers an internal relationship of a given type from a parent part to another part, both in
 * the package and in the parent's relation list, so the new part can be reached by the
 * relationship id.
 */
package beldetia.formats.documents.jchemoffice;

import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackagePartName;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.opc.TargetMode;

final class PackageRelationshipUtil {

    static final String ALT_CHUNK = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/aFChunk";

    private PackageRelationshipUtil() {
    }


    static PackageRelationship create(POIXMLDocumentPart parent, PackagePart part, PackagePartName partName, String relationType) {

        // The relationship id is assigned here and is reused below as the key of the relation.
        PackageRelationship packageRelationship = parent.getPackagePart().addRelationship(partName, TargetMode.INTERNAL, relationType);

        POIXMLDocumentPart documentPart = new POIXMLDocumentPart(parent, part);

        parent.addRelation(packageRelationship.getId(), null, documentPart);

        return packageRelationship;
    }
}
