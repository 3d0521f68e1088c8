/*
 * Public options for the template writer, holding how output file names are generated; GUID is the
 * default until a setter changes it.
 */
package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

@PublicAPI
public class TemplateWriterOptions extends GenericOptions implements ITemplateWriterOptions {
	
  private FileNameGenerationMode _mode = FileNameGenerationMode.GUID;
  @Override
  public FileNameGenerationMode getFileNameGeneration() {
      return _mode;
  }
    
  @Override
  public void setFileNameGeneration(FileNameGenerationMode mode) {
      _mode = mode;
  }
 
}
