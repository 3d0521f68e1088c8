package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

/**
 * The supported conditional operators used in comparison.
 */
@PublicAPI
public enum ConditionalRuleOperators {

    /**
     * the operator '&gt;'
     */
    Greater(1),
    /**
     * the operator '&gt;='
     */
    GreaterOrEqual(2), 
    /**
     * the operator '='
     */
    Equal(3), 
    /**
     * the operator '&lt;'
     */
    Less(4), 
    /**
     * the operator '&lt;='
     */
    LessOrEqual(5);
    /**
     * The constructor always overwrites this initializer, so each constant keeps the code given in
     * its declaration.
     */
    private int code = 3;

    ConditionalRuleOperators(int cro) {
        this.code = cro;
    }

    /**
     * Gets the integer code identifies which rule.
     *
     * @return the integer code
     */
    public int getCode() {
        return code;
    }
}
