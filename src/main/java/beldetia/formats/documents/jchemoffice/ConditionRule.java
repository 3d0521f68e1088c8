package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

/**
 * Class to use as a condition in certain methods
 */
@PublicAPI
public class ConditionRule {

    /**
     * Equal is the operator a rule starts with when built by the no-argument constructor.
     */
    ConditionalRuleOperators _operator = ConditionalRuleOperators.Equal;

    /**
     * At most one of _threshold and _value is non-null, because each setter clears the other.
     */
    Double _threshold;
    String _value;

    /**
     * public Ctor
     */
    public ConditionRule() {
    }

    /**
     * public Ctor
     * @param operator any defined operation
     * @param threshold an operand used in the operation
     */
    public ConditionRule(ConditionalRuleOperators operator, double threshold) {
        setOperator(operator);
        setThreshold(threshold);
    }

    /**
     * public Ctor
     * @param operator any defined operation
     * @param value an operand used in the operation
     */
    public ConditionRule(ConditionalRuleOperators operator, String value) {
        setOperator(operator);
        setValue(value);
    }

    /**
     * Gets the operation which is registered at this condition rule
     *
     * @return currently registered operation
     */
    public ConditionalRuleOperators getOperator() {
        return _operator;
    }

    /**
     * Set the operation this condition rule will use for comparison.
     *
     * @param operator
     */
    public void setOperator(ConditionalRuleOperators operator) {
        this._operator = operator;
    }

    /**
     * Gets the oprand this rule uses in comparison if the condition is a numerical operator, otherwise this value is not used (and returns with 0).
     *
     * @return oprand value or 0.0
     */
    public double getThreashold() {
        if (_threshold == null) {
            return 0;
        }
        return _threshold.doubleValue();
    }

    /**
     * Set the oprand this rule uses in comparison if the condition is a nurmerical operator.
     *
     * @param threshold value to set
     */
    public void setThreshold(double threshold) {
        // Setting a number discards any string operand, making this a numeric rule.
        this._threshold = new Double(threshold);
        this._value = null;
    }

    /**
     * Gets the oprand this rule uses in comparison if the condition is a string operator, otherwise this value is not used (and returns with empty string, and the value will converted to double if it is possible, in that case nurmerical otherise string comparison will be used).
     *
     * @return oprand value or empty string.
     */
    public String getValue() {
        if (_value == null) {
            return "";
        }
        return _value;
    }

    /**
     * Set the oprand this rule uses in comparison if the condition is a string operator. Open room to convert the value into a nurmerical comparison if the string represents a number.
     *
     * @param value
     */
    public void setValue(String value) {
        // A numeric string turns the rule numeric: "2.5" is stored as threshold 2.5, and
        // getValue() then returns "".
        Double converted = getDouble(value);
        if (converted != null) {
            setThreshold(converted.doubleValue());
        } else {
            this._value = value;
            this._threshold = null;
        }
    }

    /**
     * Compare the parameter value with oprand using operator.
     *
     * @param value value to compare with
     * @return true if (value operator oprand)
     */
    boolean check(String value) throws IllegalArgumentException {
        if (value == null) {
            // A null input matches only a rule with no operand. Otherwise it never matches.
            return (_value == null) && (_threshold == null);
        } else if (_threshold != null) {
            // In a numeric rule, input that does not parse as a number never matches.
            Double input = getDouble(value);
            if (input == null) {
                return false;
            }
            switch (_operator) {
                case Equal:
                    // Double.equals compares bit patterns: NaN equals NaN, but 0.0 does not equal
                    // -0.0.
                    return input.equals(_threshold);
                case Greater:
                    return input > _threshold;
                case GreaterOrEqual:
                    return input >= _threshold;
                case Less:
                    return input < _threshold;
                case LessOrEqual:
                    return input <= _threshold;
                default:
                    throw new IllegalArgumentException("Invalid operator found");
            }
        } else if (_value != null) {
            String input = value;
            switch (_operator) {
                case Equal:
                    return input.equals(_value);
                case Greater:
                    // Strings are compared lexicographically, so "10" is less than "9".
                    return input.compareTo(_value) > 0;
                case GreaterOrEqual:
                    // The inclusive operators are not supported for string operands and throw.
                    throw new IllegalArgumentException("Operator cannot be used for strings: " + _operator.toString());
                case Less:
                    return input.compareTo(_value) < 0;
                case LessOrEqual:
                    throw new IllegalArgumentException("Operator cannot be used for strings: " + _operator.toString());
                default:
                    throw new IllegalArgumentException("Invalid operator found");
            }
        } else {
            return false;
        }
    }

    private static Double getDouble(String value) {
        if (value == null) {
            return null;
        }
        Double returnValue = null;
        try {
            // Double.valueOf ignores surrounding whitespace and accepts forms like "NaN" and
            // "1e3".
            returnValue = Double.valueOf(value);
        } catch (NumberFormatException exc) {
        }

        return returnValue;
    }

    /**
     * Instantiates a formatted {@link String} from the condition rule.
     */
    @Override
    public String toString() {
        if (_threshold != null) {
            // A numeric rule prints via Double.toString, so setValue("3") reads back as "3.0".
            return _threshold.toString();
        } else if (_value != null) {
            return _value;
        } else {
            return "";
        }
    }
}
