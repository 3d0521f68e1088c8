/*
 * Resolves the image type named before the first ':' of an image settings string to an
 * ImageFormat, using the shared "emf:" default when the string is null or empty or names no known
 * type. The format is fixed at construction. convertFormatForGridView and replaceFormat return
 * copies of the stored string with that format's name swapped for "png" or for another format.
 */
package beldetia.formats.documents.jchemoffice;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes a string as an input and parses the image representation.
 */
public class ImageFormatSerializer
{
    /**
     * The holder class builds the shared default only when getDefault is first called. "emf:"
     * resolves directly to emf, so its own lookup never falls back into getDefault.
     */
    private static class DefaultHolder {
        public static final ImageFormatSerializer helper = new ImageFormatSerializer(DEFAULT_REPRESENTATION);
    }
    
    public static ImageFormatSerializer getDefault() {
        return DefaultHolder.helper;
    }

    public enum ImageFormat
    {
        jpeg,
        msbmp,
        pov,
        svg,
        emf,
        tiff,
        eps,
        png,
    }

    /**
     * Keys equal the enum constant names, so an ImageFormat's toString is also its lookup key.
     */
    private static Map<String, ImageFormat> _graphicTypes = new HashMap<>();
    
    String _imageRepresentation;
    
    private static final String DEFAULT_REPRESENTATION = "emf:";

    static
    {
        _graphicTypes.put("jpeg", ImageFormat.jpeg);
        _graphicTypes.put("msbmp", ImageFormat.msbmp);
        _graphicTypes.put("pov", ImageFormat.pov);
        _graphicTypes.put("svg", ImageFormat.svg);
        _graphicTypes.put("emf", ImageFormat.emf);
        _graphicTypes.put("tiff", ImageFormat.tiff);
        _graphicTypes.put("eps", ImageFormat.eps);
        _graphicTypes.put("png", ImageFormat.png);
    }
    

    private ImageFormat _imageFormat;

    /**
     * @param imageRepresentation the image settings string, starting with the image type before the first ':'
     */
    public ImageFormatSerializer(String imageRepresentation)
    {
        _imageRepresentation = imageRepresentation;
        if(StringUtil.isNullOrEmpty(_imageRepresentation)) {
            _imageRepresentation = DEFAULT_REPRESENTATION;
        }
        _imageFormat = findImageFormat();
    }
    
    private ImageFormat findImageFormat() {
        // String.split drops trailing empty parts, so ":" gives zero parts and takes the default,
        // while "svg:w200" gives "svg".
        String[] splitString = _imageRepresentation.split(":");
        if(splitString.length == 0) {
            return getDefault().getImageType();
        }
        
        // Trimming lets "png :scale1" resolve to png. An unknown name such as "gif" ends in the
        // default emf.
        String imageType = splitString[0].trim();
        
        for (String graphicType : _graphicTypes.keySet())
        {
            if(StringUtil.equals(graphicType, imageType)) {
              return _graphicTypes.get(graphicType);
            }
        }
        return getDefault().getImageType();
    }
    
    public String getRepresentation() 
    {
        return _imageRepresentation;
    }

    // returns the available image format names that can be used in a settings string, e.g. "emf"
    public static Set<String> getAvailableImageTypes()
    {
        return _graphicTypes.keySet();
    }

    public ImageFormatSerializer.ImageFormat getImageType()
    {
        return _imageFormat;
    }

    /**
     * Unlike the instance lookup, an unknown key returns null instead of the default.
     */
    public static ImageFormatSerializer.ImageFormat getImageType(String key)
    {
        return _graphicTypes.get(key);
    }

    @Override
    public String toString()
    {
        return _imageFormat.toString() + ":";
    }

    public String convertFormatForGridView()
    {
        // PNG strings are returned as they are. For other formats every "<type>:" becomes "png:",
        // so "emf:w100" gives "png:w100".
        if(ImageFormat.png.equals(_imageFormat)) {
            return _imageRepresentation;
        }
        
        String replacedSettings = _imageRepresentation;

        String regexp = _imageFormat.toString() + ":";
        Pattern pattern = java.util.regex.Pattern.compile(regexp);
        Matcher matcher = pattern.matcher(_imageRepresentation);
        if(matcher.find())
        {
            return matcher.replaceAll("png:");
        }
        
        // This second pass handles spaces before the colon, so "emf  :w100" gives "png:w100". A
        // string that fell back to the default without naming it is returned unchanged.
        String regexpSpace = _imageFormat.toString() + "\\s+:";
        Pattern pattern2 = java.util.regex.Pattern.compile(regexpSpace);
        Matcher matcher2 = pattern2.matcher(_imageRepresentation);
        if(matcher2.find())
        {
            replacedSettings =  matcher2.replaceAll("png:");
        }
        return replacedSettings;
    }

    public String replaceFormat(ImageFormatSerializer.ImageFormat format)
    {       
        // Only the first occurrence of the format name is swapped, so "emf:w100" with png gives
        // "png:w100".
        return _imageRepresentation.replaceFirst(_imageFormat.toString(), format.toString());
    }

}
