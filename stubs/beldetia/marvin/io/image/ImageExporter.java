package beldetia.marvin.io.image;

import beldetia.formats.CloseableWriter;
import beldetia.formats.Format;
import beldetia.formats.GeneralExportOptions;
import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the toolkit's ImageExporter: image options (size or scale,
 * margin) of one image type, named by the {@link Format} annotation of the
 * concrete class. Its writers render through {@link MolExporter#exportToBinFormat}
 * with the settings string given by {@link #toString()}.
 */
public abstract class ImageExporter extends GeneralExportOptions {

    // Named without the usual underscore: callers set these fields by
    // reflection. They are read each time a molecule is written.
    private int width;
    private int height;
    private double scale;

    /**
     * Takes the options from a builder.
     *
     * @param builder the builder
     */
    protected ImageExporter(Builder<?> builder) {
        super(builder);
        width = builder._width;
        height = builder._height;
        scale = builder._scale;
    }

    /**
     * Returns the image width.
     *
     * @return the width in pixels; 0 if not set
     */
    public int getWidth() {
        return width;
    }

    /**
     * Returns the image height.
     *
     * @return the height in pixels; 0 if not set
     */
    public int getHeight() {
        return height;
    }

    /**
     * Returns the scale (zoom factor of the default bond length).
     *
     * @return the scale; 0 if not set
     */
    public double getScale() {
        return scale;
    }

    /**
     * Creates a writer that renders molecules into a stream with the current
     * options of this exporter.
     *
     * @param stream the target stream, closed by the writer's close()
     * @return the writer
     */
    public CloseableWriter<Molecule> createWriter(final OutputStream stream) {
        return new CloseableWriter<Molecule>() {
            @Override
            public void write(Molecule molecule) throws IOException {
                stream.write(MolExporter.exportToBinFormat(molecule, ImageExporter.this.toString()));
            }

            @Override
            public void close() throws IOException {
                stream.close();
            }
        };
    }

    /**
     * Returns the settings string, e.g. "png:w200,h150,marginSize7.0".
     *
     * @return the image type, ':' and the options that are set
     */
    @Override
    public String toString() {
        Format format = getClass().getAnnotation(Format.class);
        List<String> options = new ArrayList<>();
        if (width > 0) {
            options.add("w" + width);
        }
        if (height > 0) {
            options.add("h" + height);
        }
        if (scale > 0) {
            options.add("scale" + scale);
        }
        if (getMarginSize() > 0) {
            options.add("marginSize" + getMarginSize());
        }
        String name = format == null ? "emf" : format.name();
        String separator = format == null ? "," : format.separator();
        return name + ":" + String.join(separator, options);
    }

    /**
     * Builder of image exporters.
     *
     * @param <T> the concrete builder type
     */
    public abstract static class Builder<T extends Builder<T>> extends GeneralExportOptions.Builder<T> {

        private int _width;
        private int _height;
        private double _scale;

        /**
         * Sets the image width.
         *
         * @param width the width in pixels
         * @return this builder
         */
        public T width(int width) {
            _width = width;
            return self();
        }

        /**
         * Sets the image height.
         *
         * @param height the height in pixels
         * @return this builder
         */
        public T height(int height) {
            _height = height;
            return self();
        }

        /**
         * Sets the scale (zoom factor of the default bond length, about 26
         * pixels at 1.0); used when no width and height are set.
         *
         * @param scale the scale
         * @return this builder
         */
        public T scale(double scale) {
            _scale = scale;
            return self();
        }

        /**
         * Creates the exporter.
         *
         * @return the new exporter
         */
        @Override
        public abstract ImageExporter build();
    }
}
