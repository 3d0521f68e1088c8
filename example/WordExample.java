import beldetia.formats.MolImporter;
import beldetia.formats.documents.jchemoffice.DocumentHandlerFactory;
import beldetia.formats.documents.jchemoffice.DocumentType;
import beldetia.formats.documents.jchemoffice.IDocumentReader;
import beldetia.formats.documents.jchemoffice.IDocumentWriter;
import beldetia.formats.documents.jchemoffice.IMoleculeData;
import beldetia.formats.documents.jchemoffice.MoleculeData;
import beldetia.formats.documents.jchemoffice.MoleculeMap;
import beldetia.formats.documents.jchemoffice.ReportSettings;
import beldetia.struc.Molecule;
import beldetia.util.iterator.MoleculeIterator;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the molecules of an SDF file into a Word document (a table of three structures a page, with their
 * properties; each molecule's NAME is its id), then reads the structures back and prints their ids and formats.
 * Usage: WordExample molecules.sdf molecules.docx
 */
public class WordExample {

    public static void main(String[] args) throws Exception {
        List<IMoleculeData> molecules = new ArrayList<IMoleculeData>();
        try (FileInputStream sdf = new FileInputStream(args[0])) {
            MolImporter importer = new MolImporter(sdf);
            MoleculeIterator iterator = importer.getMoleculeIterator();
            while (iterator.hasNext()) {
                Molecule molecule = iterator.next();
                molecules.add(new MoleculeData(molecule, String.valueOf(molecule.properties().getObject("NAME"))));
            }
            importer.close();
        }

        IDocumentWriter writer = DocumentHandlerFactory.createDocumentWriter(DocumentType.Word, args[1]);
        writer.addStructures(molecules.toArray(new IMoleculeData[0]), new ReportSettings(), 3);
        writer.close();

        IDocumentReader reader = DocumentHandlerFactory.createDocumentReader(DocumentType.Word, args[1]);
        for (MoleculeMap map : reader.getAllStructures()) {
            System.out.println(map.getMoleculeData().getId() + ": " + map.getMoleculeData().getFormat());
        }
        reader.close();
    }
}
