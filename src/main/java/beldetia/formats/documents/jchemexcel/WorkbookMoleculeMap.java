/*
 * Pairs one piece of molecule data with its location and returns both through the IMoleculeMap
 * getters; the class has no setters, so the constructor sets the pairing.
 */
package beldetia.formats.documents.jchemexcel;

import beldetia.formats.documents.jchemoffice.IMoleculeData;

class WorkbookMoleculeMap implements IMoleculeMap 
{    
    IMoleculeData _moleculeData;
    ILocation _location;
    
    public WorkbookMoleculeMap(IMoleculeData moleculeData, ILocation location) 
    {
        _moleculeData = moleculeData;
        _location = location;
    }
    
    @Override
    public IMoleculeData getMoleculeData() 
    {        
        return _moleculeData;
    }

    @Override
    public ILocation getLocation()    
    {        
        return _location;
    }
}
