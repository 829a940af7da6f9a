/*
 * Represents one step of a batch job, keyed by the pair (batch job id, step sequence). load() runs
 * one joined query that fills the step name, run unit id, member id (kept as the file id) and site
 * id, and the id getters call it lazily. The related BatchJobDO, FileDO and RunUnitDO are each
 * resolved once through AssetDataObjectRegister. DD names are not loaded from the database: code
 * in this package adds them with addDDName and tests them with referencesDDName.
 */
package com.ibm.dmh.dataobj.zos;

import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.AssetDataObjectRegister;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.util.DmhException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Data Object class for access to Job Step data
 */

public class JobStepDO extends AssetDataObjectImpl
{
   static final String copyright =
      "Licensed Material - Property of IBM\n" + //$NON-NLS-1$
      "5655-D92\n" + //$NON-NLS-1$
      "(C) Copyright IBM Corp. 2004\n" + //$NON-NLS-1$
      "The source code for this program is not published or otherwise\n" + //$NON-NLS-1$
      "divested of its trade secrets, irrespective of what has been\n" + //$NON-NLS-1$
      "deposited with the U.S. Copyright Office."; //$NON-NLS-1$
   
   public static final String ASSET_TYPE_NAME = "JobStep"; //$NON-NLS-1$
   
   private String   _jobStepName = null;
   private int      _runUnitId = -1;
   private int      _fileId    = -1;
   private int      _siteId    = -1;
   private RunUnitDO   _runUnitDO = null;
   private FileDO   _fileDO = null;
   private BatchJobDO _batchJobDO = null;

   /**
    * Null until addDDName or referencesDDName first runs; holds distinct names in insertion order.
    */
   private List     _ddNames = null;
   

   public JobStepDO(DataObjectKey key)
      throws DataObjectException
   {
      // Only the first two key ids are kept, and a missing one becomes -1.
      _key = new DataObjectKeyImpl(key.getIntId(1, -1), key.getIntId(2, -1));
      _type = AssetType.lookup("JobStep"); //$NON-NLS-1$
   }

   /**
    * Falls back to "-" when load() fails, so getName never throws.
    */
   public String getName()
   {
      String name = "-";   //$NON-NLS-1$
      try  
         {
            name = getJobStepName();
         }
      catch (DataObjectException doExc)
         {}
      return name;
   }
   
