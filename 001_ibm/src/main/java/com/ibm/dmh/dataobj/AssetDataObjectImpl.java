package com.ibm.dmh.dataobj;

import com.ibm.dmh.dataobj.zos.ApplicationDO;
import com.ibm.dmh.dataobj.zos.DmhComponentDO;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.model2.ObjectType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is the super class of all asset specific Asset Data Object subclasses.  The Data Object
 * captures indivdiual assets from a single managed resource (DSE), specifically the DSE that the
 * Data Object was loaded from.  An Asset Data Object can contain relationships to other Asset Data
 * Objects, but not necessarily in the same DSE.  The Data Object is caputred at a point in time,
 * and this data contained in the Data Object is not kept up to date.  In addition, interactions
 * with Data Objects may be performed across sesions.  If you need a long running transaction,
 * Work Objects should be used.
 *
 */
public abstract class AssetDataObjectImpl extends DataObjectImp implements AssetDataObject {
	
	final static String copyright = "Licensed Material - Property of Examplesoft\n5655-D92\n(C) Copyright Examplesoft 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";
	protected DataObjectKey _key;  // needed fir AssetDataObjectImp to implement getKey()
	protected ObjectType _type;  // needed fir AssetDataObjectImp to implement getType()
	//  Application list.  We cache this since in some cases we want to reference the application
	//   but not actually save it to the database.  We can't do this if we get the list from the
	//   database everytime.
	protected List _applications = null;

	
	public AssetDataObjectImpl(){
		super();
	}
	
	/**
	 * Only DmhComponentDO subclasses return a value. Any other subclass gets null for every
	 * attribute name.
	 */
	public Object getAttributeValue(String attributeName){
		String returnValue = null;
		// This implementation assumes the DSE is DmhModel
		if ( this instanceof DmhComponentDO ) {
			DmhComponentDO thisComponentDO = (DmhComponentDO)this;
			DmhComponent thisDmhComponent = thisComponentDO.getDmhComponent();
			returnValue = thisDmhComponent.getAttributeValue(attributeName);
		}

		return returnValue;
	}
	
	public final DataObjectKey getKey(){
		return _key;
	}
	
	public abstract String getName();
	
	public ObjectType getType(){
		return _type;
	}

	/**
	 * The model component this data object stands for. Subclasses that have one override this;
	 * here it is null.
	 */
	public DmhComponent getDmhComponent() {
		return null;
	}
	
	// @see com.ibm.dmh.dataobj.AssetDataObject#getRelatedDOs(java.lang.String)
	  public AssetDataObject[] getRelatedDOs(String relationshipName) {

	    // Components whose type has no loadable data object class are dropped. The result can
	    // therefore be shorter than the related component list, and it is empty for subclasses
	    // other than DmhComponentDO.
	    ArrayList dObjList = new ArrayList();

	    // This implementation assumes the DSE is DmhModel
	    if ( this instanceof DmhComponentDO ) {
	      DmhComponentDO thisComponentDO = (DmhComponentDO)this;
	      DmhComponent thisDmhComponent = thisComponentDO.getDmhComponent();
	      DmhComponent[] components = thisDmhComponent.getRelatedComponents(relationshipName);
	      for (int i = 0; i < components.length; i++) {
	        AssetDataObject dobj = getDOFromComponent(components[i]);
	        if (dobj != null) {
	          dObjList.add(dobj);
	        }
	      }
	    }
	    AssetDataObject[] returnDOs = new AssetDataObject[ dObjList.size() ];
	    Iterator it = dObjList.iterator();
	    int i = 0;
	    while (it.hasNext()) {
	      returnDOs[i++] = (AssetDataObject) it.next();
	    }
	    return returnDOs;
	  }  

	/* (non-Javadoc)
	 * @see com.ibm.dmh.dataobj.DataObject#load()
	 */
	public abstract void load() throws DataObjectException;
	
	public String toString() {
	  StringBuffer s = new StringBuffer();
	  // Needs _key and _type to be set, or this throws NullPointerException.
	  s.append(getKey().toString())
	   .append("(").append(getType().getName()).append(")");
	  return s.toString();
	}

