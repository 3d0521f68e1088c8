package beldetia.formats.documents.jchemexcel;

import beldetia.formats.MolFormatException;
import beldetia.formats.documents.jchemoffice.MoleculeData;
import beldetia.struc.Molecule;

import java.util.LinkedHashMap;

/**
 * This class is derived from {@link MoleculeData} class. It can contain a molecule (structure), properties and substructures (in case of Markush structures).
 * @see MoleculeData
 */
public class WorkbookMoleculeData extends MoleculeData 
{   
    /**
     * Property values by name. Null or empty values are not copied onto the molecule.
     */
    LinkedHashMap<String, String> _properties;
    /**
     * Keyed by column index. getMolecule stores each entry under the Excel column name of that
     * index.
     */
    LinkedHashMap<Integer, MoleculeData> _subStructures;
    /**
     * Constructs a {@link WorkbookMoleculeData} instance with the parameters specified.
     * @param molecule The data that describes the molecule.
     * @param format The format of the molecule.
     * @param properties The properties of the molecule.
     */
    public WorkbookMoleculeData(String molecule, String format, LinkedHashMap<String, String> properties) 
    {
    	super(molecule, format);
        _properties = properties;
    }
    
    @Override
    public Molecule getMolecule() throws MolFormatException 
    {
        Molecule nativeMolecule = super.getMolecule();

        // Properties from the parsed structure are dropped, so the molecule carries only the
        // properties held here.
        nativeMolecule.properties().clear();
        
    	if (_properties != null && _properties.size() != 0)
    	{
    	    for (String key : _properties.keySet()) 
    	    {
    	        String propertyValue = _properties.get(key);
    	        if (propertyValue != null && !propertyValue.isEmpty())
    	            nativeMolecule.setProperty(key, propertyValue);
    	    }
    	}
    	
        if (_subStructures != null && _subStructures.size() != 0)
        {
            for (Integer key : _subStructures.keySet()) 
            {
                MoleculeData moleculeData = _subStructures.get(key);
                // Each substructure's own properties are cleared before it is attached as a
                // property object.
                moleculeData.getMolecule().properties().clear();
                nativeMolecule.setPropertyObject(StringUtility.getExcelColumnName(key), moleculeData);
            }
        }
        
    	return nativeMolecule;
    }
    
    /**
     * Sets the list of substructures for the molecule.
     * @param subStructures {@code LinkedHashMap} of the sub-structures.
     */
    public void setSubStructures(LinkedHashMap<Integer, MoleculeData> subStructures) 
    {
        _subStructures = subStructures;
    }
}
