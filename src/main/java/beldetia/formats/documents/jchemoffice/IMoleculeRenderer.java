/*
 * Turns a molecule into image bytes, either from a parameter string or through an ImageExporter
 * with a target width, height and DPI factor.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.marvin.io.image.ImageExporter;

import com.beldetia.common.annotations.PublicAPI;

import java.io.IOException;

/** The IMoleculeRenderer interface is for rendering molecules.
 */
@PublicAPI
public interface IMoleculeRenderer
{
    byte[] Render(IMoleculeData moleculeData, String parameters) throws IOException;

    byte[]  Render(IMoleculeData structure, ImageExporter exporter,int width, int height, double dpiFactor) throws Exception;
}
