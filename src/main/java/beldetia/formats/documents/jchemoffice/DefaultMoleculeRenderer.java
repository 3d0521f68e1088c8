/*
 * Renders molecule data to bytes, either by exporting it to a named binary format or by writing it
 * through a given image exporter at a set width, height and DPI factor.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.formats.MolExporter;
import beldetia.marvin.io.image.ImageExporter;

import java.io.IOException;

/**
 *
Default molecule data renderer.

 */
class DefaultMoleculeRenderer implements IMoleculeRenderer {

    @Override
    public byte[] Render(IMoleculeData molecule, String format) throws IOException {
            return MolExporter.exportToBinFormat(molecule.getMolecule(), format);
    }

    @Override
    public byte[] Render(IMoleculeData molecule, ImageExporter imageWriter, int width, int height, double dpiFactor) throws Exception {
        ImageWriterExtension imageWriterExtension = new ImageWriterExtension(imageWriter, width, height, dpiFactor);
        try {
            return imageWriterExtension.write(molecule);
        } finally {
            // This runs even when write throws, so the extension is closed on every path.
            imageWriterExtension.close();
        }
    }
}
