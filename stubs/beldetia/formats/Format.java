package beldetia.formats;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the toolkit's Format annotation: names the output format of an
 * exporter class and the separator of its options. Read at run time by
 * {@code ImageExporter.toString()}.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Format {

    /**
     * The format name, e.g. "png".
     *
     * @return the name
     */
    String name();

    /**
     * The separator of the options in the settings string, e.g. ",".
     *
     * @return the separator
     */
    String separator();
}
