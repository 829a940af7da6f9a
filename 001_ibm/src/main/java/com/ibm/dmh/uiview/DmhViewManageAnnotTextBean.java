package com.ibm.dmh.uiview;

import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhAnnotationText;
import com.ibm.dmh.model.DmhAnnotationTextType;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentBatchJob;
import com.ibm.dmh.model.DmhComponentImsDbd;
import com.ibm.dmh.model.DmhComponentImsPsb;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhComponentMapSetDefinition;
import com.ibm.dmh.model.DmhComponentMember;
import com.ibm.dmh.model.DmhComponentProgram;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.OrderedMap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Manages the annotation text of a single component.
 */

public class DmhViewManageAnnotTextBean extends DmhViewDialogBean
{
   static final String copyright = "Licensed Material - Property of IBM\n" +
                                   "5655-D92\n" +
                                   "(C) Copyright IBM Corp. 2000, 2001\n" +
                                   "The source code for this program is not published or otherwise\n" +
                                   "divested of its trade secrets, irrespective of what has been\n" +
                                   "deposited with the U.S. Copyright Office.";

   DmhComponent      component  = null;
   DmhComponentType  cmpntType  = null;
   DmhComponentKey   key        = null;
   AssetType logicalAssetType = null;
   String logicalAssetId = null;
   HashMap           currentText = null;
   HashMap           newText     = null;
   ArrayList         textClassifications = null;

   /**
    * constructor. Reads the component type and key from the request and initializes the component.
    */
   public DmhViewManageAnnotTextBean()
   {
      boolean isDistributed=false;
      logicalAssetType=AssetType.lookup(getRequest().getUrlParameterInt("cmpntType"),null);
      logicalAssetId=getRequest().getUrlParameterString("key");
      // Type ids below 100 are physical assets and ids above 99 are logical (distributed) assets;
      // getComponentDetailsLink relies on the same split.
      if (logicalAssetType.id.intValue()<100) {
         // This is a physical asset request
         // Get physical asset type and id
         AssetType physicalAssetType=AssetType.lookup(getRequest().getUrlParameterInt("cmpntType"),null);
         String physicalAssetId=getRequest().getUrlParameterString("key");

      // If this is an ambiguous physical object type (i.e. FILE or WAR), resolve according to the distribution structure
      Statement st=null;
      ResultSet rs=null;
      String schemaName=DbAdmin.getSchemaName();
         // Type 9 may be a file inside a distributed structure: its LANGUAGE_CD chooses the
         // distributed asset type, and that type's main table maps the PHYSICAL_ID to an ASSET_ID.
         if (getRequest().getUrlParameterInt("cmpntType")==AssetType.ID_MEMBER) {
         try {
            // This is a file. Need to determine if it lives in a distributed view or not. If it does, resolve the
            // associated distributed asset type and id
            st=DbAdmin.getStatement();
            rs=st.executeQuery("select LANGUAGE_CD from "+schemaName+".DMH_FILE where FILE_ID="+sqlId(logicalAssetId));
            String languageCd=null;
            if (rs.next()) {
               languageCd=rs.getString("LANGUAGE_CD").toLowerCase().trim();
               logicalAssetType=AssetType.lookup((String)DmhComponentMember.distAssetNames.get(languageCd),null);
            } else {System.out.println("select LANGUAGE_CD returned no rows.");}
            rs.close();
            // The language code may not pick a type, or the query may find no row; either way
            // isDistributed stays false and the physical values are restored below.
            if (logicalAssetType!=null) {
               rs=st.executeQuery("select ASSET_ID from "+logicalAssetType.mainTable+" where PHYSICAL_ID="+sqlId(logicalAssetId));
               if (rs.next()) {
                  logicalAssetId=rs.getString("ASSET_ID");
                  isDistributed=true;
               }
            }
         }catch(Exception e) {e.printStackTrace(System.err);}
         finally {
            DbAdmin.close(rs);
            DbAdmin.close(st);
            DbAdmin.closeThreadConnection();
         }
      } else if (getRequest().getUrlParameterInt("cmpntType")==AssetType.ID_LIBRARY) {
         // Run a union across the distributed component tables to find the logical asset type and id.

         String sql="select 'Ear' as ASSET_TYPE,ASSET_ID from "+schemaName+".DMH_EAR where PHYSICAL_ID="+sqlId(logicalAssetId)+
                    " union all select 'War' as ASSET_TYPE,ASSET_ID from "+schemaName+".DMH_WAR where PHYSICAL_ID="+sqlId(logicalAssetId)+
                    " union all select 'EjbJar' as ASSET_TYPE,ASSET_ID from "+schemaName+".DMH_EJBJAR where PHYSICAL_ID="+sqlId(logicalAssetId)+
                    " union all select 'J2eeClient' as ASSET_TYPE,ASSET_ID from "+schemaName+".DMH_J2EECLIENT where PHYSICAL_ID="+sqlId(logicalAssetId)+
                    " union all select 'Archive' as ASSET_TYPE,ASSET_ID from "+schemaName+".DMH_ARCHIVE where PHYSICAL_ID="+sqlId(logicalAssetId)+
                    " union all select 'Rar' as ASSET_TYPE,ASSET_ID from "+schemaName+".DMH_RAR where PHYSICAL_ID="+sqlId(logicalAssetId);
         // Only the first row of the union is used. The ASSET_TYPE literal ('Ear', 'War', ...) is
         // the name passed to AssetType.lookup.
         try {
            st=DbAdmin.getStatement();
            rs=st.executeQuery(sql);
            if (rs.next()) {
               logicalAssetType=AssetType.lookup(rs.getString("ASSET_TYPE"));
               logicalAssetId=rs.getString("ASSET_ID");
               isDistributed=true;
            }
         }catch(Exception e) {e.printStackTrace(System.err);}
           finally {
              DbAdmin.close(rs);
              DbAdmin.close(st);
              DbAdmin.closeThreadConnection();
           }
      }
      // This restore is needed even after a lookup succeeded, because a type found from the
      // language code with no matching ASSET_ID row would otherwise stay in logicalAssetType.
      if (!isDistributed) {
         logicalAssetType=physicalAssetType;
         logicalAssetId=physicalAssetId;
      }
      // The component always holds the physical asset. The logical type and id are kept only for
      // the log line and the details link.
      setComponent(physicalAssetType.id.intValue(),physicalAssetId);   // Translate back into a physical asset at this point
      } else {
         // A logical request is mapped back to physical type 9 when its physical table is
         // DMH_FILE, and to 23 otherwise. If no physical id is found, getDistPhysicalId gives "0".
         setComponent(logicalAssetType.physicalTable.equalsIgnoreCase("DMH_FILE")?AssetType.ID_MEMBER:AssetType.ID_LIBRARY,getDistPhysicalId(logicalAssetType,logicalAssetId));
      }
      if (DmhLog.isEnabled)
         DmhLog.write("DmhViewManageAnnotTextBean", "DmhViewManageAnnotTextBean::constructor:  cmpntTypeId = " + logicalAssetType.id + ", key = " + logicalAssetId);
   }

