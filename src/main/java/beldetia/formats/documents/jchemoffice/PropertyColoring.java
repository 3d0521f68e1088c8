package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Property coloring settings.
 */
@PublicAPI
public class PropertyColoring {

    /**
     * getRules hands out this same list, so rules are added to it directly by callers.
     */
    private ArrayList<ConditionRule> _rules = new ArrayList<ConditionRule>();
    private String _propertyName = "";
    /**
     * The RGB value gives an opaque color, because the single-int Color constructor sets alpha to
     * 255.
     */
    private Color _propertyColor = new Color(0x4F81BD);
    private Color _valueColor = Color.GREEN;

    /**
     * Get the property for which the rules belong to.
     *
     * @return The property name.
     */
    public String getProperty() {
        return _propertyName;
    }

    /**
     * Set property name for the rules to apply onto.
     *
     * @param property Property name.
     */
    public void setProperty(String property) {
        _propertyName = property;
    }

    /**
     * Get property cell color.
     *
     * @return Property cell color.
     */
    public Color getPropertyColor() {
        return _propertyColor;
    }

    /**
     * Set property cell color.
     *
     * @param color Property cell color.
     */
    public void setPropertyColor(Color color) {
        _propertyColor = color;
    }

    /**
     * Get Value cell color.
     *
     * @return The Value cell color.
     */
    public Color getValueColor() {
        return _valueColor;
    }

    /**
     * Set value cell color.
     *
     * @param color Value cell color.
     */
    public void setValueColor(Color color) {
        _valueColor = color;
    }

    /**
     * Get all conditions returned.
     *
     * @return All conditions.
     */
    public ArrayList<ConditionRule> getRules() {
        return _rules;
    }

    /**
     * Validate value on all rules.
     *
     * @param value value to check.
     * @return True if the property is valid by all rules.
     */
    boolean validateWith(String value) {
        // A coloring with no rules never matches, instead of matching every value.
        if (_rules.size() == 0) {
            return false;
        }

        boolean returnValue = true;
        // All rules must pass, so this is a logical AND. The loop stops at the first rule that
        // fails.
        for (ConditionRule rule : _rules) {
            if (!rule.check(value)) {
                returnValue = false;
                break;
            }
        }
        return returnValue;
    }
}
