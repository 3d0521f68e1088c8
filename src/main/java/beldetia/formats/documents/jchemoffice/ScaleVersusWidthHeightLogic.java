/*
 * Decides whether an image exporter mixes a positive scale with a positive width or height, and
 * applies the exporter's sizing choice to a report's default structure cell size.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.marvin.io.image.ImageExporter;

/**
 * Logic class for width height and scale master judgement over images.
 */
final class ScaleVersusWidthHeightLogic {

    private final ImageExporter _imageRS;

    ScaleVersusWidthHeightLogic(ImageExporter imageRS) {
        _imageRS = imageRS;
    }

    /**
     * The settings are valid when at most one sizing mode is used, and values of zero or below
     * count as unset. For example, scale 2 with width 0 and height 0 passes, while scale 2 with
     * width 300 fails.
     */
    boolean areSettingsValid() {
        return !(hasScale() && hasSize());
    }

    private boolean hasSize() {
        return hasWidth() || hasHeight();
    }

    private boolean hasHeight() {
        return _imageRS.getHeight() > 0;
    }

    private boolean hasWidth() {
        return _imageRS.getWidth() > 0;
    }

    private boolean hasScale() {
        return _imageRS.getScale() > 0;
    }
    
    /**
     * Scale takes priority and sets both cell sizes to 0. Otherwise each positive dimension
     * replaces its default, and a non-positive one keeps the current value, which is 100 unless
     * changed.
     */
    void setDefaultsOn(ReportSettings settings){
        if (hasScale()) {
                settings.setDefaultStructureCellHeight(0);
                settings.setDefaultStructureCellWidth(0);
            } else {
                if (hasWidth()) {
                    settings.setDefaultStructureCellWidth(_imageRS.getWidth());
                }
                if (hasHeight()) {
                    settings.setDefaultStructureCellHeight(_imageRS.getHeight());
                }
            }
    }
}