	/**
	   * Returns the Asset Data Object from the component.
	   * The Data Object is taken from the Thread's Data Object register if present,
	   * otherwise a new one is created and registered.
	   *
	   * @param component
	   * @return
	   */
		private AssetDataObject getDOFromComponent(DmhComponent component) {
			
			//Retrieve the Asset Type from the Agent Type Id
			Integer compTypeId = new Integer(component.getType().getId());
			// An unknown type id falls back to AssetType.UNKNOWN_TYPE. The class name is still
			// built from it, and a failed class lookup is only logged.
			AssetType assetType = AssetType.lookup(compTypeId, AssetType.UNKNOWN_TYPE);
			// The key always has three integer parts taken from the component's three ids.
			// Register entries for components must be keyed the same way to match.
			DataObjectKey key = new DataObjectKeyImpl(component.getKey().getId1(),component.getKey().getId2(),component.getKey().getId3());
			// Reusing the registered object keeps one Java object per asset on this thread.
			AssetDataObject aDO = AssetDataObjectRegister.getDataObject(assetType,key);
			if (aDO == null){
				// The class name follows a convention: the zos package, then the asset type name,
				// then "DO". For example, Application gives com.ibm.dmh.dataobj.zos.ApplicationDO.
				String className = new StringBuffer().append("com.ibm.dmh.dataobj.zos.").append(assetType.name).append("DO").toString();
				Class doClass = null;
				try {
					// A missing class is logged, not thrown. The method then returns null and
					// getRelatedDOs skips the component.
					doClass = Class.forName(className);
				} catch (ClassNotFoundException e) {
					Logger l = LoggerMgr.getMainLogger();
					WsaaMessage logMsg = MsgMgr.dmh9999i(new StringBuffer().append("Exception finding zOS data object class: ")
					.append(className).append(" typeId=")
					.append(String.valueOf(compTypeId)).toString());
					l.log(1, logMsg);
				}
				if (doClass != null){
					// Found it... construct an instance...
				  Class keyClass;
				  // The DataObjectKey class is resolved once and cached in a static field.
				  // Concurrent first calls only resolve the same class twice.
				  if(dataObjectKeyClass != null) {
				    keyClass = dataObjectKeyClass;
				  } else {
				    // This runs outside the try below, so a missing DataObjectKey class escapes as
				    // NoClassDefFoundError.
				    keyClass = classForName("com.ibm.dmh.dataobj.DataObjectKey");
				    dataObjectKeyClass = keyClass;
				  }
				  Class[] parmClasses = {keyClass};
					try {
						// Every data object class needs a public constructor that takes a single
						// DataObjectKey.
						Constructor doConstructor = doClass.getConstructor(parmClasses);
						Object[] constructorParms = {key};
						AssetDataObject newDataObject = (AssetDataObject)doConstructor.newInstance(constructorParms);
						// If an object with the same type and key was registered first, that
						// earlier object is returned instead of newDataObject.
						aDO = AssetDataObjectRegister.registerDataObject(newDataObject);
					} catch (Exception e) {
						Logger l = LoggerMgr.getMainLogger();
						WsaaMessage logMsg = MsgMgr.dmh9999i(new StringBuffer().append("Exception creating data object class: ")
						.append(className).append(" typeId=")
						.append(String.valueOf(compTypeId)).toString());
						l.log(1, logMsg);
					}
				}
			}
			return aDO;
		}

		/**
		   * Loads the applications into the cache only from the database. If the applications have been added as referenced to this
		   *   object but not yet saved to the database then the cache will be overwritten
		   *
		   * @throws DataObjectException
		   */
		  private void loadApplications() throws DataObjectException {
		    List apps = new LinkedList();
		    StringBuffer sql = new StringBuffer();
		    sql.append("SELECT appl.application_id ")
		        .append(", appl.related_id_2") .append(" FROM $(SCHEMA).dmh_appl_cmpnt appl")
		       .append(" WHERE appl.cmpnt_type_id = ?").append(" AND appl.related_id_1 = ?");
		    // Only the first key part is bound to related_id_1. If that part is not a number, 0 is
		    // bound instead. A File is assigned as a member and a Container as a library (ApplicationDO).
		    Object[] parms = new Object[] {
		      getType().getName().equals("File") ? new Integer(AssetType.ID_MEMBER)
		        : getType().getName().equals("Container") ? new Integer(AssetType.ID_LIBRARY) : getType().getId(),
		      new Integer(getKey().getIntId(1,0))
		    };
		    DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
		    rs.setAutoTrim(true);
		    while (rs.next()) {
		      int appId = rs.getInt("application_id");
		      DataObjectKey key = new DataObjectKeyImpl(appId);
		      // Application data objects are shared through the thread register. One is created
		      // and registered only when none is there yet.
		      AssetDataObject appDO = AssetDataObjectRegister.getDataObject(AssetType.lookup("Application"), key);
		      if (appDO == null) {
		        appDO = AssetDataObjectRegister.registerDataObject(new ApplicationDO(key));
		      }
		      apps.add(appDO);
		    }
		    rs.close();
		    _applications = apps;
		  }
		  
		  public List getApplications() throws DataObjectException {
			    // The list loads once. Later calls return the cached list, including applications
			    // added to it but not saved.
			    if (_applications == null){
			 	   loadApplications();
			    }
			    return _applications;
			  }

		  /**
		   * Deletes the saved DMH component of this Data Object. Note that a delete of the attributes must be
		   * specifically requested. Otherwise, the component entry in DMH_CMPNT table will be removed.
		   * The delete of the DMH component will result in the deletion of all relationships with other components.
		   *
		   * @throws DataObjectException
		   */
		  public void delete() throws DataObjectException {
		    DmhComponent dmhComponent = null;
		    dmhComponent = DmhModel.makeComponent(getKey().getStringId(), getType().getName());
		    // makeComponent may return null. In that case nothing is deleted and no error is
		    // raised.
		    if (dmhComponent != null)
		      dmhComponent.deleteComponent();
		  }
		  
		  static final Class classForName(final String className) {
		      Class result = null;
		      try {
		        result = Class.forName(className);
		      }
		      catch (final ClassNotFoundException ex) {
		        // A missing class becomes NoClassDefFoundError, an Error, so callers that catch
		        // only Exception do not intercept it.
		        throw new NoClassDefFoundError(ex.getMessage());
		      }
		      return result;
		    }
		  
		  // cached DataObjectKey class used to look up data object constructors
		  static Class dataObjectKeyClass;

}
