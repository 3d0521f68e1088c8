/*
 * Supported OLE formats with distinct bit codes; ALL (7) combines 1, 2 and 4.
 */
package beldetia.formats.documents.jchemoffice;

public enum SupportedOLETypes {
        MRV(1),
        SKC(2),
        CDX(4),
        ALL(7);
        
    private int num;
        
    private SupportedOLETypes(int num){
            this.num = num;
        }
        
    public int getNum(){ return num;}

}
