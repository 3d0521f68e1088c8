package beldetia.marvin.io;

import beldetia.struc.MProp;
import beldetia.struc.MPropertyContainer;

/**
 * Stand-in for the toolkit's MPropHandler: turns property values into text.
 */
public final class MPropHandler {

    private MPropHandler() {
    }

    /**
     * Returns a property value as text.
     *
     * @param properties the property container
     * @param key the key
     * @return the value's string form, or null if there is no such property
     */
    public static String convertToString(MPropertyContainer properties, String key) {
        MProp property = properties.get(key);
        return property == null ? null : property.toString();
    }
}
