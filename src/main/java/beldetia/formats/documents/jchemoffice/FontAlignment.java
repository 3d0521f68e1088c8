package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

/** This class defines alignment of the text in a document
 */
@PublicAPI
public enum FontAlignment {
    Default(0),

    /**
     * Top left alignment
     */
    TopLeft(9),

    /**
     * Top center alignment
     */
    TopCenter(17),

    /**
     * Top right alignment
     */
    TopRight(33),

    /**
     * Middle left alignment
     */
    MiddleLeft(10),

    /**
     * Middle center alignment
     */
    MiddleCenter(18),

    /**
     * Middle right alignment
     */
    MiddleRight(34),

    /**
     * Bottom left alignment
     */
    BottomLeft(12),

    /**
     * Bottom center alignment
     */
    BottomCenter(20),

    /**
     * Bottom right alignment
     */
    BottomRight(36);

    /**
     * Each code is one vertical bit (1 top, 2 middle, 4 bottom) plus one horizontal bit (8 left,
     * 16 center, 32 right). For example, MiddleRight is 2 + 32 = 34.
     */
    private int code = 0;

    FontAlignment(int fa)
    {
        code = fa;
    }

    public int getCode() {
        return code;
    }
}
