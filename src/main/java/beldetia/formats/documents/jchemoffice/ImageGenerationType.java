/*
 * Public API enum with two constants, ImageWriter and FormattingString.
 */
package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

@PublicAPI
public enum ImageGenerationType {

    ImageWriter,
    FormattingString

}
