/*
 * One cell that draws itself into a document and may fail with IOException.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.IOException;

interface IOfficeCell
{
    void drawCell() throws IOException;
}