   /**
    * Keeps only a plain integer id so a request value cannot alter the SQL text;
    * anything else becomes null and matches no rows.
    */
   private static String sqlId(String id) {
      // For example " 0042 " becomes "42". "12abc" or a null id becomes "null", and a comparison
      // with null in SQL matches no row.
      try {
         return String.valueOf(Long.parseLong(id.trim()));
      }
      catch(RuntimeException e) {
         return "null";
      }
   }

   /**
    * Retrieve the physical id of a given distributed asset type and id
    *
    * @param logicalAssetType AssetType object representing the distributed asset type
    * @param logicalAssetId the virtual id of the asset.
    */
   public static String getDistPhysicalId(AssetType logicalAssetType,String logicalAssetId) {
      // Returns the first PHYSICAL_ID found. Returns "0" when no row matches or the query throws
      // SQLException; other runtime exceptions are not caught here.
      Logger logger = LoggerMgr.getMainLogger();
      Statement s = null;
      ResultSet r = null;
      String query = null;
      try {
        s = DbAdmin.getStatement();
        query = "select PHYSICAL_ID from "+logicalAssetType.mainTable+" where ASSET_ID = "+sqlId(logicalAssetId);
        r = s.executeQuery(query);
        if(r.next()) {
          return r.getString(1);
        } else {
          logger.logErr(2,"The following query returned zero rows...["+query+"]");
        }
      }
      catch(SQLException e) {
        logger.logErr(2,"The following query caused an exception...["+query+"]",e);
        return "0";
      }
      finally {
        DbAdmin.close(s);
        DbAdmin.close(r);
        DbAdmin.closeThreadConnection();
      }
      return "0";
   }

