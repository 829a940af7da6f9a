/*
 * Abstract base for IMS and CICS transaction data objects. A static factory looks up an existing
 * object in the shared register by asset type and key, creates and registers one when none is
 * found, and throws for any other type. Instance attributes such as region, run unit, transaction
 * name and PSB id are cached in fields that start at -1 or null. A getter that still sees that
 * value calls load(), loadRegion() or loadPsbInfo(), and setAttributes copies a transaction
 * component into the fields. The PSB data object is resolved through the register from the PSB id.
 */
package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.model.DmhComponentTransaction;
import com.ibm.dmh.model2.AssetType;

/**
 * The <code>TransactionDO</code> class is the base of the data objects that represent
 * an IMS or CICS transaction asset.
 */
public abstract class TransactionDO extends AssetDataObjectImpl implements DmhComponentDO {
    static final String copyright =
            "Licensed Material - Property of Northwind Systems" + "\n5655-D92" + "\n(C) Copyright Northwind Systems Corp. 2004"
                    + "\nThe source code for this program is not published or otherwise"
                    + "\ndivested of its trade secrets, irrespective of what has been"
                    + "\ndeposited with the U.S. Copyright Office.";


    /**
     * Gets data object for input transaction <code>AssetType</code> .
     * <p>
     * If a data object already exists for the given key it is
     * used. Otherwise a new data object is created and registered.
     */
    public static TransactionDO getTransactionDO(AssetType assetType, DataObjectKey key)
        throws DataObjectException {
        TransactionDO newTransactionDO = null;
        if (assetType.equals(AssetType.IMS_TRANSACTION)) {
            // The register is searched under the "ImsTransaction" type with the caller's key. When
            // nothing is found, the value returned by registerDataObject becomes the result, not
            // the locally created object.
            newTransactionDO = (ImsTransactionDO) AssetDataObjectRegister.getDataObject(
                    AssetType.lookup("ImsTransaction"), key);
            if (newTransactionDO == null) {
                newTransactionDO = (ImsTransactionDO)
                        AssetDataObjectRegister.registerDataObject(new ImsTransactionDO(key));
            }
        } else {
            if (assetType.equals(AssetType.CICS_TRANSACTION)) {
                newTransactionDO = (CicsTransactionDO) AssetDataObjectRegister.getDataObject(
                        AssetType.lookup("CicsTransaction"), key);
                if (newTransactionDO == null) {
                    newTransactionDO = (CicsTransactionDO)
                            AssetDataObjectRegister.registerDataObject(new CicsTransactionDO(key));
                }
            } else {
                // Any asset type other than an IMS or CICS transaction is rejected with an
                // exception that carries no message.
                throw new DataObjectException();
            }
        }
        return newTransactionDO;
    }

    
    /**
     * A value of -1 or null means the attribute has not been loaded yet. Each getter tests only
     * its own field, so one unset attribute triggers load() again on every call.
     */
    private int    _regionId = -1;
    private String _regionName = null;
    private int    _runUnitId = -1;
    private String _runUnitName = null;
    
    private String _transactionName = null;
    
    /**
     * This stays -1 unless loadPsbInfo or setPsbId changes it. getPsbDO treats any value that is
     * not above zero as having no PSB.
     */
    private int    _psbId = -1;
    
    
    /**
     * These are filled only through the protected setters. Their getters call loadRegion while the
     * field is still null.
     */
    private CicsOnlineRegionDO _cicsOnlineRegionDO = null;
    private ImsSubsystemDO _imsSubsystemDO = null;
    private PsbDO  _psbDO = null;

        
    /**
     * Returns the name of this <code>TransactionDO</code>.
     *
     * @return
     * The transaction name, or "-" if it cannot be loaded.
     */
    public String getName() {
        // "-" is kept when loading throws, so callers of getName never receive a
        // DataObjectException.
        String name = "-";
        try {
            name = getTransactionName();
        } catch(DataObjectException doExc) {}
        return name;      
    }
    
    
    /**
     * Sets this <code>TransactionDO</code> object's attributes to the data contained in the given
     * transaction component.
     *
     * @param t A <code>DmhComponentTransaction</code> holding the region, run unit and
     * name of the transaction represented by this <code>TransactionDO</code>.
     */
    protected void setAttributes(DmhComponentTransaction t) {
        // If the component returns null for a name, or a negative id, that field still reads as
        // unloaded, and its getter will call load() again.
        setRegionId(t.getRegionId());
        setRegionName(t.getRegionName());
        setRunUnitId(t.getRunUnitId());
        setRunUnitName(t.getRunUnitName());
        setTransactionName(t.getName());
    }

  
    /**
     * The default leaves _psbId at -1, so getPsbId returns -1 and getPsbDO returns null.
     */
    protected void loadPsbInfo() {
        // No PSB information by default
    }
    
    
    /**
     * If an implementation leaves the matching region field null, each later region getter calls
     * it again and still returns null.
     */
    protected abstract void loadRegion() throws DataObjectException;
    
    
    public boolean isCicsTransaction() {
        // The UNKNOWN_TYPE default means that an unregistered type name is compared against the
        // unknown type instead of failing the lookup.
        return getType().equals(AssetType.lookup("CicsTransaction",AssetType.UNKNOWN_TYPE));
    }
    
