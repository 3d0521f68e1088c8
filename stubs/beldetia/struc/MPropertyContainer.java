package beldetia.struc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the toolkit's MPropertyContainer: the properties of a molecule,
 * kept in insertion order (a replaced value keeps its place).
 */
public class MPropertyContainer {

    private final Map<String, MProp> _properties = new LinkedHashMap<>();

    void set(String key, MProp property) {
        if (property == null) {
            _properties.remove(key);
        } else {
            _properties.put(key, property);
        }
    }

    /**
     * Returns the number of properties.
     *
     * @return the property count
     */
    public int size() {
        return _properties.size();
    }

    /**
     * Returns the key at a position.
     *
     * @param index the position, 0-based, in insertion order
     * @return the key
     */
    public String getKey(int index) {
        return getKeys()[index];
    }

    /**
     * Returns a property.
     *
     * @param key the key
     * @return the property, or null if there is none with this key
     */
    public MProp get(String key) {
        return _properties.get(key);
    }

    /**
     * Returns the properties in insertion order.
     *
     * @return a new list of the properties
     */
    public List<MProp> getPropList() {
        return new ArrayList<>(_properties.values());
    }

    /**
     * Returns the keys in the order of {@link #getPropList()}.
     *
     * @return a new array of the keys
     */
    public String[] getKeys() {
        return _properties.keySet().toArray(new String[0]);
    }

    /**
     * Returns the value of a property.
     *
     * @param key the key
     * @return the value, or null if there is no property with this key
     */
    public Object getObject(String key) {
        MProp property = _properties.get(key);
        return property == null ? null : property.getPropValue();
    }

    /**
     * Removes every property.
     */
    public void clear() {
        _properties.clear();
    }
}
