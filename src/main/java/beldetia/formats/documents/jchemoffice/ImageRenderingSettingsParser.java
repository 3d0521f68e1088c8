package beldetia.formats.documents.jchemoffice;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.util.ArgumentException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * It takes an image format string and parses the sizes,
 * dimension and scale settings from it.
 * It can also check if any of it is present in the string
 * (in which case it is not allowed because only one of them
 * at a time can be used). In addition it can replace the string
 * with a modified value.
 * 
 * <p>Internal API - most of its functionality is used by ImageRenderingSettings. 
 * Others are not safe to use, because:
 * - the replace() method does not check the number of int values in the final string, hence the risk
 * to create a string not accepted by Marvin
 * - the getNewRepresentation() method throws an exception, because it validates the source string (which should
 * not be validated always, like a call by ImageRenderingSettings), but a wrong string created by replace()
 * cannot be validated because it might be not accepted by Marvin
 *
 */
class ImageRenderingSettingsParser
{
    /**
     * One-letter option names take integers only in parseValue, while longer names allow a decimal
     * point.
     */
    private static final String H = "h";
    private static final String W = "w";
    private static final String SCALE = "scale";

    String _representation;
    final ImageRenderingSettings.ImageRenderingSettingsBuilder _builder;
    final boolean _validationNeeded;
    
    ImageRenderingSettingsParser(String representation, ImageRenderingSettings.ImageRenderingSettingsBuilder builder, boolean validationNeeded)
    {
        // Null becomes "", so validate() skips the export and parseValue() finds nothing.
        if(representation == null)
            representation = "";
        
        _representation = representation;
        _builder = builder;
        _validationNeeded = validationNeeded;
    }

    /**
     * A fixed structure, used only to check that MolExporter accepts a settings string.
     */
    private static final String TEST_MOL = "CN1C(=O)N(C)c2ncn(C)c2C1=O";
    private static volatile Molecule _testMolecule = null;
    
    /**
     * Double-checked locking on a volatile field. The molecule is cleaned before assignment, so no
     * thread sees it uncleaned.
     */
    private static Molecule getTestMolecule() throws MolFormatException
    {
        if(_testMolecule == null) {
            synchronized (TEST_MOL) {
                if(_testMolecule == null)
                {
                    Molecule molecule = MolImporter.importMol(TEST_MOL);
                    Cleaner.clean(molecule, 2);
                    _testMolecule = molecule;
                }
            }
        }
        return _testMolecule;
    }
    
    /**
     * Any Throwable counts as failure and its message is kept. An empty string passes without an
     * export attempt.
     */
    boolean validate() {
        if(!_validationNeeded) {
            return true;
        }
        
        try
        {
            if(_representation != null && !"".equals(_representation))
            {
                MolExporter.exportToBinFormat(getTestMolecule(), _representation);
            }
            return true;
        }
        catch (Throwable ex)
        {
            _error = ex.getMessage();
        }
        return false;
    }

    private String _error = "";
    String getValidationError() {
        return _error;
    }
    
    /**
     * Only options found in the string are set. Absent ones keep whatever the builder already
     * holds.
     */
    public void parse() {
        String scaleValue = parseValue(SCALE);
        if(!StringUtil.equals(scaleValue, "")) {
            _builder.scale(Double.parseDouble(scaleValue));
        }

        String widthValue = parseValue(W);
        if(!StringUtil.equals(widthValue, "")) 
        {
            _builder.width(Integer.parseInt(widthValue));
        }
        
        String heightValue = parseValue(H);
        if(!StringUtil.equals(heightValue, ""))
        {
            _builder.height(Integer.parseInt(heightValue));
        }
    }