   public void load()
      throws DataObjectException
   {
      // The step reaches its run unit through dmh_invoke_ru. If several run units match, only the
      // first returned row is used.
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT js.job_step_name") //$NON-NLS-1$
      .append(", iru.run_unit_id")    //$NON-NLS-1$
      .append(", js.member_id") //$NON-NLS-1$
      .append(", ru.site_id")           //$NON-NLS-1$
      .append(" FROM $(SCHEMA).dmh_job_step js") //$NON-NLS-1$
      .append(", $(SCHEMA).dmh_invoke_ru iru") //$NON-NLS-1$
      .append(", $(SCHEMA).dmh_run_unit ru") //$NON-NLS-1$
      .append(" WHERE js.batch_job_id = ?") //$NON-NLS-1$
      .append(" AND js.job_step_seq = ?") //$NON-NLS-1$
      .append(" AND iru.batch_job_id = js.batch_job_id") //$NON-NLS-1$
      .append(" AND iru.job_step_seq = js.job_step_seq") //$NON-NLS-1$
      .append(" AND iru.run_unit_id = ru.run_unit_id"); //$NON-NLS-1$
      
      // The order matches the placeholders: batch job id first, then step sequence.
      Object[] parms = {new Integer(getBatchJobId()), new Integer(getJobStepSeq())};

      DmhResultSet rs = null;   
      try
         {
            rs = DmhDatabase.executeReusableQuery( sql.toString(), parms);
            rs.setAutoTrim(true);
            // A step without a matching row is reported as a load failure.
            if (!rs.next())
               throw new SQLException("No row found for job step", "02000"); //$NON-NLS-1$ //$NON-NLS-2$

            setAttributes(rs);
         }
      catch (Throwable t) 
         {
            Logger l = LoggerMgr.getLogger("ImpactAnalysis"); //$NON-NLS-1$
            l.logErr(1, t);

            WsaaMessage logMsg = null;
            logMsg = MsgMgr.dmh9999i("SQL with error: " + sql); //$NON-NLS-1$
            l.log(1, logMsg);      
            logMsg = MsgMgr.dmh9999i("Input Params: " + Arrays.asList(parms).toString()); //$NON-NLS-1$
            l.log(1, logMsg);


            WsaaMessage excMsg = null;

            // SQL code and state come from an SQLException thrown directly or wrapped as a
            // DmhException's source; otherwise both are reported as 0.
            SQLException sqlExc = null;

            if (t instanceof SQLException)
            {
               sqlExc = (SQLException)t;
            }
            else if (t instanceof DmhException)
            {
               DmhException e = (DmhException)t;

               if (e.getSourceException() instanceof SQLException)
               {
                  sqlExc = (SQLException)e.getSourceException();
               }
            }

            StringBuffer p = new StringBuffer();

            // Parameters are joined with no separator, so job 12 step 3 gives "123".
            for (int i = 0; i < parms.length; ++i)
            {
               p.append(String.valueOf(parms[i]));
            }

            if (sqlExc != null)
            {
               int    sqlCode  = sqlExc.getErrorCode();
               String sqlState = sqlExc.getSQLState();
               excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(), Integer.toString(sqlCode), sqlState);
            }
            else
            {
               excMsg = MsgMgr.dmh5487e(p.toString(), sql.toString(), Integer.toString(0), Integer.toString(0)); 
            }

            throw new DataObjectException(excMsg, t);
         }
      finally
         {
            // rs stays null if the query itself threw, hence the check.
            if (rs != null)
               rs.close();
         }
   }

   
   private void setAttributes(DmhResultSet rs)
   {
      setJobStepName(rs.getString("job_step_name")); //$NON-NLS-1$
      setRunUnitId(rs.getInt("run_unit_id")); //$NON-NLS-1$
      // member_id is the step's file id, which getFile() later resolves.
      setFileId(rs.getInt("member_id")); //$NON-NLS-1$
      setSiteId(rs.getInt("site_id")); //$NON-NLS-1$
   }
   
   /**
    * Returns true only when a list already exists and holds ddName. The first call on a fresh step
    * only creates the empty list and returns false.
    */
   boolean referencesDDName(String ddName)
   {
      boolean references = false;
      
      if (_ddNames == null)
         _ddNames = new ArrayList();
      else if (_ddNames.contains(ddName))
         references = true;
         
      return references;
   }   
   
   public BatchJobDO getBatchJob()
         throws DataObjectException
   {
      // Resolved once per instance from the key's batch job id; no load() is needed.
      if (_batchJobDO == null)
         {
            DataObjectKey bjKey = new DataObjectKeyImpl(getBatchJobId());
            _batchJobDO = (BatchJobDO) AssetDataObjectRegister.getDataObject(AssetType.lookup("BatchJob"), bjKey); //$NON-NLS-1$
            if (_batchJobDO == null)
               {
                  _batchJobDO = (BatchJobDO) AssetDataObjectRegister.registerDataObject(new BatchJobDO(bjKey));
               }
         }
      return _batchJobDO;
   }
   
   public int getBatchJobId()
   {
      return _key.getIntId(1, -1);
   }
   
   /**
    * Names are concatenated with no separator, so "A" and "B" give "AB"; returns an empty string
    * when none were added.
    */
   public String getDDNames()
   {
      StringBuffer names = new StringBuffer();
      
      if (_ddNames != null)
         {
            Iterator nameIt = _ddNames.iterator();
            while (nameIt.hasNext())
               names.append((String) nameIt.next());
         }
      return names.toString();
   }
   
   /**
    * Returns a new array on each call, zero-length when no names were added.
    */
   public String[] getEachDDName()
   {
      String[] names = new String[0];
      
      if (_ddNames != null)
         names = (String[]) _ddNames.toArray(new String[0]);
         
      return names;
   }
   
   public FileDO getFile()
         throws DataObjectException
   {
      // getFileId() may run load() first, which can throw DataObjectException.
      if (_fileDO == null)
         {
            DataObjectKey fileKey = new DataObjectKeyImpl(getFileId());
            _fileDO = (FileDO) AssetDataObjectRegister.getDataObject(AssetType.lookup("File"), fileKey); //$NON-NLS-1$
            if (_fileDO == null)
               {
                  _fileDO = (FileDO) AssetDataObjectRegister.registerDataObject(new FileDO(fileKey));
               }
         }
      return _fileDO;
   }
   
   public int getFileId()
      throws DataObjectException
   {
      // -1 means not yet loaded.
      if (_fileId < 0)
         load();
      return _fileId;
   }
   
   public int getJobStepSeq()
   {
      return _key.getIntId(2, -1);
   }
   
   public String getJobStepName()
      throws DataObjectException
   {
      if (_jobStepName == null)
         load();
      return _jobStepName;
   }
   
   public RunUnitDO getRunUnit()
         throws DataObjectException
   {
      if (_runUnitDO == null)
         {
            DataObjectKey ruKey = new DataObjectKeyImpl(getRunUnitId());
            _runUnitDO = (RunUnitDO) AssetDataObjectRegister.getDataObject(AssetType.lookup("RunUnit"), ruKey); //$NON-NLS-1$
            if (_runUnitDO == null)
               {
                  _runUnitDO = (RunUnitDO) AssetDataObjectRegister.registerDataObject(new RunUnitDO(ruKey));
               }
         }
      return _runUnitDO;
   }
   
   public int getRunUnitId()
      throws DataObjectException
   {
      if (_runUnitId < 0)
         load();
      return _runUnitId;
   }
   
   /**
    * Duplicates are ignored; returns true only when ddName was newly appended.
    */
   boolean addDDName(String ddName)
   {
      boolean added = false;
      
      if (_ddNames == null)
         _ddNames = new ArrayList();
      if (_ddNames.contains(ddName) == false)
         {
            _ddNames.add(ddName);
            added = true;
         }
      return added;
   }

   private void setJobStepName(String name)
   {
      _jobStepName = name;
   }
   
   /**
    * Package-private, so code in this package can set the id without load(); any value of 0 or
    * more stops getFileId from loading.
    */
   void setFileId(int id)
   {
      _fileId = id;
   }
   
   void setRunUnitId(int id)
   {
      _runUnitId = id;
   }
   
   private void setSiteId(int id)
   {
      _siteId = id;
   }
}
