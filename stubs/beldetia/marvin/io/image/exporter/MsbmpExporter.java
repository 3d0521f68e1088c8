package beldetia.marvin.io.image.exporter;

import beldetia.formats.Format;
import beldetia.marvin.io.image.ImageExporter;

/**
 * Stand-in for the toolkit's MsbmpExporter: an {@link ImageExporter} whose images are
 * Windows BMP files ("msbmp:" settings strings).
 */
@Format(name = "msbmp", separator = ",")
public class MsbmpExporter extends ImageExporter {

    /**
     * Takes the options from a builder.
     *
     * @param builder the builder
     */
    protected MsbmpExporter(Builder builder) {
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
     * Builder of {@link MsbmpExporter}.
     */
    public static class Builder extends ImageExporter.Builder<Builder> {

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public MsbmpExporter build() {
            return new MsbmpExporter(this);
        }
    }
}