    String getNewRepresentation(int width, int height, double scale)
        throws ArgumentException
    {
        // Validated both before and after rewriting, so neither the input nor the rewritten string
        // is returned if the exporter rejects it.
        if(!validate()) {
            throw new ArgumentException(getValidationError());
        }

        this.parse();

        // Built from the string before the rewrite, so the type prefix used at 838 comes from the
        // original head.
        ImageFormatSerializer imageFormatParser = new ImageFormatSerializer(_representation);
        ImageRenderingSettings settings = this._builder.build();
        new ImageRenderingSettingsParserReplacer<Integer>(settings) {
            @Override
            Integer getValue()
            {
                return this._renderingSettings.getWidth();
            }
        }.replace(W, width);
        
        new ImageRenderingSettingsParserReplacer<Integer>(settings) {
            @Override
            Integer getValue()
            {
                return this._renderingSettings.getHeight();
            }
        }.replace(H, height);
        
        new ImageRenderingSettingsParserReplacer<Double>(settings) {
            @Override
            Double getValue()
            {
                return this._renderingSettings.getScale();
            }
        }.replace(SCALE, scale);
        
        
        String imageString = imageFormatParser.toString();
        // Removes the "type:" head and any bare type name, then trims edge commas. For example,
        // "emf:,w300,h200" becomes "emf:w300,h200".
        String tempWithoutImageSettings = this._representation.replace(imageString, "");
        tempWithoutImageSettings = tempWithoutImageSettings.replace(imageFormatParser.getImageType().toString(), "");
        this._representation = imageString + trim(tempWithoutImageSettings, ",");
        
        if(!validate()) {
            throw new ArgumentException(getValidationError());
        }
        
        return this._representation;        
    }

    private abstract class ImageRenderingSettingsParserReplacer<T extends Number>
    {
        protected ImageRenderingSettings _renderingSettings;
        
        ImageRenderingSettingsParserReplacer(ImageRenderingSettings settings)
        {
            this._renderingSettings = settings;
        }
        
        abstract T getValue();
        
        private void reRead() 
        {
            parse();
            this._renderingSettings = _builder.build();
        }
        
        void replace(String prefix, T value)
        {
            // A value of 0 means remove the option rather than write it.
            if (value.doubleValue() == 0)
            {
                replace(prefix, "");
            }
            else
            {
                replace(prefix, prefix + value);

                // Re-parses to check whether the option was actually there. If it still reads 0,
                // it is appended. For example, "emf:scale20" with w300 becomes "emf:scale20,w300".
                this.reRead();
                // in this case this is a new option, so replace() did not work,
                // so add it
                if(getValue().doubleValue() == 0) {
                    ImageRenderingSettingsParser.this._representation =
                        ImageRenderingSettingsParser.this._representation.concat("," + prefix + value);
                }
            }
        }
        
        private void replace(String prefix, String dest)
        {
            String prefixValue = parseValue(prefix);
            if(StringUtil.equals(prefixValue, ""))
                return;

            
            if(!replaceEmptyValue(prefix, prefixValue, dest))
                _representation = _representation.replace(prefix + prefixValue, dest);
        }
        
        /**
         * Also removes the comma before the option, so "emf:w300,h200" without h gives "emf:w300".
         * parseValue's regex requires a separator before the option, so find is at least 1.
         */
        private boolean replaceEmptyValue(String prefix, String prefixValue, String dest)
        {
            if ("".equals(dest))
            {
                int find = _representation.indexOf(prefix + prefixValue);
                if (_representation.substring(find - 1, find).toCharArray()[0] == ',')
                {
                    _representation = _representation.replace(',' + prefix + prefixValue, dest);
                    return true;
                }
            }
            return false;
        }
    }
    
    private String parseValue(String what)
    {
        // The option must follow ',', ':', ' ' or '|'. For w and h the value is integer digits
        // only. For scale it is digits with at most one dot. In "emf:w300,h200", w matches
        // ":w300," and yields "300".
        String regexp = (what.length() == 1) ? "[,|:| ][%s][\\d]+[,]?" : "[,|:| ]%s[\\d]*[\\d.][\\d]*[,]?";
        regexp = String.format(regexp, what);
        java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(regexp);
        java.util.regex.Matcher match = pattern.matcher(_representation);

        if(match.find())
        {
            int start = match.start();
            int end = match.end();
            String whatToReplace = _representation.substring(start, end);
            whatToReplace = trim(whatToReplace, ",");
            whatToReplace = trim(whatToReplace, ":");
            whatToReplace = trim(whatToReplace, " ");
            
            return whatToReplace.replace(what, "");
        }
        return "";
    }

    /**
     * Strips repeated occurrences from both ends, so trim(",,w300,", ",") gives "w300".
     */
    private static String trim(String stringToTrim, String stringToRemove)
    {
        String answer = stringToTrim;
        while (answer.startsWith(stringToRemove))
        {
            answer = answer.substring(stringToRemove.length());
        }

        while (answer.endsWith(stringToRemove))
        {
            answer = answer.substring(0, answer.length() - stringToRemove.length());
        }
        return answer;
    }
}
