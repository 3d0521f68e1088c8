package beldetia.formats.documents.jchemoffice;

import java.io.IOException;

/**
 * Moves a table to a new position in the target document and reports where it sits before and
 * after the move.
 */
interface ITableAdapter
{
  void adapt() throws IOException;

  Location getLocation();

  Location getNextLocation();

  /**
   * Width comes first, then height.
   */
  void setSize(int width,
               int height);
}
