package beldetia.marvin.io.formats.vectgraphics;

import beldetia.formats.Format;
import beldetia.marvin.io.image.ImageExporter;

/**
 * Stand-in for the toolkit's EmfExporter: an {@link ImageExporter} whose images are
 * Windows enhanced metafiles ("emf:" settings strings).
 */
@Format(name = "emf", separator = ",")
public class EmfExporter extends ImageExporter {

    /**
     * Takes the options from a builder.
     *
     * @param builder the builder
     */
    protected EmfExporter(Builder builder) {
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
     * Builder of {@link EmfExporter}.
     */
    public static class Builder extends ImageExporter.Builder<Builder> {

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public EmfExporter build() {
            return new EmfExporter(this);
        }
    }
}
