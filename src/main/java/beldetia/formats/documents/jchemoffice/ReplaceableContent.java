/*
 * String-keyed Hashtable of replaceable values; nulls are rejected.
 */
package beldetia.formats.documents.jchemoffice;

import java.util.Hashtable;

/**
 * Replaceable content holder object.
 */
class ReplaceableContent extends Hashtable<String, Object> {
    
    private static final long serialVersionUID = 1L;

}
