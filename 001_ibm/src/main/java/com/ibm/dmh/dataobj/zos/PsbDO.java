package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentImsPsb;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;

/**
 * Data Object for PSB information asset
 */
public class PsbDO extends AssetDataObjectImpl implements DmhComponentDO {

   static final String copyright = "Licensed Material - Property of Example\n5655-D92\n(C) Copyright Example Corp. 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

   public static final String ASSET_TYPE_NAME = "ImsPsb";

   private String _psbName = null;
   private String _compat = null;
   private String _language = null;
   private int _fileId = -1;
   private FileDO _fileDO = null;

   /**
    * PsbDO constructor
    * 
    * @param key DO key
    */
	public PsbDO(DataObjectKey key) throws DataObjectException {
		super();
		// Only the integer id taken from the given key is kept; a missing id becomes -1, the value
		// getPsbId() then returns.
		_key = new DataObjectKeyImpl(key.getIntId(1, -1));
		_type = AssetType.lookup(ASSET_TYPE_NAME);
   }

   /**
    * Method to get the corresponding DmhComponent object from the Model
    * */
   public DmhComponent getDmhComponent() {
      // Builds a new component object on every call; nothing is cached here.
      DmhComponentKey cKey = new DmhComponentKey(getKey().getIntId(1,0));
      return new DmhComponentImsPsb(null, cKey);
   }
   

   /**
    * Method that returns name of the PSB
    */
   public String getName() {
      return getPsbName();
   }

   /**
    * Method to load a DmhComponent object using its key
    * */
   public void load() {
      // Sets only name, compatibility and language; the member id and FileDO are filled only by
      // loadFile().
      DmhComponentImsPsb p = (DmhComponentImsPsb)getDmhComponent();
      setAttributes(p);
   }
   
   /**
    * Method to load the psb info from data base
    * If successful, PsbDO attribute values get set
    */
	private void loadFile() throws DataObjectException {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT psb.psbname")
			   .append(", psb.member_id")
			   .append(", psb.compat")
			   .append(", psb.language")
			   .append(" FROM $(SCHEMA).DMH_IMS_PSB psb")
			   .append(" WHERE psb.PSB_ID = ?");

		Object[] parms = new Object[] {new Integer(this.getPsbId())};
		DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
      	rs.setAutoTrim(true);
      	if(rs.next()) {
         // create a FileDO for the psb's member 
         int fileId = rs.getInt("member_id");
         this.setFileId(fileId);
         DataObjectKey key = new DataObjectKeyImpl(fileId);
         _fileDO = (FileDO) AssetDataObjectRegister.getDataObject(AssetType.lookup("File"), key);
		 if (_fileDO == null) {
		     _fileDO = (FileDO) AssetDataObjectRegister.registerDataObject(new FileDO(key));
		  }
         _psbName = rs.getString("psbName");
         _compat = rs.getString("compat");
         _language = rs.getString("language");
      	}
      	rs.close();
   }

   /**
    * Set the ipm psb attributes.
    */
   protected void setAttributes(DmhComponentImsPsb p) {
		setPsbName(p.getName());
		_compat = p.getCompatibility();
		_language = p.getLanguage();
   }
   
   /**
    * Return the value of Compat
    */
	public String getCompatibility() throws DataObjectException {
		// A null compatibility value sends the query again on every call.
		if (_compat == null) {
		  loadFile();
		}
		return _compat;
	}   

   /**
    * Return the value of language
    */
	public String getLanguage() throws DataObjectException {
		if (_language == null) {
		  loadFile();
		}
		return _language;
	}
	   
	/**
	 * get the value Of Psb Id
	 * 
	 * @return  psb id
	 */
	public int getPsbId() {
		// The PSB id comes only from the key and is never loaded from the database.
		return (this._key.getIntId(1, -1));
	}



	/**
	 * get PSB name
	 * 
	 * @return PSB name
	 */
	public String getPsbName() {
		// The name comes from the model component through load(), not from the PSB query, so this
		// getter throws no DataObjectException.
		if (_psbName == null) {
		  load();
		}
		return _psbName;
	}


	/**
	 * get the value Of FileId, which is the member id of the PSB
	 * 
	 * @return fileId
	 */
	public int getFileId() throws DataObjectException {
		// -1 marks "not yet loaded"; if the query finds no row, the value stays -1 and each later
		// call queries again.
		if (_fileId < 0) {
			loadFile();
		}
		return _fileId;
	}
	
	/**
	 * get the FileDO of the PSB's member
	 * @return FileDO
	 */
	public FileDO getFileDO() throws DataObjectException {
	    // Stays null when no PSB row matches this id.
	    if (_fileDO == null) {
	    	loadFile();
	    }
		return _fileDO;
	}
	
   /**
    * set the PSB name
    * 
    * @param name PSB name
    */
	private void setPsbName(String name) {
		this._psbName = name;
	}
	
	   /**
     * set the member id of the PSB
     * 
     * @param fileId unique identifier for the member.
     */
	private void setFileId(int fileId) {
	   _fileId = fileId;
	}
}