   /**
    * sets the component type and key for this bean
    */
   public void setComponent(int cmpntTypeId, String key)
   {
      if (DmhLog.isEnabled)
         DmhLog.write("DmhViewManageAnnotTextBean", "DmhViewManageAnnotTextBean::setComponent(" + cmpntTypeId + "," + key + ")");
      DmhComponentType t = DmhComponentType.getComponentTypeWithId(cmpntTypeId);
      DmhComponentKey k = new DmhComponentKey(key);
      if (DmhLog.isEnabled)
         DmhLog.write("DmhViewManageAnnotTextBean", "DmhComponentType t <" + t + ">, DmhComponentKey <" + k + ">");
      // Type and key must be assigned before getComponent, which builds the component from these
      // two fields whenever the component field is null.
      this.cmpntType = t;
      this.key = k;
      this.component = getComponent();
      if (DmhLog.isEnabled)
         DmhLog.write("DmhViewManageAnnotTextBean", "DmhViewManageAnnotTextBean::setComponent():  <" + this.component.toString() + ">");
   }

   /**
    * using an already-existing component here.... the DmhComponent object
    * has everything needed to get properties...
    */
   public void setComponent(DmhComponent component)
   {
      this.component = component;
      this.cmpntType = component.getType();
      this.key = component.getKey();
      if (DmhLog.isEnabled)
         DmhLog.write("DmhViewManageAnnotTextBean", "DmhViewManageAnnotTextBean::setComponent():  <" + this.component.toString() + ">");
   }

   /**
    * implement to validate requests
    */
   protected void validate()
   {
      if (DmhLog.isEnabled)
         DmhLog.write("DmhViewManageAnnotTextBean", "DmhViewManageAnnotTextBean validate() called");

      // Blank keys are rejected before any lookup. getName on the mapped component is used as an
      // existence probe, and any Throwable it raises becomes an IllegalArgumentException.
      if ((key.toString() == null) || (key.toString().equals("")))
      {
         throw new IllegalArgumentException("key is invalid:  " + key.toString());
      }
      try
      {
         getRealComponent().getName();
      }
      catch (Throwable e)
      {
         throw new IllegalArgumentException("component doesn't exist. cmpntTypeId=" + cmpntType.toString() + " key=" + key.toString());
      }
      if (DmhLog.isEnabled)
         DmhLog.write("DmhViewManageAnnotTextBean", "DmhViewManageAnnotTextBean validated ok");
   }

   /**
    * process the request - may load or change data, but should not generate html output
    */
   protected void process()
   {
      if (DmhLog.isEnabled)
         DmhLog.write("DmhViewManageAnnotTextBean", "DmhViewManageAnnotTextBean process() called");

      // read new value from url
      boolean updated=false;
      // Every submitted value is read into newText even when one is too long, so the invalid
      // branch below can show all of them again.
      boolean validated=this.getNewAnnotationText();
      if (validated) {
         this.initCurrentAnnotationText();

         // write the changed annotation text values
         Iterator k = this.newText.keySet().iterator();
         DmhAnnotationText oldAnnotText;
         Integer textType=null;
         String oldValue=null, newValue=null;
         while (k.hasNext()) {
            textType = (Integer)k.next();
            if (DmhLog.isEnabled)
               DmhLog.write("DmhViewManageAnnotTextBean", "looking through new text...textType=" + textType );
            newValue = (String) this.newText.get(textType);
            if (DmhLog.isEnabled)
               DmhLog.write("DmhViewManageAnnotTextBean", "looking through new text...textType=" + newValue );
            // A type with no stored row gets a fresh DmhAnnotationText with a null value, so any
            // non-null submission counts as a change.
            if (this.currentText.containsKey(textType)) {
               oldAnnotText = (DmhAnnotationText) this.currentText.get(textType);
            }
            else
               oldAnnotText = new DmhAnnotationText(this.getRequest(), cmpntType, key, textType.intValue(),null);
            oldValue = oldAnnotText.getValue();
            if (isNewValue(oldValue, newValue)) {
               if (DmhLog.isEnabled)
                  DmhLog.write("DmhViewManageAnnotTextBean", "writing new value: " + newValue);
               oldAnnotText.setValue(newValue);
               updated = true;
            }
         }
         if (updated) {
            // The success message is set, and the caches cleared, only when no other message is
            // pending. Clearing component, currentText and newText makes the next getter reload
            // from the database.
            if (!this.hasMessage()) {
               this.setMessage(MsgMgr.dmh5013i());
               // force regeneration of 'component' and 'currentText' members next time they're used
               this.component = null;
               this.currentText = null;
               this.newText = null;
            }
         }
      }
      else {
         // On invalid input the submitted values replace currentText, so getTextValue returns what
         // was typed rather than what is stored.
         if (this.newText != null) {
            // Replace the current annotation text values with the submitted ones
            this.currentText = new HashMap();
            Iterator k = this.newText.keySet().iterator();
            Integer textType=null;
            String textValue=null;
            while (k.hasNext()) {
               textType=(Integer) k.next();
               textValue=(String) this.newText.get(textType);
               if (DmhLog.isEnabled)
                  DmhLog.write("DmhViewManageAnnotTextBean", "Adding (" + textType + ", " + textValue + ") pair to current text collection");
               DmhAnnotationText annotText = new DmhAnnotationText(this.dmhRequest, this.cmpntType, this.key, textType.intValue(), textValue);
               currentText.put(textType, annotText);
            }
         }
      }
   }

