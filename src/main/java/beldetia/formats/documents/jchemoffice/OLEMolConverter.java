/*
 * Recovers a Molecule from an embedded OLE byte blob by trying format strategies in the fixed
 * order MRV, SKC, CDX, keeping only those whose bit is set in the SupportedOLETypes mask. Each
 * strategy scans the raw bytes for marker sequences with a shared linear search, cuts out a
 * candidate payload and passes it to MolImporter. Import exceptions become null. The first
 * non-null result wins, and null is returned when none succeeds.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class OLEMolConverter implements IOLEMolConverter {
    
    /**
     * The order of this list is the order in which convert tries the strategies.
     */
    ArrayList<IOLEMolConverter> _converters = new ArrayList<IOLEMolConverter>();
    
    OLEMolConverter(SupportedOLETypes types) {
        // Each test checks one mask bit, so a combined mask registers several strategies; a mask
        // with none of these bits leaves the list empty and convert returns null.
        if((types.getNum() & SupportedOLETypes.MRV.getNum())!= 0)        
            _converters.add(new MRVConverterStrategy());
        if((types.getNum() & SupportedOLETypes.SKC.getNum())!= 0)        
            _converters.add(new SKCConverterStrategy());
        if((types.getNum() & SupportedOLETypes.CDX.getNum())!= 0)        
            _converters.add(new CDXConverterStrategy());
    }
    
    @Override
    public Molecule convert(byte[] oleData) {
        Molecule returnValue = null;
        for(IOLEMolConverter strategy : _converters) {
            returnValue = strategy.convert(oleData);
            if(returnValue != null) {
                return returnValue;
            }
        }
        return returnValue;
    }
    
    private static abstract class ConverterStrategyBase implements IOLEMolConverter
    {
        /**
         * Returns the first index at or after offset where smallerArray occurs, or -1. A negative
         * offset is treated as 0, and an offset too close to the end skips the loop. For example,
         * searching {2, 3} in {1, 2, 3, 2, 3} from 2 returns 3.
         */
        int indexOf(byte[] outerArray, byte[] smallerArray, int offset) {
            if(offset <= 0) {
                offset = 0;
            }
            for (int i = offset; i < outerArray.length - smallerArray.length+1; ++i) {
                boolean found = true;
                for (int j = 0; j < smallerArray.length; ++j) {
                   if (outerArray[i+j] != smallerArray[j]) {
                       found = false;
                       break;
                   }
                }
                if (found) return i;
             }
            return -1;  
        }
        
        /**
         * Swallowing import errors makes a bad candidate yield null, so callers can move on to the
         * next one.
         */
        Molecule returnMolecule(String clearData) {
            try {
                return MolImporter.importMol(clearData);
            } 
            catch(Exception e) {
                return null;
            }
        }
        
        Molecule returnMolecule(byte[] clearData) {
            try {
                return MolImporter.importMol(clearData);
            } 
            catch(Exception e) {
                return null;
            }
        }
    }
        
    private static class MRVConverterStrategy extends ConverterStrategyBase {        
        private static byte[] CONTENTS = {0x43, 0x00, 0x6f, 0x00, 0x6e, 0x00, 0x74, 0x00, 0x65, 0x00, 0x6e, 0x00, 0x74, 0x00, 0x73, 0x00};
        private static byte[] SEPARATION = {(byte)0xff,(byte) 0xfe,(byte) 0xff,(byte)0xff};
        private static byte[] MRV_END = {0x3C, 0x00, 0x2F, 0x00, 0x63, 0x00,0x6D, 0x00, 0x6C, 0x00, 0x3E, 0x00};

        private MRVConverterStrategy() {
            super();
        }

        @Override
        public Molecule convert(byte[] oleData) {
            // The payload starts a fixed 512 + 4 + 2 = 518 bytes past the marker and runs through
            // the end marker inclusive.
            int contents = indexOf(oleData, CONTENTS, 0);
            if(contents == -1) {
                return null;
            }
            int MRVStart = contents + 512 + SEPARATION.length + 2;
            // When the end marker is missing, MRVEnd is -1 + 12 = 11, normally below MRVStart, so
            // the loop copies nothing and an empty string is imported.
            int MRVEnd = indexOf(oleData, MRV_END, MRVStart) + MRV_END.length;
            StringBuilder mrvData = new StringBuilder();
            
            for(int index = MRVStart; index < MRVEnd; index++) {
                int val = oleData[index];
                // Dropping every zero byte collapses each two-byte unit whose high byte is zero
                // into one character.
                if(val != 0)
                    mrvData.append((char)val);
            }
            
            return returnMolecule(mrvData.toString());
        }
    }
    
    private static class SKCConverterStrategy extends ConverterStrategyBase {        
        private static byte[] SKC_START = {0x1, 0x3, 0x0, 0x4};
        private static byte[] SKC_END = {0x14, 0x2, 0x0};
        private static byte SKC_CONINUE_READING = 0x3;

        private SKCConverterStrategy() {
            super();
        }

        /**
         * Pairs a parsed candidate with the index of its start marker; a start of -1 marks that no
         * further marker was found.
         */
        private static class MoleculeAndSize {
            private final Molecule _mol;
            private final int _start;

            private MoleculeAndSize(Molecule mol, int start, int end) {
                _mol = mol;
                _start = start;
            }

            private int getStart() {
                return _start;
            }
            
            private Molecule getMolecule() {
                return _mol;
            }
        }

        /**
         * Collects one candidate per SKC_START occurrence, each search beginning one byte after
         * the previous start (the first at index 1), until a search fails. The last list entry is
         * therefore always a placeholder with a null molecule. The candidate with the largest mass
         * is returned.
         */
        @Override
        public Molecule convert(byte[] oleData) {
            List<MoleculeAndSize> molAndSizeList = new ArrayList<MoleculeAndSize>();
            int start = 0;
            do {
                molAndSizeList.add(getSKC(oleData, start + 1));
                start = molAndSizeList.get(molAndSizeList.size() - 1).getStart();
            } while (start != -1);
            
            int returnIndex = getTheRealMolecule(molAndSizeList);
            
            return returnIndex >= 0 ? molAndSizeList.get(returnIndex).getMolecule() : null;
        }
        
        /**
         * Masses are truncated to int, and the strict comparison keeps the earliest candidate on
         * ties. The -1 starting value lets a mass of 0 still be chosen; -1 is returned only when
         * every molecule is null.
         */
        private static int getTheRealMolecule(List<MoleculeAndSize> molAndSizeList) {
            int returnIndex = -1;
            long maxMass = -1;
            for(int index = 0; index < molAndSizeList.size(); index++) {
                MoleculeAndSize molAndSize = molAndSizeList.get(index);
                
                if(molAndSize.getMolecule() != null) {
                    int mass = (int)molAndSize.getMolecule().getMass();
                    if(mass > maxMass) {
                        maxMass = mass;
                        returnIndex = index;
                    }
                }
            }
            return returnIndex;
        }
        
        /**
         * Takes the bytes from the start marker to an end marker, moving past further end markers
         * while isToConitnueSKCReading allows; with no end marker, the slice runs to the array's
         * end.
         */
        private MoleculeAndSize getSKC(byte[] oleData, int start) {
            int SKCStart = indexOf(oleData, SKC_START, start);
            if(SKCStart == -1) {
                return new MoleculeAndSize(null, SKCStart, oleData.length);
            }

            // an end below SKC_END.length means that no end marker was found
            int SKCEnd = indexOf(oleData, SKC_END, SKCStart) + SKC_END.length;
            while(SKCEnd >= SKC_END.length && isToConitnueSKCReading(oleData, SKCEnd)) {
                // For example, a marker at 40 gives SKCEnd 43; if byte 43 signals continuation,
                // the search resumes at 46.
                SKCEnd = indexOf(oleData, SKC_END, SKCEnd + SKC_END.length) + SKC_END.length;
            }
                              
            byte[] skc = Arrays.copyOfRange(oleData, SKCStart, SKCEnd < SKC_END.length ? oleData.length : SKCEnd);
            Molecule mol = returnMolecule(skc);   
            return new MoleculeAndSize(mol, SKCStart, SKCEnd);
        }
        
        /**
         * Reading continues when the byte at SKCEnd is the continue byte, or when the three bytes
         * starting three past SKCEnd repeat SKC_END. It stops at the array's end or when SKCEnd +
         * 6 is not below the length.
         */
        private boolean isToConitnueSKCReading(byte[] oleData, int SKCEnd) {
            if(SKCEnd >= oleData.length) {
                return false;
            }
            
            if(oleData[SKCEnd] == SKC_CONINUE_READING) {
                return true;
            }
            
            if(SKCEnd + (2 * SKC_END.length) >= oleData.length) {
                return false;
            }
            
            byte[] doubleEnd = Arrays.copyOfRange(oleData, SKCEnd + SKC_END.length, SKCEnd + (2 * SKC_END.length));
            if(Arrays.equals(doubleEnd, SKC_END)) {
                return true;
            }
            
            return false;
        }
    }
    
    private static class CDXConverterStrategy extends ConverterStrategyBase {        
        private static byte[] CDX_START = {0x56, 0x6a, 0x43, 0x44, 0x30, 0x31, 0x30, 0x30, 0x4, 0x3, 0x2, 0x1};
        private static byte[] CDX_END = {0x0, 0x0};

        private CDXConverterStrategy() {
            super();
        }

        /**
         * Tries each CDX_START occurrence in turn until one parses, searching for the next header
         * only after the current one fails.
         */
        @Override
        public Molecule convert(byte[] oleData) {            
            Molecule molecule = null;

            int CDXStart = indexOf(oleData, CDX_START, 0);
            
            while(hasToCheckMoreCDX(molecule, CDXStart)) {
                int afterCDXHeader = CDXStart + CDX_START.length;
                int CDXEnd = afterCDXHeader;
                molecule = tryToParseCDX(oleData, CDXStart, CDXEnd);
                
                if(molecule == null) {
                    CDXStart = indexOf(oleData, CDX_START, afterCDXHeader);
                }
            }

            return molecule;
        }
        
        private boolean hasToCheckMoreCDX(Molecule molecule, int CDXStart) {
            return CDXStart != -1 && molecule == null;
        }
        
        /**
         * The first slice is just the header; each failure extends the end to just past the next
         * CDX_END and retries. For example, a header at 10 first gives 10..22, and a CDX_END found
         * at 30 then gives 10..32. The loop stops on success, at the array's end, or when no
         * further CDX_END exists.
         */
        private Molecule tryToParseCDX(byte[] oleData, int CDXStart, int CDXEnd) {
            int tempCDXEnd = -1;
            Molecule molecule = null;
            do {
                byte[] cdx = Arrays.copyOfRange(oleData, CDXStart, CDXEnd);
                molecule = returnMolecule(cdx);   

                tempCDXEnd = indexOf(oleData, CDX_END, CDXEnd);
                if(tempCDXEnd != -1)  {
                    CDXEnd = tempCDXEnd + CDX_END.length;
                }                           
            } 
            while(molecule == null && CDXEnd < oleData.length && tempCDXEnd != -1);
            
            return molecule;
        }
    }
}
