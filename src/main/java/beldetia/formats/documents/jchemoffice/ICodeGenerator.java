/*
 * Answers isBeldeTiaCode and supplies a rendering-settings string, which may throw.
 */
package beldetia.formats.documents.jchemoffice;

interface ICodeGenerator
{
    boolean isBeldeTiaCode();

    String getRendeingSettings() throws Exception;
}