    public boolean isImsTransaction() {
        return getType().equals(AssetType.lookup("ImsTransaction",AssetType.UNKNOWN_TYPE));
    }
    
    
    public CicsOnlineRegionDO getCicsOnlineRegionDO() throws DataObjectException {
        if (_cicsOnlineRegionDO == null) {
            loadRegion();
        }
        return _cicsOnlineRegionDO;
    }
    
    
    public ImsSubsystemDO getImsSubsystemDO() throws DataObjectException {
        if (_imsSubsystemDO == null) {
            loadRegion();
        }
        return _imsSubsystemDO;
    }
    
    public int getPsbId() {
        if (_psbId<0) {
            loadPsbInfo();
        }
        return _psbId;
    }
    
    
    public PsbDO getPsbDO() throws DataObjectException {
        // With psbId 0 no lookup happens and null is returned. With psbId 12, key 12 is looked up
        // under "ImsPsb", a PsbDO is registered if the lookup finds none, and the result is
        // cached.
        if (_psbDO == null && getPsbId()>0) {
            DataObjectKey psbKey = new DataObjectKeyImpl(getPsbId());
            _psbDO = (PsbDO)AssetDataObjectRegister.getDataObject(AssetType.lookup("ImsPsb"),psbKey);
            if (_psbDO == null) { 
                _psbDO = (PsbDO)AssetDataObjectRegister.registerDataObject(new PsbDO(psbKey));
           }
        }
        return _psbDO;
    }
    
  
    public int getRegionId() throws DataObjectException {
        // Zero counts as a loaded id; only a negative value triggers load().
        if (_regionId<0) {
            load();
        }
        return _regionId;
    }
    
    public int getRunUnitId() throws DataObjectException {
        if (_runUnitId<0) {
            load();
        }
        return _runUnitId;
    }
    
    public String getRegionName() throws DataObjectException {
        if (_regionName==null) {
            load();
        }
        return _regionName;
       
    }
    
    public String getRunUnitName() throws DataObjectException {
        if (_runUnitName==null) {
            load();
        }
        return _runUnitName;
    }

    /**
     * This reads straight from the key and never triggers a load. It returns -1 when the key has
     * no first id.
     */
    public int getTransactionId() {
        return _key.getIntId(1,-1);
    }
    
    
    public String getTransactionName() throws DataObjectException {
        if (_transactionName==null) {
            load();
        }
        return _transactionName;
    }
   
   
    protected void setCicsOnlineRegionDO(CicsOnlineRegionDO dataObj) {
        _cicsOnlineRegionDO = dataObj;
    }
    
    
    protected void setImsSubsystemDO(ImsSubsystemDO dataObj) {
        _imsSubsystemDO = dataObj;
    }
    
    /**
     * Package-private, so only classes in this package can set the PSB id that loadPsbInfo would
     * otherwise supply.
     */
    void setPsbId(int id) {
        _psbId = id;
    }
    
    
    protected void setRegionId(int id) {
        _regionId = id;
    }
    
    protected void setRegionName(String name) {
        _regionName = name;
    }
    
    protected void setRunUnitId(int id) {
        _runUnitId = id;
    }
    
    protected void setRunUnitName(String name) {
        _runUnitName = name;
    }
    protected void setTransactionName(String name) {
        _transactionName = name;
    }
    
}
