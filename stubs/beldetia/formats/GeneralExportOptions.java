package beldetia.formats;

/**
 * Stand-in for the toolkit's GeneralExportOptions: the options every exporter
 * has (the margin), set through a self-typed builder.
 */
public abstract class GeneralExportOptions {

    private final double _marginSize;

    /**
     * Takes the options from a builder.
     *
     * @param builder the builder
     */
    protected GeneralExportOptions(Builder<?> builder) {
        _marginSize = builder._marginSize;
    }

    /**
     * Returns the margin around the drawing.
     *
     * @return the margin in pixels; 0 if not set
     */
    public double getMarginSize() {
        return _marginSize;
    }

    /**
     * Builder of export options.
     *
     * @param <T> the concrete builder type
     */
    public abstract static class Builder<T extends Builder<T>> {

        private double _marginSize;

        /**
         * Sets the margin around the drawing.
         *
         * @param marginSize the margin in pixels
         * @return this builder
         */
        public T marginSize(double marginSize) {
            _marginSize = marginSize;
            return self();
        }

        /**
         * Returns this builder as its concrete type.
         *
         * @return this
         */
        protected abstract T self();

        /**
         * Creates the options.
         *
         * @return the new options
         */
        public abstract GeneralExportOptions build();
    }
}
