package beldetia.marvin.io.image.exporter;

import beldetia.formats.Format;
import beldetia.marvin.io.image.ImageExporter;

/**
 * Stand-in for the toolkit's TiffExporter: an {@link ImageExporter} whose images are
 * TIFF files ("tiff:" settings strings).
 */
@Format(name = "tiff", separator = ",")
public class TiffExporter extends ImageExporter {

    /**
     * Takes the options from a builder.
     *
     * @param builder the builder
     */
    protected TiffExporter(Builder builder) {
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
     * Builder of {@link TiffExporter}.
     */
    public static class Builder extends ImageExporter.Builder<Builder> {

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public TiffExporter build() {
            return new TiffExporter(this);
        }
    }
}
