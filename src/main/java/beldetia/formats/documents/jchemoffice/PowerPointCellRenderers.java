/*
 * Turns a table cell holding molecule data into a picture on a slide. The picture's bytes come
 * from a MolConverter sized by the cell format. Its alt-text description gets a generated code,
 * and cell tags are merged onto the shape, so the picture can later be found and redrawn.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Rectangle;
import java.io.IOException;

import org.apache.poi.xslf.usermodel.XSLFPictureData;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPicture;

class PowerPointCellRenderers {

    interface IPowerPointCellRenderer {
        IPowerPointCellComponents Render(IPowerPointRenderingContext renderingContext,
                                         ITableCell cell) throws IOException;
    }

    static class PowerPointStructureRenderer {

        static MolConverter cellToImage(ITableCell cell) {

            // Cast without a check: a cell whose value is not IMoleculeData throws
            // ClassCastException here.
            IMoleculeData moleculeData = (IMoleculeData) cell.getData().getValue();
            ICellFormat format = cell.getFormat();
            return new MolConverter(moleculeData,
                                    cell.getParent().getSettings(),
                                    format.getWidth(),
                                    format.getHeight());
        }

        static XSLFPictureShape RenderShape(IPowerPointRenderingContext renderingContext,
                                            ITableCell cell,
                                            MolConverter molToImage) throws IOException {

            XSLFPictureData data = renderingContext.getDocument()
                                                   .addPicture(molToImage.getImageData(),
                                                               ImageGenerationObjectStore.getPPTImageTypeFor(molToImage.getImageFormat()));

            XSLFPictureShape picMol = renderingContext.createPicture(data);
            // The picture is anchored at the origin with the rendered image's size truncated to
            // whole units; callers are left to position it.
            picMol.setAnchor(new Rectangle(0, 0, (int) molToImage.getImageBounds().getWidth(), (int) molToImage.getImageBounds().getHeight()));

            ((CTPicture) picMol.getXmlObject()).getNvPicPr()
                                               .getCNvPr()
                                               .setDescr(CodeGenerator.generateCode(molToImage.getMoleculeData(),
                                                                                    cell.getParent().getSettings()));

            try {
                new PowerPointShape(renderingContext, picMol).getTags().mergeWith(new Tags.CellTags(cell));
            }
            catch (Exception ex) {
                // Any tagging failure is rethrown as IOException, the only checked exception this
                // method declares.
                throw new IOException("Unable to add row/col index tag to the picture in the stream", ex);
            }

            return picMol;
        }
    }
}