   /**
    * check to see if the new value given should replace the old one.
    */
   private boolean isNewValue(String oldval, String newval)
   {
      if (DmhLog.isEnabled)
         DmhLog.write("DmhViewManageAnnotTextBean", "isNewValue(" + oldval+", "+newval + ")");
      // null against null is no change. null against "" counts as a change, and so does "" against
      // null.
      if (oldval == null)
      {
         if (newval == null) return false;
         else return true;
      }
      if (newval == null) return true;
      if (!oldval.equals(newval)) return true;
      return false;
   }


   /**
    * returns the component object generically.
    * this is usually only used to get properties of the object.
    */
   public DmhComponent getComponent()
   {
      // The component is built only while the field is null. process sets it to null after an
      // update so the next call rebuilds it.
      if (this.component == null)
      {
         this.component = DmhModel.makeComponent(this.getRequest(), this.key.toString(), this.cmpntType.toString());
      }
      if (DmhLog.isEnabled)
         DmhLog.write("DmhViewManageAnnotTextBean", "DmhViewManageAnnotTextBean::getComponent():  <" + this.component.toString() + ">");
      return this.component;
   }

   /**
    * mapping routine for DMEF members...
    */
   public DmhComponent getRealComponent()
   {
      // When the component is not a member, or matches none of the member kinds below, the generic
      // component is returned unchanged.
      DmhComponent result = getComponent();
      if (isMember())
      {
         if (DmhLog.isEnabled)
            DmhLog.write("DmhViewManageAnnotTextBean", "DmhViewManageAnnotTextBean::getRealComponent():  component isMember...");
         if (getMember().isProgram())
         {
            if (DmhLog.isEnabled)
               DmhLog.write("DmhViewManageAnnotTextBean", "DmhViewManageAnnotTextBean::getRealComponent():  component isProgram...");
            result = (DmhComponent) getMember().getProgram();
         }
         else if (getMember().isBatchJob())
         {
            if (DmhLog.isEnabled)
               DmhLog.write("DmhViewManageAnnotTextBean", "DmhViewManageAnnotTextBean::getRealComponent():  component isBatchJob...");
            result = (DmhComponent) getMember().getBatchJob();
         }
         else if (getMember().isImsDbd())
         {
            if (DmhLog.isEnabled)
               DmhLog.write("DmhViewManageAnnotTextBean", "DmhViewManageAnnotTextBean::getRealComponent():  component isImsDbd...");
            result = (DmhComponent)getMember().getImsDbd();
         }
         else if (getMember().isImsPsb())
         {
            if (DmhLog.isEnabled)
               DmhLog.write("DmhViewManageAnnotTextBean", "DmhViewManageAnnotTextBean::getRealComponent():  component isImsPsb...");
            result = (DmhComponent) getMember().getImsPsb();
         }
         else if (getMember().isBMSMap())
         {
            if (DmhLog.isEnabled)
               DmhLog.write("DmhViewManageAnnotTextBean", "DmhViewManageAnnotTextBean::getRealComponent():  component isBMSMapSet...");
            result = (DmhComponent) getMember().getBMSMapSet();
         }
      }
      if (DmhLog.isEnabled)
         DmhLog.write("DmhViewManageAnnotTextBean", "DmhViewManageAnnotTextBean::getRealComponent():  <" + result.toString() + ">");
      return result;
   }

