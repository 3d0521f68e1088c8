package beldetia.marvin.io.formats.vectgraphics;

import beldetia.formats.Format;
import beldetia.marvin.io.image.ImageExporter;

/**
 * Stand-in for the toolkit's SvgExporter: an {@link ImageExporter} whose images are
 * SVG documents ("svg:" settings strings).
 */
@Format(name = "svg", separator = ",")
public class SvgExporter extends ImageExporter {

    /**
     * Takes the options from a builder.
     *
     * @param builder the builder
     */
    protected SvgExporter(Builder builder) {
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
     * Builder of {@link SvgExporter}.
     */
    public static class Builder extends ImageExporter.Builder<Builder> {

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public SvgExporter build() {
            return new SvgExporter(this);
        }
    }
}
