package beldetia.formats.documents.jchemexcel;

import beldetia.formats.documents.jchemoffice.IMoleculeData;

import com.beldetia.common.annotations.PublicAPI;

/**
 * Implementation of molecule mapping infrastructure
 */
@PublicAPI
public interface IMoleculeMap {
    
    /**
     * Get molecule data
     * @return IMoleculeData object
     */
    IMoleculeData getMoleculeData();
    
    /**
     * Get ILocation object
     * @return ILocation object
     */
    ILocation getLocation();
}