   /**
    * is the active component a DMEF member?
    */
   public boolean isMember()
   {
      boolean result = false;
      if ((getComponent() instanceof DmhComponentMember) ||
         (getComponent() instanceof DmhComponentBatchJob) ||
         (getComponent() instanceof DmhComponentProgram) ||
         (getComponent() instanceof DmhComponentImsDbd) ||
         (getComponent() instanceof DmhComponentImsPsb) ||
         (getComponent() instanceof DmhComponentMapSetDefinition))
      {
         result = true;
      }
      return result;
   }

   /**
    * get the active component back as a member for convenience...only
    * call this when isMember returns true.
    */
   public DmhComponentMember getMember()
   {
      // Returns null when the component is not a member.
      DmhComponentMember member = null;
      if (isMember())
      {
         member = (DmhComponentMember) getComponent();
      }
      return member;
   }

   /**
    * convenience...get the active component type.
    */
   public String getComponentType()
   {
      return getRealComponent().getType().getDescription(getRequest());
   }


   public String getComponentDetailsLink() {
      // Logical assets (ids above 99) link to the distribution servlet with the URL-encoded
      // logical id. Physical assets use the component's own details link.
      if (logicalAssetType.id.intValue()>AssetType.ID_MAX_MVS) {
         return "<a target='_blank' href='"+ConfigMgr.get("Urls.DistServlet")+"?SQL=DetailView&Name="+logicalAssetType.name+"&Id="+urlParam(logicalAssetId)+"'>"+getRealComponent().getName()+"</a>";
      } else {
         return getRealComponent().getDetailsLink("_blank");
      }

   }

