package beldetia.marvin.io.image.exporter;

import beldetia.formats.Format;
import beldetia.marvin.io.image.ImageExporter;

/**
 * Stand-in for the toolkit's JpegExporter: an {@link ImageExporter} whose images are
 * JPEG files ("jpeg:" settings strings).
 */
@Format(name = "jpeg", separator = ",")
public class JpegExporter extends ImageExporter {

    /**
     * Takes the options from a builder.
     *
     * @param builder the builder
     */
    protected JpegExporter(Builder builder) {
        super(builder);
    }

    /**
     * Returns a new builder.
     *
     * @return the builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder of {@link JpegExporter}.
     */
    public static class Builder extends ImageExporter.Builder<Builder> {

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public JpegExporter build() {
            return new JpegExporter(this);
        }
    }
}
