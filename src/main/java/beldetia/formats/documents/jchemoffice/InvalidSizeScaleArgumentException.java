/*
 * Argument exception with a fixed message telling callers to give either an image scale or a size,
 * not both.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.util.ArgumentException;

public class InvalidSizeScaleArgumentException extends ArgumentException {
	private static final long serialVersionUID = 1L;

	public InvalidSizeScaleArgumentException(){
		super("Please specify either the scale or the size (w, h) for the image. Both of them are not supported at the same time in JChem for Office!");    	
	}
}
