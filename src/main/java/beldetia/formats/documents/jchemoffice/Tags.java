/*
 * Builds the two-tag lists ("ROW" and "COL") that mark a table cell's position. The same lists are
 * parsed back from tags read out of a shape, and they are serialized to the XML of a PowerPoint
 * tag list part. A CellTags is a list of Tag objects. Every constructor fills the list first and
 * then calls parse to cache the row and column numbers.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Custom data tags marking the row and column of a table cell,
 * serializable to a PowerPoint tag list part.
 */
class Tags {

    private static class Row extends Tag {
    
        static final String NAME = "ROW";
        
        /**
         * Stores the index as a decimal string, so row 2 is written as val="2".
         */
        private Row(int index) {
            super(NAME, String.valueOf(index));
        }
    }

    private static class Column extends Tag {
        static final String NAME = "COL";
        
        private Column(int index) {
            super(NAME, String.valueOf(index));
        }
    }
    
    /**
     * The row and column are parsed from the list only when it is constructed. Adding or removing
     * tags afterwards does not change getRow or getColumn.
     */
    static class CellTags extends ArrayList<Tag> {
        
        private Integer _row;
        private Integer _col;
        private static final long serialVersionUID = 1L;

        
        CellTags(ITableCell cell) {
            this(cell.getRowIndex(), cell.getColumnIndex());
        }
        
        CellTags(int rowIndex, int colIndex) {
            add(new Row(rowIndex));
            add(new Column(colIndex));
            parse();
        }
        
        CellTags(ArrayList<Tag> toParse) {
            super(toParse);
            parse();
        }

        CellTags(Tag[] toParse) {
            super(Arrays.asList(toParse));
            parse();
        }
        
        /**
         * If a name occurs more than once, the last occurrence wins. A non-numeric value, such as
         * ROW="a", throws NumberFormatException from the constructor.
         */
        private void parse() {
            
            for(Tag item : this) {
                
                if(Row.NAME.equals(item.getName()))
                    _row = new Integer(item.getValue());
                
                if(Column.NAME.equals(item.getName()))
                    _col = new Integer(item.getValue());
            }
        }
        
        /**
         * Unboxing throws NullPointerException when no ROW tag was present; call isValid first.
         */
        int getRow() {
            return _row;
        }
        
        int getColumn() {
            return _col;
        }
        
        boolean isValid() {
            return _row != null && _col != null;
        }

        
        /**
         * Writes a standalone p:tagLst root declaring the p, r and a namespaces, with one p:tag
         * element per list entry in list order. The output is indented and encoded in the
         * transformer's default encoding.
         */
        public ByteArrayOutputStream ToXml() throws ParserConfigurationException, TransformerException, FileNotFoundException, IOException{
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            document.setXmlVersion("1.0");
            document.setXmlStandalone(true);

            Element tagList = document.createElement("p:tagLst");
            tagList.setAttribute("xmlns:p", "http://schemas.openxmlformats.org/presentationml/2006/main");
            tagList.setAttribute("xmlns:r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships");
            tagList.setAttribute("xmlns:a", "http://schemas.openxmlformats.org/drawingml/2006/main");
            document.appendChild(tagList);

            for (Tag tag : this){
                Element newTag = document.createElement("p:tag");
                newTag.setAttribute("name", tag.getName());
                newTag.setAttribute("val", tag.getValue());
                tagList.appendChild(newTag);
            }
            
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DOMSource domSource = new DOMSource(document);
            StreamResult streamResult = new StreamResult(outputStream);
    
            // Use a Transformer for output
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer serializer = transformerFactory.newTransformer();
            serializer.setOutputProperty(OutputKeys.INDENT, "yes");
            serializer.transform(domSource, streamResult);

            return outputStream;
        }
    }
}
