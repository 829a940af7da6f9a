package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee.assembled;

import com.ibm.assetlocator.javaProcessor.bridge.AnalyzableUnitBridge;
import com.ibm.assetlocator.javaProcessor.bridge.BridgeException;
import com.ibm.assetlocator.javaProcessor.bridge.BridgeManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.IteratorImpl;

import java.util.Arrays;

/**
 * The Assembled analyzable units iterator implementation
 * 
 * For Assembled, there is only one analyzable unit, thus the iteration
 * implementation yields only one iteration.
 */
public class AssembledIteratorImpl extends IteratorImpl implements BridgeManager.AnalyzableUnitsIterator {

    /** The Assembled bridge manager used */
    private AssembledBridgeManagerImpl manager = null;
    
    /**
     * Ctor
     * @param manager
     */
    public AssembledIteratorImpl(AssembledBridgeManagerImpl manager) {
        // This one-element list only controls how many steps the base iterator takes. The
        // element's value is never used.
        super(Arrays.asList(new String[] {""}).iterator());
        this.manager = manager;
    }

    /* (non-Javadoc)
     * @see com.ibm.assetlocator.javaProcessor.bridge.BridgeManager.AnalyzableUnitsIterator#nextAnalyzableUnit()
     */
    public AnalyzableUnitBridge nextAnalyzableUnit() throws BridgeException {
        // Consumes the single placeholder element before the unit is built.
        super.next();
        try {
            // Each call builds a new server bridge from the manager's EAR map, config and crawl
            // root.
            return new AssembledServerBridgeImpl(manager, manager.getEarFiles(), manager.getArte(), manager.getCrawlRoot());
        }
        catch(AssetLocatorException e){
            // The error is wrapped to fit the BridgeException declared by the interface.
            throw new BridgeException(e);
        }
    }
    
    /* (non-Javadoc)
     * @see com.ibm.assetlocator.javaProcessor.bridge.BridgeManager.AnalyzableUnitsIterator#getAnalyzableUnitsCount()
     */
    public int getAnalyzableUnitsCount(){
        return 1;
    }

}
