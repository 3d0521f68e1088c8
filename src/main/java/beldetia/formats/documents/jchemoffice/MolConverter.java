package beldetia.formats.documents.jchemoffice;

import beldetia.formats.MolFormatException;
import beldetia.util.ArgumentException;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.freehep.graphicsio.emf.EMFInputStream;

/**
 * A helper class which is containing the actual molecule objects. It
 * is the heart of molecule handling, so it requests the image generation if
 * necessary by using the MarvinBeans (export the package, active it) or other
 * image generation methods
 */

final class MolConverter {

    /**
     * The default marvin standard image margin magnitude.
     */
    public static double MARVIN_DEFAULT_MARGIN = 7.0;
    /**
     * The current image byte array
     */
    private byte[] _image;
    /**
     * The exact image bounds
     */
    private Rectangle _bounds;
    /**
     * The parsed image format
     */
    private ImageFormatSerializer.ImageFormat _imageFormat;
    /**
     * The current molecule 
     */
    private IMoleculeData _moleculeData;
    /**
     * The specific image settings to generate the image
     */
    private ISettings _imageSettings;

    /**
     * Gets the current image (byte array)
     * 
     * @return the image bytes
     */
    public byte[] getImageData() {
        return _image;
    }

    /**
     * Gets the exact image bounds (measured on EMF as it is) 
     * 
     * @return the image bounds
     */
    public Rectangle getImageBounds() {
        return _bounds;
    }

    /** 
     * Gets the imageformat is asked from settings
     * 
     * @return The actual image format 
     */
    public ImageFormatSerializer.ImageFormat getImageFormat() {
        return _imageFormat;
    }

    /**
     * Gets the current molecule data
     * 
     * @return The molecule data
     */
    public IMoleculeData getMoleculeData() {
        return _moleculeData;
    }

    /**
     * Gets the settings used to generate the image
     * 
     * @return The settings instance
     */
    public ISettings getSettings() {
        return _imageSettings;
    }

    /**
     * A width or height of 0 means the default cell size from the settings is used.
     */
    MolConverter(IMoleculeData moleculeData, ISettings settings) {
        this(moleculeData, settings, 0, 0);
    }

    /**
     * The order matters: the format is parsed first, then the image is rendered, and readImageSize
     * decodes _image, so it must come last.
     */
    MolConverter(IMoleculeData moleculeData, ISettings settings, int width, int height) {
        _imageSettings = settings;
        _moleculeData = moleculeData;
        if (width == 0) {
            width = settings.getDefaultStructureCellWidth();
        }
        if (height == 0) {
            height = settings.getDefaultStructureCellHeight();
        }
        convertToImageFormat();
        convertMolToImage(width, height);
        readImageSize();
    }

    /*
     *  Parses the specific image format from the settings string
     */
    private void convertToImageFormat() {
        // The format string is the formatting string itself in FormattingString mode; otherwise it
        // is the image writer's toString().
        String imageFormatString = 
                _imageSettings.getImageGenerationMethod() == ImageGenerationType.FormattingString ? 
                        _imageSettings.getImageSettings() : _imageSettings.getImageWriter().toString();
        _imageFormat = new ImageFormatSerializer(imageFormatString).getImageType();
    }

    /*
     * Gets the image size (EMF or Bitmap) due to differences in their size models
     */
    private void readImageSize() {
        // If neither decoder succeeds, the bounds stay 0x0, since all IOExceptions and
        // RuntimeExceptions are swallowed.
        Rectangle result = new Rectangle(0, 0);
        ByteArrayInputStream stream = new ByteArrayInputStream(_image);
        try {
            BufferedImage img = ImageIO.read(stream);
            // ImageIO.read returns null when no registered reader recognises the bytes, and such
            // data is then read as EMF.
            if (img == null) //MarvinBuilder generated an EMF
            {
                // A ByteArrayInputStream resets to position 0 when no mark was set, so the EMF
                // reader sees the whole image.
                stream.reset(); // the bitmap probe has read from the stream
                EMFInputStream is = new EMFInputStream(stream);
                if (is != null) {
                    result = is.readHeader().getBounds();
                    is.close();
                }
            } else //MarvinBuilder generated a bitmap BufferredImage type
            {
                result = new Rectangle(img.getWidth(), img.getHeight());
            }
        } catch (IOException | RuntimeException ex) {
        } finally {
            try {
                stream.close();
            } catch (Throwable e) {
            }
        }
        // Divides the rendered size by the DPI factor to get back to unscaled units, with the
        // result truncated. For example, 301 px with a factor of 1.5 gives 200. Math.abs turns a
        // negative extent into a positive size.
        result.width = (int) (Math.abs(result.width) / _imageSettings.getDPIFactor());
        result.height = (int) (Math.abs(result.height) / _imageSettings.getDPIFactor());
        _bounds = result;
    }

