package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicAPI;

/**
 * Wrapper class to handle the rendering algorithm used for molecules. A molecule
 * renderer can be registered if molecule rendering needs special handling.
 */

@PublicAPI
public class MoleculeRenderContainer {

    /**
     * This renderer is used for the whole process until register replaces it.
     */
    private static IMoleculeRenderer _actualRenderer = new DefaultMoleculeRenderer();

    /**
     * Returns the actual renderer. By default it is the DefaultMoleculeRenderer.
     * 
     * @return the renderer instance
     */
    public synchronized static IMoleculeRenderer getRenderer() {
        return _actualRenderer;
    }

    /**
     * Registers a new renderer instance. If the instance is null the information is ignoring. 
     * The registered renderer will be used by the application to render molecules.  
     * The rendered image should match the settings sent by the caller.
     * 
     * @param renderer the renderer instance
     */
    public synchronized static void register(IMoleculeRenderer renderer) {
        // A null argument is ignored, so getRenderer never returns null.
        if (renderer != null) {
            _actualRenderer = renderer;
        }
    }
}
