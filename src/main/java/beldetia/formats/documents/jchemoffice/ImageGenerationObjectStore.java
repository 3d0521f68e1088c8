/*
 * Static tables map each ImageFormat to a Marvin exporter builder, a Word picture type code and a
 * PowerPoint PictureType. Each lookup falls back to the entry for the default serializer format,
 * emf, when the requested format has no entry. A null format also takes the fallback, because
 * EnumMap.containsKey(null) is false. The tables are filled once in the static initializer and are
 * only read after that.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.formats.GeneralExportOptions;
import beldetia.marvin.io.formats.vectgraphics.EmfExporter;
import beldetia.marvin.io.formats.vectgraphics.SvgExporter;
import beldetia.marvin.io.image.ImageExporter;
import beldetia.marvin.io.image.exporter.JpegExporter;
import beldetia.marvin.io.image.exporter.MsbmpExporter;
import beldetia.marvin.io.image.exporter.PngExporter;
import beldetia.marvin.io.image.exporter.TiffExporter;

import java.util.EnumMap;

import org.apache.poi.sl.usermodel.PictureData.PictureType;
import org.apache.poi.xwpf.usermodel.Document;

class ImageGenerationObjectStore
{

    /**
     * Holds builders rather than exporters. pov and eps have no builder, so they fall back to the
     * emf builder.
     */
    private static EnumMap<ImageFormatSerializer.ImageFormat, GeneralExportOptions.Builder<?>> _graphicTypesAndGenerators;
    /**
     * Word picture type codes from the XWPF Document. pov, eps and svg are absent, so they map to
     * the EMF code.
     */
    private static EnumMap<ImageFormatSerializer.ImageFormat, Integer> _graphicTypesAndWordImageTypes;
    /**
     * PowerPoint picture types, with the same coverage as the Word table.
     */
    private static EnumMap<ImageFormatSerializer.ImageFormat, PictureType> _graphicTypesAndPPTImageTypes;
    
    static
    {
        _graphicTypesAndGenerators = new EnumMap<>(ImageFormatSerializer.ImageFormat.class);
        // Every builder gets the same MolConverter.MARVIN_DEFAULT_MARGIN margin.
        _graphicTypesAndGenerators.put(ImageFormatSerializer.ImageFormat.jpeg, JpegExporter.builder().marginSize(MolConverter.MARVIN_DEFAULT_MARGIN));
        _graphicTypesAndGenerators.put(ImageFormatSerializer.ImageFormat.msbmp, MsbmpExporter.builder().marginSize(MolConverter.MARVIN_DEFAULT_MARGIN));
        _graphicTypesAndGenerators.put(ImageFormatSerializer.ImageFormat.svg, SvgExporter.builder().marginSize(MolConverter.MARVIN_DEFAULT_MARGIN));
        _graphicTypesAndGenerators.put(ImageFormatSerializer.ImageFormat.emf, EmfExporter.builder().marginSize(MolConverter.MARVIN_DEFAULT_MARGIN));
        _graphicTypesAndGenerators.put(ImageFormatSerializer.ImageFormat.tiff, TiffExporter.builder().marginSize(MolConverter.MARVIN_DEFAULT_MARGIN));
        _graphicTypesAndGenerators.put(ImageFormatSerializer.ImageFormat.png, PngExporter.builder().marginSize(MolConverter.MARVIN_DEFAULT_MARGIN));

        _graphicTypesAndWordImageTypes = new EnumMap<>(ImageFormatSerializer.ImageFormat.class);
        _graphicTypesAndWordImageTypes.put(ImageFormatSerializer.ImageFormat.jpeg, Document.PICTURE_TYPE_JPEG);
        _graphicTypesAndWordImageTypes.put(ImageFormatSerializer.ImageFormat.msbmp, Document.PICTURE_TYPE_BMP);
        _graphicTypesAndWordImageTypes.put(ImageFormatSerializer.ImageFormat.emf, Document.PICTURE_TYPE_EMF);
        _graphicTypesAndWordImageTypes.put(ImageFormatSerializer.ImageFormat.tiff, Document.PICTURE_TYPE_TIFF);
        _graphicTypesAndWordImageTypes.put(ImageFormatSerializer.ImageFormat.png, Document.PICTURE_TYPE_PNG);
        
        _graphicTypesAndPPTImageTypes = new EnumMap<>(ImageFormatSerializer.ImageFormat.class);
        _graphicTypesAndPPTImageTypes.put(ImageFormatSerializer.ImageFormat.jpeg, PictureType.JPEG);
        _graphicTypesAndPPTImageTypes.put(ImageFormatSerializer.ImageFormat.msbmp, PictureType.BMP);
        _graphicTypesAndPPTImageTypes.put(ImageFormatSerializer.ImageFormat.emf, PictureType.EMF);
        _graphicTypesAndPPTImageTypes.put(ImageFormatSerializer.ImageFormat.tiff, PictureType.TIFF);
        _graphicTypesAndPPTImageTypes.put(ImageFormatSerializer.ImageFormat.png, PictureType.PNG);
    }
    
    static ImageExporter getExporterFor(ImageFormatSerializer.ImageFormat imageType)
    {
        if(_graphicTypesAndGenerators.containsKey(imageType)) {
            // A new exporter is built on each call from the shared builder. The cast relies on
            // that builder producing an ImageExporter.
            return (ImageExporter) _graphicTypesAndGenerators.get(imageType).build();
        }
        // The fallback needs the default format to have an entry, which emf has in all three
        // tables.
        return (ImageExporter) _graphicTypesAndGenerators.get(ImageFormatSerializer.getDefault().getImageType()).build();
    }
    
    static int getWordImageTypeFor(ImageFormatSerializer.ImageFormat imageType) {
        if(_graphicTypesAndWordImageTypes.containsKey(imageType)) {
            return _graphicTypesAndWordImageTypes.get(imageType);
        }
        // Example: svg has no Word entry, so Document.PICTURE_TYPE_EMF is returned.
        return _graphicTypesAndWordImageTypes.get(ImageFormatSerializer.getDefault().getImageType());
    }
    
    static PictureType getPPTImageTypeFor(ImageFormatSerializer.ImageFormat imageType) {
        if(_graphicTypesAndPPTImageTypes.containsKey(imageType)) {
            return _graphicTypesAndPPTImageTypes.get(imageType);
        }
        // Uses the same fallback as the Word lookup, giving PictureType.EMF for pov, eps, svg or
        // null.
        return _graphicTypesAndPPTImageTypes.get(ImageFormatSerializer.getDefault().getImageType());
    }
}
