/*
 * Temporarily multiplies an ImageExporter's size or scale by a DPI factor, renders a molecule to
 * bytes, then puts the earlier values back. The constructor picks a mode. If the exporter's scale
 * is 0, it adjusts width and height, using the passed width or height when the exporter's own
 * value is 0. Otherwise it multiplies only the scale. The fields are changed by reflection because
 * the class writes them directly. Call close() after write() so the shared exporter gets its saved
 * values back.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.formats.CloseableWriter;
import beldetia.marvin.io.image.ImageExporter;
import beldetia.struc.Molecule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Wrapper to handle the direct dimension and indirect (via scale) parameters.
 * The indirect way means also that there are some DPI dependence of the autcalculation
 * Also handle the asking the original image exporter about its exporter
 * With dpi dependent stuff and reset the dimensions and scale in the close function
 */

class ImageWriterExtension {

    /**
     * -1 marks a value that was not saved, so close() skips it; the constructor saves either width
     * and height or scale, never both.
     */
    private int _widthSet = -1;
    private int _heightSet = -1;
    private double _scaleSet = -1;
    private final ImageExporter _imageWriter;

    ImageWriterExtension(ImageExporter imageWriter, int width, int height, double dpiFactor) throws
            NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
        _imageWriter = imageWriter;
        // Example with dpiFactor 1.5: exporter width 0 and passed width 300 gives 450; exporter
        // width 200 gives 300.
        if (imageWriter.getScale() == 0) {
            _widthSet = imageWriter.getWidth();
            _heightSet = imageWriter.getHeight();
            if (imageWriter.getWidth() == 0) {
                setWidth((int) (width * dpiFactor));
            } else {
                setWidth((int) (imageWriter.getWidth() * dpiFactor));
            }
            if (imageWriter.getHeight() == 0) {
                setHeight((int) (height * dpiFactor));
            } else {
                setHeight((int) (imageWriter.getHeight() * dpiFactor));
            }
        } else {
            _scaleSet = imageWriter.getScale();
            setScale(imageWriter.getScale() * dpiFactor);
        }
    }

    private void setHeight(int height) throws NoSuchFieldException, IllegalAccessException {
        // Throws NoSuchFieldException if ImageExporter declares no field of this name.
        Field field = ImageExporter.class.getDeclaredField("height");
        field.setAccessible(true);
        field.setInt(_imageWriter, height);
    }

    private void setWidth(int width) throws NoSuchFieldException, IllegalAccessException {
        Field field = ImageExporter.class.getDeclaredField("width");
        field.setAccessible(true);
        field.setInt(_imageWriter, width);
    }

    private void setScale(double scale) throws NoSuchFieldException, IllegalAccessException {
        Field field = ImageExporter.class.getDeclaredField("scale");
        field.setAccessible(true);
        field.setDouble(_imageWriter, scale);
    }

    public byte[] write(IMoleculeData moleculeData) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The exporter already holds the DPI-adjusted values here; the bytes are taken before the
        // writer is closed in finally.
        CloseableWriter<Molecule> writer = _imageWriter.createWriter(stream);
        try {
            writer.write(moleculeData.getMolecule());
            stream.flush();
            return stream.toByteArray();
        } finally {
            writer.close();
        }
    }

    public void close() throws NoSuchFieldException, IllegalAccessException {
        // A saved width or height of 0 is restored as 0.
        if (_widthSet != -1) {
            setWidth(_widthSet);
        }
        if (_heightSet != -1) {
            setHeight(_heightSet);
        }
        if (_scaleSet != -1) {
            setScale(_scaleSet);
        }
    }
}
