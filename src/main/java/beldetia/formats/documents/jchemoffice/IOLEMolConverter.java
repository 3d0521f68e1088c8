/*
 * Builds a Molecule from a byte array of native structure data.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.struc.Molecule;

interface IOLEMolConverter
{
    Molecule convert(byte[] native_structure);
}
