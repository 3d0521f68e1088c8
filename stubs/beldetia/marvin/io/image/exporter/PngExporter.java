package beldetia.marvin.io.image.exporter;

import beldetia.formats.Format;
import beldetia.marvin.io.image.ImageExporter;

/**
 * Stand-in for the toolkit's PngExporter: an {@link ImageExporter} whose images are
 * PNG files ("png:" settings strings).
 */
@Format(name = "png", separator = ",")
public class PngExporter extends ImageExporter {

    /**
     * Takes the options from a builder.
     *
     * @param builder the builder
     */
    protected PngExporter(Builder builder) {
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
     * Builder of {@link PngExporter}.
     */
    public static class Builder extends ImageExporter.Builder<Builder> {

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public PngExporter build() {
            return new PngExporter(this);
        }
    }
}
