package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

/**
 * Property table position within the doc file.
 */
@PublicAPI
public enum PropertyTablePosition {
    /**
     * Property table is at top. 
     */
    Top(1),
    /**
     * Property table is at bottom.
     */
    Bottom(2);

    /**
     * Each constant has a fixed code: Top is 1 and Bottom is 2.
     */
    private int code = 0;
    
    private PropertyTablePosition(int ptp) {
        this.code = ptp;
    }

    /**
     * Get the position code.
     * @return Current position code.
     */
    public int getCode() {
        return code;
    }
    
    
    
    
}