    /*
     * Converts the molecule, which was set to this object to an image, to the specific settings
     */
    private void convertMolToImage(int width, int height) {
        byte[] molImage = null;
        try {
            if (_imageSettings.getImageGenerationMethod() == ImageGenerationType.FormattingString) {
                molImage = exportBinFormat(_moleculeData, _imageSettings, width, height);
            } else {
                molImage = exportImage(_moleculeData, _imageSettings, width, height);
            }
        } catch (Exception ex) {
            molImage = generateErrorImage(width, height);
        }
        _image = molImage;
    }

    /*
     * Creates image by ImageRenderingSettings
     */
    private static byte[] exportBinFormat(IMoleculeData moleculeData, ISettings settings, int width, int height) throws ArgumentException, IOException, MolFormatException {
        // The width, height or scale taken from the settings string is multiplied by the DPI
        // factor before rendering. A width or height of 0 there is taken from the cell size
        // instead. For example, a 200x150 cell, a height of 80 in the settings and a factor of 2
        // give 400x160. A scale of 0.5 becomes 1.0.
        String imageFormat = settings.getImageSettings();
        ImageRenderingSettings irSettings = ImageRenderingSettings.fromSettingsSet(imageFormat, settings.getValidateImageSettings());
        //DPI factor has to be used here!
        if (irSettings.getScale() == 0) {
            if (irSettings.getWidth() == 0 && irSettings.getHeight() == 0) {
                imageFormat = ImageRenderingSettings.fromSettingsSet((int) (width * settings.getDPIFactor()), (int) (height * settings.getDPIFactor()), imageFormat, settings.getValidateImageSettings());
            } else if (irSettings.getWidth() == 0) {
                imageFormat = ImageRenderingSettings.fromSettingsSet((int) (width * settings.getDPIFactor()), (int) (irSettings.getHeight() * settings.getDPIFactor()), imageFormat, settings.getValidateImageSettings());
            } else if (irSettings.getHeight() == 0) {
                imageFormat = ImageRenderingSettings.fromSettingsSet((int) (irSettings.getWidth() * settings.getDPIFactor()), (int) (height * settings.getDPIFactor()), imageFormat, settings.getValidateImageSettings());
            } else {
                imageFormat = ImageRenderingSettings.fromSettingsSet((int) (irSettings.getWidth() * settings.getDPIFactor()), (int) (irSettings.getHeight() * settings.getDPIFactor()), imageFormat, settings.getValidateImageSettings());
            }
            //Scale is defined by user. We have to multiply with the calculated DPI factor then
        } else {
            imageFormat = ImageRenderingSettings.fromSettingsSet(irSettings.getScale() * settings.getDPIFactor(), imageFormat, settings.getValidateImageSettings());
        }
        return MoleculeRenderContainer.getRenderer().Render(moleculeData, imageFormat);
    }

    /*
     * Creates image by ImageExporter
     */
    private static byte[] exportImage(IMoleculeData moleculeData, ISettings settings, int width, int height) throws Exception {
        // Passes the unscaled size together with the DPI factor, so the renderer applies the
        // factor itself.
        return MoleculeRenderContainer.getRenderer().Render(moleculeData,settings.getImageWriter(),width,height,settings.getDPIFactor());
    }

    /**
     * Returns an error ABGR image (byte array) by the given width and height.
     * The message should indicate the problem of rendering the molecule
     * 
     * 
     * @param width image width
     * @param height image height
     * @return the byte array of the error image
     */
    public static byte[] generateErrorImage(int width, int height) {
        String errorMessage = "Invalid molecule!";
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics graphics = bufferedImage.getGraphics();
        // An alpha of 1 makes the background almost fully transparent black.
        graphics.setColor(new Color(0, 0, 0, 1));
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(Color.RED);
        graphics.setFont(new Font("Arial", Font.PLAIN, 10));
        graphics.drawString(errorMessage, 10, 10);
        try {
            ByteArrayOutputStream pngStream = new ByteArrayOutputStream();
            ImageIO.write(bufferedImage, "png", pngStream);
            return pngStream.toByteArray();
        } catch (Exception excption) {
            bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
            return ((DataBufferByte) bufferedImage.getRaster().getDataBuffer()).getData();
        }
    }
}
