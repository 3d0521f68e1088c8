/*
 * Extracts the rendering settings, and whether the code carries the BeldeTia prefix, from a code
 * string. It tries a full CodeGenerator parse first. If that parse throws, it falls back to static
 * extraction, and any exception from the fallback propagates out of the constructor.
 */
package beldetia.formats.documents.jchemoffice;

class TemplateSettingsCode implements ICodeGenerator {
    
    private String _rsSettings;
    private boolean _isBeldeTiaCode = false;
    
    TemplateSettingsCode(String code) throws Exception {
      
        CodeGenerator codeGenerator = null;
        
        try {
            // Try to parse the code with the generator
            codeGenerator = new CodeGenerator(code);
            _rsSettings = codeGenerator.getRendeingSettings();
            _isBeldeTiaCode = codeGenerator.isBeldeTiaCode();
        }
        catch(Exception ex) {
            
            // Fall back to reading the settings directly from the code
            _rsSettings = CodeGenerator.getRSSettingsFromCode(code);
            _isBeldeTiaCode = code.startsWith(CodeGenerator.CXN_PREFIX);
        }
    }

    @Override
    public String getRendeingSettings() throws Exception {
        return _rsSettings;
    }

    @Override
    public boolean isBeldeTiaCode() {
        return _isBeldeTiaCode;
    }
}
