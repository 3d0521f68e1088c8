/*
 * Lists workbook kinds, each paired with a fixed integer code that getValue returns.
 */
package beldetia.formats.documents.jchemexcel;

enum WorkbookType {
	Unknown(0),
	JChemForXls(2),
	ChemDraw(4),
	ISISiSentris(6),
	AccelrysDraw(8);
    
	private final int value;
	private WorkbookType(int value) {
		this.value = value; 
	}	

	/**
	 * @return the value
	 */
	public int getValue() {
		return value;
	}
}