   /**
    * Encodes a value for use as a URL query parameter.
    */
   private static String urlParam(String value) {
      // A null value becomes the text "null".
      if (value == null)
         return String.valueOf(value);
      try {
         return URLEncoder.encode(value, "UTF-8");
      }
      catch(UnsupportedEncodingException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Initialize the hash table containing the existing annotation text for the
    * current component
    */
   private void initCurrentAnnotationText()
   {
     if (DmhLog.isEnabled)
        DmhLog.write("DmhViewManageAnnotTextBean", "initCurrentAnnotationText() entered...");

      HashMap  results = new HashMap();
      DmhRequest  dmhRequest  = DmhRequest.currentRequest();
      DmhResultSet  rs = null;
      String key1 = "related_id_1="+key.getId1();
      String key2 = " and related_id_2=";
      String key3 = " and related_id_3=";

      try {
         // When id2 or id3 is missing, the query compares with 0 rather than null. For ids 17,
         // none, none the condition reads "related_id_1=17 and related_id_2=0 and related_id_3=0".
         String sql = "SELECT  attr_type_id, char_value FROM $(SCHEMA).dmh_char_property where cmpnt_type_id="+cmpntType.getId()+" and "+key1;

         // if id2 for the component object passed in to set component is
         // blank, alter sql to query for zero instead of null
         if (key.hasId2())
            sql = sql + key2+key.getId2();
         else
            sql = sql + key2+"0";
         // if id3 for the component object passed in to set component is
         // blank, alter sql to query for zero instead of null
         if (key.hasId3())
            sql = sql + key3+key.getId3();
         else
            sql = sql + key3+"0";
         rs = DmhDatabase.executeQuery(sql);
         DmhAnnotationText annotText;
         Integer typeId;
         int id;
         String sValue;
         while (rs.next())
         {
           id = rs.getInt("attr_type_id");
           sValue = rs.getString("char_value");
           typeId = new Integer(id);
           annotText = new DmhAnnotationText(dmhRequest, this.cmpntType, this.key, id, sValue);
           if (DmhLog.isEnabled)
              DmhLog.write("DmhViewManageAnnotTextBean", "Adding (" + id + ", " + sValue + ") pair to current text collection");
           // Rows are keyed by attr_type_id, so a later row with the same type replaces an earlier
           // one.
           results.put(typeId, annotText);
         }
         // currentText is assigned only after every row has been read. If the query fails, the
         // previous map is kept.
         this.currentText = results;
      }
      finally {
         if (rs != null) rs.close();
      }
      if (DmhLog.isEnabled)
         DmhLog.write("DmhViewManageAnnotTextBean", "Contents of currentText: " + this.currentText.toString());
   }



   public String[] getTextClassifications() {

      // The descriptions are cached per bean in the order of the OrderedMap; resetDescriptions
      // clears this cache together with the shared type cache.
      if (this.textClassifications == null) {
         OrderedMap classificationTypes = DmhAnnotationTextType.getDescriptions(this.getRequest());
         // Initialize the classification description collection.
         this.textClassifications = new ArrayList(classificationTypes.values());
      }
      return (String[]) textClassifications.toArray(new String[0]);
   }

   public void resetDescriptions() {
      DmhAnnotationTextType.reset();
      this.textClassifications = null;
   }

   /**
    * getNewAnnotationText - Collect new annotation text via cgi variables.
    *
    * returns true for valid inputs, false for invalid inputs
    */
   private boolean getNewAnnotationText()
   {
      if (DmhLog.isEnabled)
         DmhLog.write("DmhViewManageAnnotTextBean", "getNewAnnotationText() entered...");

      boolean valid = true;
      this.newText = new HashMap();
      this.getTextClassifications();
      Iterator i = this.textClassifications.iterator();
      String sTextType;
      Integer intTextType;
      String sValue=null;
      while (i.hasNext()) {
         sTextType = (String)i.next();
         int iTextType = DmhAnnotationTextType.toInteger(this.getRequest(), sTextType);
         intTextType = new Integer(iTextType);
         if (DmhLog.isEnabled)
            DmhLog.write("DmhViewManageAnnotTextBean", "looking for URL parameter:"+sTextType);
         // The value of each type comes from the parameter "annot_" plus its id; type 3, for
         // example, reads "annot_3".
         sValue =  this.getRequest().getUrlParameterString("annot_"+iTextType);
         // Checking stops at the first invalid value so that only that value sets the message, but
         // every value is still stored in newText.
         if (valid)
            valid = this.isValid(sValue);
         if (DmhLog.isEnabled)
            DmhLog.write("DmhViewManageAnnotTextBean", "Adding (" + iTextType + ", " + sValue + ") pair to newText");
         newText.put(intTextType, sValue);
      }
      if (DmhLog.isEnabled)
          DmhLog.write("DmhViewManageAnnotTextBean", "Contents of newText:"+this.newText.toString()+", Valid = "+valid);
      return valid;
   }




   /**
    * get the current value of the annotation text with given type (for current component)
    */
   private String getCurrentAnnotationTextFor(Integer iType)
   {
      // Both overloads load currentText on first use; the invalid branch of process may already
      // have filled it with submitted values.
      if (currentText == null)
         this.initCurrentAnnotationText();
      String value = null;
      if (this.currentText.containsKey(iType)) {
         DmhAnnotationText annotText = (DmhAnnotationText) this.currentText.get(iType);
         value = annotText.getValue();
      }
      if (DmhLog.isEnabled)
         DmhLog.write("DmhViewManageAnnotTextBean", "getCurrentAnnotationTextFor("+iType+"): returning value=<"+value+">");
      return value;
   }

   /**
    * get the current value of the annotation text with given type (for current component)
    */
   private String getCurrentAnnotationTextFor(String sType)
   {
      int iType = DmhAnnotationTextType.toInteger(this.getRequest(), sType);

      if (this.currentText == null)
         this.initCurrentAnnotationText();
      String value = null;
      Integer intType = new Integer(iType);
      if (this.currentText.containsKey(intType)) {
         DmhAnnotationText annotText = (DmhAnnotationText) this.currentText.get(intType);
         value = annotText.getValue();
      }
      if (DmhLog.isEnabled)
         DmhLog.write("DmhViewManageAnnotTextBean", "getCurrentAnnotationTextFor("+sType+"): returning value=<"+value+">");
      return value;
   }

   public int getTextTypeId(String textType)
   {
      return DmhAnnotationTextType.toInteger(this.getRequest(), textType);
   }

   public String getTextValue(String textType)
   {
      return this.getCurrentAnnotationTextFor(textType);
   }



   /**
    * Verify that the new text value supplied is of the specified length
    *
    * returns true for valid inputs, false for invalid inputs.  If invalid input
    * is encountered, then the message property is set.
    */
   private boolean isValid(String newValue)
   {
      boolean valid = true;
      // A null value is valid. Up to 235 characters is accepted, and 236 is rejected with a
      // message that states the 235 limit.
      if ((newValue != null) && (newValue.length() > 235))
      {
         valid = false;
         this.setMessage(MsgMgr.dmh5014e(String.valueOf(235)));
      }
      return valid;
   }

}
