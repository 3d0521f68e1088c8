package beldetia.struc;

/**
 * Stand-in for the toolkit's MProp: one property value of a molecule.
 */
public class MProp {

    private final Object _value;

    MProp(Object value) {
        _value = value;
    }

    /**
     * Returns the value of the property.
     *
     * @return the value, never null
     */
    public Object getPropValue() {
        return _value;
    }

    /**
     * Returns the value as text.
     *
     * @return the string form of the value
     */
    @Override
    public String toString() {
        return String.valueOf(_value);
    }
}
