/*
 * Serves an external asset API through static entry points. Most of them first validate the
 * caller's token, which initializes configuration once and binds a context for the token's user.
 * They then answer counts, asset lists, single assets, attribute reads and writes, relationships,
 * scanning, deletion and impact analysis. Requests split by asset type: types that
 * AssetType.isValidZOSAssetType accepts go through DmhModel components and a DmhScope, while
 * distributed types go through list-view and detail-view queries run by QueryService. Shared
 * static state is the initialized flag, one WsaaAuthorization, a cached WsaaAssetType array and an
 * optional configuration directory.
 */
package com.ibm.dmh.external.util;

import com.ibm.dmh.CommonInitializer;
import com.ibm.dmh.WsaaContext;
import com.ibm.dmh.WsaaExternalConfig;
import com.ibm.dmh.WsaaUser;
import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectFactory;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.external.services.WsaaAsset;
import com.ibm.dmh.external.services.WsaaAssetKey;
import com.ibm.dmh.external.services.WsaaAssetType;
import com.ibm.dmh.external.services.WsaaAuthToken;
import com.ibm.dmh.external.services.WsaaExternalException;
import com.ibm.dmh.external.services.WsaaPagingData;
import com.ibm.dmh.external.services.WsaaQuery;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactAssetFactory;
import com.ibm.dmh.ia.ImpactMngr;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentProgram;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhMetaComponent;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model.DmhResultSetArray;
import com.ibm.dmh.model.DmhScope;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.scanning.ScanningMgr;
import com.ibm.dmh.ui.DataSet;
import com.ibm.dmh.ui.DetailViewConfig;
import com.ibm.dmh.ui.ListViewConfig;
import com.ibm.dmh.ui.ListViewInput;
import com.ibm.dmh.ui.ListViewMgr;
import com.ibm.dmh.ui.Prop;
import com.ibm.dmh.ui.QueryService;
import com.ibm.dmh.ui.UiConfig;
import com.ibm.dmh.ui.vars.VarResolver;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRemoteRequest;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Never instantiated in the shown code; every field is static, so all callers in the JVM share the
 * authorization object, the type cache and the initialization flag.
 */
public class WsaaExternalEngine
{

   /**
    * Cache built by getAssetTypes; null means "not built yet". It is volatile and assigned only
    * after the array is completely filled, so another thread sees either null or a finished array.
    * init resets it to null on a full initialization.
    */
   static private volatile WsaaAssetType[] wsaaAssetTypes = null;
   /**
    * Created on first use by getAuthorization and then reused for every login and token check.
    */
   static private WsaaAuthorization wsaaAuthorization = null;
   /**
    * Set to true only at the end of a successful init, or directly by initializeDirectApi; once
    * true, init skips configuration and only binds a context for the user.
    */
   static private boolean initialized = false;
   /**
    * When non-null, this directory replaces the wsaaConfig system property as the configuration
    * location read by init.
    */
   static private String LocalWsaaConfigDir = null;

   /**
    * Returns a fixed identification string; it needs no token and no initialization.
    */
   public static String getVersion()
   {
      return "RAA WS engine: 08/06/09 " + " 1.107.";
   }

   /**
    * Inits Wsaa external API (basic) facility.
    */
   protected static void init(WsaaUser user) throws WsaaExternalException
   {
      // Fast path after the first successful setup: only a context for this user is established,
      // and the configuration and asset type cache are left as they are.
      if (initialized)
      {
          WsaaContext.getWsaaContext(user); 
          return;
      }
      // The system property is read first and then overridden by the local directory, so
      // setLocalWsaaConfigDir or initializeDirectApi take precedence over the JVM setting.
      String wsaaConfig = System.getProperty("wsaaConfig");
      if (getLocalWsaaConfigDir() != null){
    	  wsaaConfig = getLocalWsaaConfigDir();
      }

      // A value made only of blanks, such as "  ", counts as missing and aborts initialization
      // before anything is set up.
      if (wsaaConfig == null || wsaaConfig.trim().equals(""))
      {
         throw new WsaaExternalException("Expected JVM custom property define variable of wsaaConfig not found.  " +
            "This variable is set on JVM by core WSAA installation process.");
      }
      try
      {
         // Any exception from the common initializer or from binding the user's context is printed
         // and rethrown with its message and cause; initialized stays false, so the next call
         // retries the whole sequence.
         CommonInitializer.init(wsaaConfig, "WsaaExternalLogger");
         WsaaContext.getWsaaContext(user); 
      }
      catch(Exception e)
      {
         e.printStackTrace();
         throw new WsaaExternalException("Missconfiguration likely: " + e.getMessage(), e);
      }
      wsaaAssetTypes = null;//clear it in case configuration has changed

      try
      {
          long startTime = System.currentTimeMillis();
          // A false result here only suppresses the timing message; it does not stop
          // initialization.
          boolean uiConfigReady = UiConfig.init(false);
          if (uiConfigReady)
          {
              System.out.println("* Initialized UiConfig.  Time=[" + (System.currentTimeMillis()-startTime) + "ms]");
          }
      }
      catch(WsaaException e)
      {
         e.printStackTrace();
         throw new WsaaExternalException("WsaaExternalEngine.init impactAnalysisAddSeedToProject WsaaException " +
             "ocurred in CommonInitializer.init . ", e);
      }
      // do this in case no one set it
      try
      {
          // Any Throwable is swallowed, so a failure to reset the scanning status never prevents
          // the engine from becoming initialized.
          ScanningMgr.statusSetNotRunning();
      }
      catch(Throwable t){ }

      // Reached only when every step above succeeded; an exception anywhere earlier leaves the
      // flag false.
      initialized = true;
   }

   /**
    * gets asset count
    */
   public static int getAssetCount(WsaaAuthToken token, WsaaQuery query)
      throws WsaaExternalException
   {
      // Authorization runs before the query is checked, so an invalid token is reported even for
      // an invalid query. A non-empty name pattern on a type whose configured attributes have no
      // "Name" yields 0 rather than an error.
      validateAuthorization(token);

      int count = 0;
      query.validateForCount();
      if (query.getNamePattern() != null && !query.getNamePattern().equals("")){
         if (!WsaaExternalConfig.isAssetAttributeNameValid(query.getAssetTypeName(), "Name")){
            return 0;
         }
      }

      // The query itself decides the branch: its asset type is counted either through DmhScope
      // components or through the distributed list view.
      if (query.isValidZOSAssetType())
      {
         count = getZOSAssetCount(token, query);
      }
      else
      {
         count = getDistribyedAssetCount(query);
      }
      return count;
   }


   /**
    * gets the counts of distributed assets that match the query criteria.
    */
   private static int getDistribyedAssetCount(WsaaQuery query)
         throws WsaaExternalException
   {
      //
      // Here, we take all the criteria that we can process, package them up,
      // and pass them to the list view query, which returns a count of the
      // number of assets that match.  we can only process the following
      // types of criteria:
      //    - name pattern
      //    - project
      //    - application
      //    - site
      //    - container name
      try
      {
         // The lookup with a null default yields null for an unknown type name, which is reported
         // as a count of 0. A list view with either search-property array missing also counts as
         // 0.
         AssetType assetType = AssetType.lookup(query.getAssetTypeName(), null);
         if(assetType==null)
         {
            return 0;
         }
         ListViewConfig lvc = ListViewMgr.lookup(assetType.name);
         if (lvc.searchProps==null || lvc.hiddenSearchProps==null)
         {
             return 0;
         }
         // Collects every property name the list view can filter on, visible or hidden, so a
         // criterion is applied whenever either array declares it.
         Set<String> availableSearchProps = new HashSet<String>();
         for (int i=0; i<lvc.searchProps.length; i++)
         {
            availableSearchProps.add(lvc.searchProps[i].name);
         }
         for (int i=0; i<lvc.hiddenSearchProps.length; i++)
         {
            availableSearchProps.add(lvc.hiddenSearchProps[i].name);
         }

         // Parallel lists of filter names and values, filled in the fixed order Container, Name,
         // ApplicationId, SiteId, ImpactInIaId. A criterion is added only if the view supports it
         // and the query supplies it; any other criterion is dropped without error.
         List<String> spNames = new LinkedList<String>();
         List<String> spVals = new LinkedList<String>();
         if (availableSearchProps.contains("Container") &&
             query.getContainerNamePattern() != null)
         {
        	spNames.add("Container");
            spVals.add(query.getContainerNamePattern());
         }
         if (availableSearchProps.contains("Name") &&
             query.getNamePattern() != null)
         {
             spNames.add("Name");
             spVals.add(query.getNamePattern());
         }
         if (availableSearchProps.contains("ApplicationId") &&
             query.getApplication() != null)
         {
        	 spNames.add("ApplicationId");
             spVals.add(query.getApplication().getId());
         }
         if (availableSearchProps.contains("SiteId") &&
             query.getSite() != null)
         {
        	 spNames.add("SiteId");
        	 spVals.add(query.getSite().getId());
         }
         if (availableSearchProps.contains("ImpactInIaId") &&
             query.getProject() != null)
         {
        	 spNames.add("ImpactInIaId");
             spVals.add(query.getProject().getId());
         }

         String sortColumnName = "";
         boolean isDescending = false;
         // A page of one row is enough because only the total is wanted; the count is read from
         // resultSetSize rather than by walking rows.
         int pageSize = 1;
         int pageNum = 1;
         // Both lists are joined with commas in the same order, so the n-th name pairs with the
         // n-th value; for example a name pattern "PAY*" and site "7" give "Name,SiteId" and
         // "PAY*,7".
         String searchPropNames = com.ibm.wsaa.util.StringUtils.join(
        		  spNames.iterator(), ",");
         String searchPropVals = com.ibm.wsaa.util.StringUtils.join(
        		  spVals.iterator(), ",");
         boolean isCaseInsensitive = false;
         // With no search property, the view columns are requested instead. The
         // set is a HashSet, so the column it picks has no fixed order; it is replaced by "Name"
         // whenever the type has that property.
         String columnPropNames = availableSearchProps.isEmpty()
               ? com.ibm.wsaa.util.StringUtils.join(lvc.viewProps, ",")
               : (String)availableSearchProps.toArray()[0];
         if (availableSearchProps.contains("Name"))
         {
        	 columnPropNames = "Name";
         }
         ListViewInput lvi = new ListViewInput(lvc.name, "",
        		  searchPropNames, searchPropVals, columnPropNames,
        		  sortColumnName + (isDescending? "-D":""),
        		  false, isCaseInsensitive, pageSize, pageNum, "");
         DataSet dset = QueryService.doListViewQuery(lvi, new VarResolver());
         // The total matching rows reported by the query is returned as the count.
         return dset.resultSetSize;
      }
      catch (WsaaException e)
      {
         // Only the localized message is carried over; the original exception is not attached as
         // the cause.
         throw new WsaaExternalException(e.getLocalizedMessage());
      }
   }


   /**
    * gets the count of z/OS assets matching a specific query.
    */
   private static int getZOSAssetCount(WsaaAuthToken token, WsaaQuery query) throws WsaaExternalException
   {
      // A container pattern cannot be expressed through DmhScope, so in that case the matching
      // assets are fetched through getAssets with default paging and counted; a null result gives
      // 0. Otherwise the count comes from the type's scoped count, and an unknown type name leaves
      // it at 0.
      int count = 0;
      String requestedAssetTypeName = query.getAssetTypeName();
      if (query.getContainerNamePattern() != null)
      {
          WsaaAsset[] assets = getAssets(token, query, new WsaaPagingData());
          if (assets != null)
          {
             count = assets.length;
          }
          else
          {
             return count;
          }
      }
      else
      {
          DmhMetaComponent dmhComponent = DmhModel.makeMetaComponentFromTypeName(requestedAssetTypeName);
          if (dmhComponent != null)
          {
              DmhScope scope = makeDmhScopeFromWsaaQuery(query);
              count = dmhComponent.getScopedCountInt(WsaaContext.getWsaaContext(), scope);
          }
      }
      return count;
   }


   /**
    * The token is checked before the user is read from it, so init runs only for a token that
    * passed validation. Every entry point that calls this therefore also triggers the one-time
    * initialization.
    */
   private static void validateAuthorization(WsaaAuthToken token)
      throws WsaaExternalException
   {
      getAuthorization().validateToken(token);
      WsaaUser user = getAuthorization().getUser(token);
      init(user);
   }


   /**
    * Creates the authorization object on first use and returns the same instance afterwards.
    */
   private static WsaaAuthorization getAuthorization()
   {
      if (wsaaAuthorization == null)
      {
         wsaaAuthorization = new WsaaAuthorization();
      }
      return wsaaAuthorization;
   }


   /**
    * Returns null, never an empty array, when nothing matches, when the type is neither a ZOS nor
    * a distributed type, or when a name pattern is given for a type without a "Name" attribute.
    */
   public static WsaaAsset[] getAssets(WsaaAuthToken token, WsaaQuery query,
      WsaaPagingData pData) throws WsaaExternalException
   {
      // Validate the authorization token.
      validateAuthorization(token);

      // Validate the query.
      query.validate();

      if (!StringUtils.isEmpty(query.getNamePattern())){
         if (!WsaaExternalConfig.isAssetAttributeNameValid(query.getAssetTypeName(), "Name")){
            return null;
         }
      }

      WsaaAsset[] wsaaAssets = null;

      if (AssetType.isValidZOSAssetType(query.getAssetTypeName()))
      {
         wsaaAssets = getZosAssets(query, pData);
         // The container filter runs after the page is fetched, so a returned page may hold fewer
         // assets than the requested page size.
         if (wsaaAssets != null && query.getContainerNamePattern() != null){
             wsaaAssets = matchContainerNamePattern(wsaaAssets, query.getContainerNamePattern());
         }
      }
      else if (AssetType.isValidDistributeAssetType(query.getAssetTypeName()))
      {
          wsaaAssets = getDistributedAssets(query, pData);
      }
      // Empty results are normalized to null, so callers only have to test for null.
      if (wsaaAssets != null && wsaaAssets.length == 0)
      {
    	  wsaaAssets = null;
      }
      return wsaaAssets;
   }

   /**
    * Keeps only assets whose container name matches the pattern, in their original order. The name
    * comes from the asset's ContainerName attribute when it was requested, otherwise from one
    * attribute lookup per asset. When every asset matches, the input array itself is returned.
    */
   private static WsaaAsset[] matchContainerNamePattern(WsaaAsset[] wsaaAssets, String containerNamePattern) throws WsaaExternalException
   {
       // List to hold results.
       List<WsaaAsset> wsaaAssetList = new ArrayList<WsaaAsset>();
       for (int i=0; i<wsaaAssets.length; i++)
       {
           String currentContainerName = wsaaAssets[i].getAttributeValue("ContainerName");
           if (currentContainerName == null){
               currentContainerName = getAttributeValue(wsaaAssets[i].getKey(), "ContainerName");
           }
           if (patternMatches(currentContainerName, containerNamePattern))
           {
               wsaaAssetList.add(wsaaAssets[i]);
           }
       }
       if (wsaaAssetList.size() != wsaaAssets.length)
       {
           wsaaAssets = new WsaaAsset[wsaaAssetList.size()];
           int i = 0;
           for (Iterator iter = wsaaAssetList.iterator(); iter.hasNext(); i++)
           {
               wsaaAssets[i] = (WsaaAsset) iter.next();
           }
           return wsaaAssets;
       }
       return wsaaAssets;
   }

   /**
    * Compares case-insensitively. With a "*", only the text before the first star is compared as a
    * prefix and anything after it is ignored: "PAY*X" matches "payroll". Without a star the whole
    * names must be equal: "LIB1" matches "lib1" but not "LIB10". A name shorter than the prefix
    * never matches.
    */
   private static boolean patternMatches(String containerName, String containerNamePattern){
       boolean patternMatch = false;
       String startStringPattern = containerNamePattern;
       boolean patternMatching = containerNamePattern.indexOf("*") >= 0;
       if (patternMatching){
           startStringPattern = containerNamePattern.substring(0, containerNamePattern.indexOf("*"));
       }
       if (containerName.length() >= startStringPattern.length())
       {
           String startStringName = containerName;
           if (patternMatching){
               startStringName = containerName.substring(0, startStringPattern.length());
           }
           if (startStringName.equalsIgnoreCase(startStringPattern))
           {
               patternMatch = true;
           }
       }
       return patternMatch;
   }
   /**
    * Builds the scope from the query, resolves the type, stores the type id as the current
    * request's "ttype" parameter, and reads one page of components. Each component becomes an
    * asset carrying only the attributes the query requested. An unknown type name or a null
    * component array gives null.
    */
   private static WsaaAsset[] getZosAssets(WsaaQuery query, WsaaPagingData pData)
   {
      String requestedAssetTypeName = query.getAssetTypeName();
      WsaaAsset[] wsaaAssets = null;
      DmhMetaComponent metaComponent = null;
      DmhComponent[] dmhComponents = null;

       // Create a DMHScope object and get the components.
       DmhScope scope = makeDmhScopeFromWsaaQuery(query);
       metaComponent = DmhModel.makeMetaComponentFromTypeName(requestedAssetTypeName);
       if (metaComponent != null)
       {
           WsaaContext.currentRequest().setParameter("ttype", "" + metaComponent.getType().getId());
           if (metaComponent != null)
           {
               // Get the data return.
               dmhComponents = metaComponent.getScopedComponentsPaged(WsaaContext.getWsaaContext(), scope, pData.getPageNumber(), pData.getPageSize());
               if (dmhComponents != null)
               {
                  if (dmhComponents.length >= 0)
                  {
                     wsaaAssets = new WsaaAsset[dmhComponents.length];
                  }
                  for (int i=0;i<dmhComponents.length;i++)
                  {
                     wsaaAssets[i] = makeWsaaAsset(dmhComponents[i], query.getRequestedAttributeNames());
                  }
               }
           }
       }
       return wsaaAssets;
   }


   /**
    * takes a WsaaQuery object and sets the equivalent search criteria in a
    * DmhScope object so that it can be used to query the database.
    */
   private static DmhScope makeDmhScopeFromWsaaQuery(WsaaQuery query)
   {
      // The name pattern is always copied, even when null. Project, application and site ids are
      // set only when the query has them; the container pattern is not carried into the scope.
      DmhScope scope = new DmhScope(WsaaContext.getWsaaContext());
      scope.setPattern(query.getNamePattern());
      if (query.getProject() != null){
          scope.setProject(query.getProject().getId());
      }
      if(query.getApplication() != null){
          scope.setApplication(query.getApplication().getId());
      }
      if (query.getSite() != null){
          scope.setSite(query.getSite().getId());
      }
      return scope;
   }


   /**
    * Builds an asset holding only its key, without attribute values.
    */
   public static WsaaAsset makeWsaaAsset(DmhComponent component)
   {
      return makeWsaaAsset(component, null);
   }

   /**
    * Requested attributes whose value is null are left unset, so an absent attribute and a null
    * value look the same to the caller. A null request list is treated as empty.
    */
   private static WsaaAsset makeWsaaAsset(DmhComponent component, String[] attributesRequested)
   {
      WsaaAsset asset = new WsaaAsset();

      // Create our own copy of the asset key so that there are no open references
      // in the core.
      asset.setKey(makeWsaaAssetKey(component));

      if (attributesRequested == null)
      {
         attributesRequested = new String[0];
      }
      String value;
      for (int i=0; i<attributesRequested.length; i++)
      {
         value = component.getAttributeValue(attributesRequested[i]);
         if (value != null)
         {
            asset.setAttributeValue(attributesRequested[i], value);
         }
      }
      return asset;
   }

   /**
    * Any other component type keeps its own type name, so for example a program key gets the
    * component type's name unchanged.
    */
   private static WsaaAssetKey makeWsaaAssetKey(DmhComponent component)
   {
     // A member or library is the API's File or Container (see DmhModel.makeComponent).
     int type = component.getType().getId();
     return makeWsaaAssetKey(component.getKey().getId(), type == DmhComponentType.ID_MEMBER ? "File"
        : type == DmhComponentType.ID_LIBRARY ? "Container" : component.getType().getName());
   }

   /**
    * Returns a new key holding the given id and type name.
    */
   private static WsaaAssetKey makeWsaaAssetKey(String id, String typeName)
   {
      WsaaAssetKey assetKey = new WsaaAssetKey();
      assetKey.setId(id);
      assetKey.setTypeName(typeName);
      return assetKey;
   }

   /**
    * Every call validates the token, even when the cached array is returned.
    */
   public static WsaaAssetType[] getAssetTypes(WsaaAuthToken securityToken)
      throws WsaaExternalException
   {
      // Validate the authorization token for this request.
      validateAuthorization(securityToken);

      // Check and see if the WsaaAssetTypes array object has already been
      // created.  If so, simply return the array.
      if (wsaaAssetTypes != null)
      {
         return wsaaAssetTypes;
      }

      // The WsaaAssetTypes array object was not found so we need to create it.
      String[] supportedTypes = WsaaExternalConfig.getAssetTypeNamesSupported();
      // The array is filled in a local of the same name and cached only once complete.
      WsaaAssetType[] wsaaAssetTypes = new WsaaAssetType[supportedTypes.length];
      // "Message" is matched case-insensitively and gets a fixed name and description. Every other
      // supported name is resolved through AssetType, and a lookup failure aborts the whole build,
      // leaving the cache unset.
      for (int i=0;i<supportedTypes.length;i++)
      {
          wsaaAssetTypes[i] = new WsaaAssetType();
          //handle message asset type.
          if (supportedTypes[i].equalsIgnoreCase("Message"))
          {
        	  wsaaAssetTypes[i].setName("Message");
              wsaaAssetTypes[i].setDescription("Message");
          }
          else
          {
	          try
	          {
	        	  AssetType assetType = AssetType.lookup( supportedTypes[i]);
		          wsaaAssetTypes[i].setName(assetType.getName());
		          wsaaAssetTypes[i].setDescription(assetType.getLabel());
	          }
	          catch (DataObjectException e)
	          {
	        	  e.printStackTrace();
	        	  throw new WsaaExternalException(e.getMessage(),e);
	          }
          }
      }
      // Published only after the loop, so a partly filled array is never cached.
      WsaaExternalEngine.wsaaAssetTypes = wsaaAssetTypes;
      return wsaaAssetTypes;
   }

   /**
    * Both user and password must be non-empty. An exception from getAuthorization().login is
    * raised before the try block and propagates unchanged. A failure during the validation that
    * follows is logged with the password masked and replaced by a generic message that has no
    * cause attached.
    */
   public static WsaaAuthToken login(String pUser, String pPassword)
	   throws WsaaExternalException
	   {
		   if (!StringUtils.isEmpty(pUser) && !StringUtils.isEmpty(pPassword))
		   {
			   // The username and password parameters both passed in.  Now, we can login
			   // to the security manager and get a security token in return.
			   WsaaAuthToken token = getAuthorization().login(pUser, pPassword);
			   try
			   {
				   // Each login is checked on a context of its own, as over SOAP (where every call
				   // releases its context).
				   if (DmhRequest.currentRequest() != null) releaseResources();
				   validateAuthorization(token);

				   return token;
			   }
			   catch (Exception e)
			   {
				   e.printStackTrace();
				   e.printStackTrace(System.err);
				   LoggerMgr.getMainLogger().logErr(1, "Exception caught in " +
				   "WsaaExternalEngine.login(" + pUser + ", " + "****" + ")", e);
				   throw new WsaaExternalException("Exception ocurred during login and " +
					   "initialization process.  Check userid and password, if correct, check " +
					   "Application Server and WSAA server logs.");
			   }
		   }
		   else
		   {
			   	throw new WsaaExternalException("Exception ocurred during login.  " +
                   "Non epty user id and password must be provided.");
		   }
	   }


   /**
    * Builds the component for the key and checks that it exists. Distributed types are checked
    * through a list-view lookup by id, and other types through exists(). Any failure becomes one
    * "cannot find asset" exception. The component built by DmhModel is returned on both paths.
    */
   private static DmhComponent makeCoreComponent(WsaaAssetKey assetKey)
      throws WsaaExternalException
   {
      DmhComponent dmhComponent = null;
      try
      {
          dmhComponent = DmhModel.makeComponent(assetKey.getId(),assetKey.getTypeName());
      }
      catch (RuntimeException e)
      {
         throw new WsaaExternalException
            ("WsaaExternalEngine.makeDmhComponent - Failed to " +
               "create asset instance from asset key: \"" +
               assetKey.toString() + "\".",
            e);
      }

      // Make sure the component exists in the database.  If it
      // doesn't, we will throw an exception.
      try
      {
         // A scanned file or folder is found through its views: the scan keeps no instance
         // counts, which exists() reads.
         if (AssetType.isValidDistributeAssetType(assetKey.getTypeName()))
         {
            createDistributedAsset(assetKey);
         }
         else if (!dmhComponent.exists())
         {
            // A bare exception is thrown only to reach the shared catch below, which supplies the
            // message.
            throw new Exception();
         }
      }
      catch (Exception e)
      {
         throw new WsaaExternalException("WsaaExternalEngine cannot find asset in the database for: "
            + assetKey.getTypeName() + ": " + assetKey.getId(), e);
      }
      return dmhComponent;
   }


   /**
    * Public wrapper: validates the token and then defers to the private lookup.
    */
   public static String getAttributeValue(WsaaAuthToken authToken,
      WsaaAssetKey assetKey, String attributeName)
      throws WsaaExternalException
   {
      validateAuthorization(authToken);
      return getAttributeValue(assetKey, attributeName);
   }

   /**
    * "CanBeImpactSeed" is answered for any type without touching the database. ZOS types read the
    * trimmed name from the core component, and distributed types go through the detail view. A
    * type that is only a valid universal type returns the initial empty string. Any other type is
    * rejected.
    */
   private static String getAttributeValue(WsaaAssetKey assetKey,
	         String attributeName) throws WsaaExternalException
	      {
	      String value = "";
	      if (attributeName.equalsIgnoreCase("CanBeImpactSeed"))
	      {
	         value = getCanBeImpactSeedValue(assetKey);
	      }
	      else if(AssetType.isValidZOSAssetType(assetKey.getTypeName()))
	      {
	         // get the core component for this asset
	    	  DmhComponent dmhComponent = makeCoreComponent(assetKey);
	    	  try
	          {
	    		// try to get the attribute value.  The core objects will throw
	            // an exception if the attribute name is not found.
	            value = dmhComponent.getAttributeValue(attributeName.trim());
	          }
	          catch (DmhException e)
	          {
	             throw new WsaaExternalException("Attempt to get " +
	                "attribute value; asset type name: " + assetKey.getTypeName() + "; " +
	                "asset attribute name: " + attributeName + ".", e);
	          }
	      }
	      else if (AssetType.isValidDistributeAssetType(assetKey.getTypeName()))
	      {
	         value = getAttributeValueDistributed(assetKey, attributeName);
	      }
	      else if(!WsaaExternalConfig.isValidUniversalAssetType(assetKey.getTypeName()))
	      {
	         throw new WsaaExternalException("Invalid asset type in " +
	            "GetAttributeValue; asset type name: " + assetKey.getTypeName() + "; " +
	            "asset attribute name: " + attributeName + ".");
	      }
	      return value;
	   }
   
   /**
    * Returns the string "true" or "false", depending only on whether impact analysis accepts the
    * asset's type name.
    */
   private static String getCanBeImpactSeedValue(WsaaAssetKey assetKey)
   {
      String value = "false";
      if (ImpactMngr.isAnalyzableAssetType(assetKey.getTypeName()))
      {
         value = "true";
      }
      return value;
   }

   /**
    * The name is checked against the type's attribute list before any query runs. The whole detail
    * row is then loaded, and only the one attribute is read from it.
    */
   private static String getAttributeValueDistributed(WsaaAssetKey assetKey, String attributeName)
      throws WsaaExternalException
   {
      if (!isValidAttributeName(assetKey.getTypeName(), attributeName))
      {
         throw new WsaaExternalException("Unsuported attribute name in " +
            "getAttributeValue; asset type name: " + assetKey.getTypeName() +
            "; asset attribute name: " + attributeName + ".");
      }
      WsaaAsset asset = getDistributedAsset(assetKey);
      return asset.getAttributeValue(attributeName);
   }

   /**
    * Linear, case-insensitive search of the attribute names that WsaaAssetType reports for the
    * type.
    */
   private static boolean isValidAttributeName(String assetTypeName, String attributeName)
   {
      WsaaAssetType type = new WsaaAssetType(assetTypeName);
      String[] attributeNames = type.getAttributeNames();
      for (int i=0; i<attributeNames.length; i++)
      {
         if (attributeNames[i].equalsIgnoreCase(attributeName))
         {
            return true;
         }
      }
      return false;
   }

   /**
    * The anchor must exist and the relationship name must be valid for its type before anything is
    * read. "File" keys take the component path even though File is otherwise a distributed type. A
    * universal type, or an empty component result, yields null.
    */
   public static WsaaAssetKey[] getRelatedAssets(WsaaAuthToken token,
	         WsaaAssetKey anchorAssetKey, String relationshipName)
	         throws WsaaExternalException
	      {
	      WsaaAssetKey[] relatedAssetKeys = null;
	      // Validate the user authorization for this request.
	      validateAuthorization(token);

	      // Verify that the anchor asset exists in the database.
	      verifyAssetExists(anchorAssetKey);

	      // Validate the relationship name.
	      if (!WsaaExternalConfig.isAssetRelationshipNameValid(
	         anchorAssetKey.getTypeName(), relationshipName))
	      {
	         throw new WsaaExternalException("Invalid relationship name '" +
	            relationshipName + "' requested for asset type '" +
	            anchorAssetKey.getTypeName() + "'.");
	      }

	      // We need to differentiate between z/OS and distributed
	      // assets for this logic.  First handle the z/OS assets.
	      // A scanned file has the relationships of its member (see DmhModel.makeComponent).
	      if (AssetType.isValidZOSAssetType(anchorAssetKey.getTypeName()) || anchorAssetKey.getTypeName().equalsIgnoreCase("File"))
	      {
	    	  DmhComponent dmhComponent = makeCoreComponent(anchorAssetKey);
	         if (relationshipName.equalsIgnoreCase("AnalysisMessages"))
	         {
	        	 relatedAssetKeys = getAnalysisMessages(dmhComponent);
	         }
	         else
	         {
		    	  DmhComponent[] components = dmhComponent.getRelatedComponents(relationshipName);
	           relatedAssetKeys = makeAssetKeys(components);
	         }
	      }
	      else if (AssetType.isValidDistributeAssetType(anchorAssetKey.getTypeName()))
	      {
	          relatedAssetKeys = findDistributedRelatedAssets(anchorAssetKey, relationshipName);
	      }
	      else if (WsaaExternalConfig.isValidUniversalAssetType(anchorAssetKey.getTypeName()))
	      {
	      }
	         return relatedAssetKeys;
	   }

   /**
    * Only "Contains" and "ContainedIn" are handled, and any other name gives null. "Contains"
    * reads the child columns where the anchor is the parent, and "ContainedIn" does the reverse.
    * Every Throwable, including NumberFormatException from a non-numeric id, is printed and
    * rethrown as WsaaExternalException naming the relationship and the anchor.
    */
   private static WsaaAssetKey[] findDistributedRelatedAssets
      (WsaaAssetKey anchorAssetKey, String relationshipName)
      throws WsaaExternalException
   {
      // Stays null, and is returned as null, when the relationship is neither "Contains" nor
      // "ContainedIn".
      WsaaAssetKey[] relatedKeys = null;
      String sql = null;
      try
      {
	      if (relationshipName.equalsIgnoreCase("Contains"))
	      {
	          // The id is parsed as a long before it is put into the SQL, so a non-numeric id
	          // fails here. The type id comes from the AssetType lookup.
	          sql = "select c_table as typeId, c_id as id from $(SCHEMA).dmh_links_c where p_id = "+Long.parseLong(anchorAssetKey.getId())+" and p_table = " + AssetType.lookup(anchorAssetKey.getTypeName()).getId();
	      }
	      else if (relationshipName.equalsIgnoreCase("ContainedIn"))
	      {
	    	  sql = "select p_table as typeId, p_id as id from $(SCHEMA).dmh_links_c where c_id = " +
		    	   Long.parseLong(anchorAssetKey.getId())+ " and c_table = " + AssetType.lookup(anchorAssetKey.getTypeName()).getId();
	      }

	      // A scanned folder holds its files (DMH_FILE_TO_CONT) and sub-folders (PAR_CONTAINER_ID):
	      // the scan writes no DMH_LINKS_C rows for them.
	      Object[] folder = null;
	      // The folder queries replace the link-table query only when one of the two relationship
	      // names matched, which is what sql != null signals.
	      if (anchorAssetKey.getTypeName().equalsIgnoreCase("Container") && sql != null)
	      {
	          Integer id = new Integer(anchorAssetKey.getId());
	          int fileType = AssetType.lookup("File").getId(), folderType = AssetType.lookup("Container").getId();
	          if (relationshipName.equalsIgnoreCase("Contains"))
	          {
	              // Files and sub-folders are combined with union all; both placeholders take the
	              // same folder id, and each row is tagged with the File or Container type id.
	              sql = "select " + fileType + " as typeId, file_id as id from $(SCHEMA).dmh_file_to_cont where container_id = ?"
	                  + " union all select " + folderType + " as typeId, container_id as id from $(SCHEMA).dmh_container where par_container_id = ?";
	              folder = new Object[] { id, id };
	          }
	          else
	          {
	              // Rows whose parent id is 0 are excluded, so such a folder yields no ContainedIn
	              // key.
	              sql = "select " + folderType + " as typeId, par_container_id as id from $(SCHEMA).dmh_container where container_id = ? and par_container_id <> 0";
	              folder = new Object[] { id };
	          }
	      }
	      if (sql != null)
	      {
	          // The folder queries are parameterized and run as reusable queries whose results are
	          // wrapped in an array result set; the link-table queries run as plain SQL.
	          DmhResultSet rs = folder == null ? DmhDatabase.executeQuery(sql) : DmhResultSetArray.create(DmhDatabase.executeReusableQuery(sql, folder));
	          // The array is sized from the row count, and the loop stops at whichever ends first:
	          // the rows or the array.
	          relatedKeys = new WsaaAssetKey[rs.getRowCount()];
	          for (int i = 0; rs.next() && i < relatedKeys.length; i++)
	          {
	              int typeId = rs.getInt("typeId");
	              String id = rs.getString("id");
	              // Each row's numeric type id is mapped back to a type name for the returned key.
	              relatedKeys[i] = makeWsaaAssetKey(id, AssetType.lookup(typeId).getName());
	          }
	      }
      }
      catch (java.lang.Throwable e)
      {
    	  e.printStackTrace();
    	  throw new WsaaExternalException("Failed to read relationship '" + relationshipName +
    	     "' for asset: " + anchorAssetKey.getTypeName() + ": " + anchorAssetKey.getId(), e);
      }
      return relatedKeys;
   }

   /**
    * Produces one "Message" key per activity record, in record order. The key id is the first
    * eight characters of the message text, so every message text must be at least that long. The
    * description holds the text formatted with the record's return code and analysis type. No
    * records gives null.
    */
   private static WsaaAssetKey[] getAnalysisMessages(DmhComponent dmhComponent)
   {
	   DmhResultSetArray activityRecordsRsa = dmhComponent.getActivityRecords();
	   WsaaAssetKey[] messages = new WsaaAssetKey[activityRecordsRsa.getRowCount()];

	   int msgNum = 0;

	    // loop through the activity records
	    while( activityRecordsRsa.next() )
	    {
	    	// Get the fields from the data object

	     	String msgText = activityRecordsRsa.getString("message_text");

	    	String fullText = DmhView.formatAnalysisMessage( activityRecordsRsa.getInt("rc"), activityRecordsRsa.getString("analysis_type"), msgText );

	    	messages[msgNum] = new WsaaAssetKey(msgText.substring(0, 8), "Message");
	    	messages[msgNum].setDescription(fullText);

	    	msgNum++;
	    }

	    // close the rsa
	    activityRecordsRsa.close();
	    if (messages.length == 0)
	    {
	    	messages = null;
	    }
	    return messages;
   }

   /**
    * Null or empty component arrays give null; otherwise there is one key per component, in the
    * same order.
    */
   private static WsaaAssetKey[] makeAssetKeys(DmhComponent[] components)
   {
      WsaaAssetKey[] keys = null;
      if (components != null)
      {
         if (components.length > 0)
         {
            keys = new WsaaAssetKey[components.length];
         }
         for (int i=0; i<components.length; i++)
         {
            keys[i] = makeWsaaAssetKey(components[i]);
         }
         return keys;
      }
      return keys;
   }

   /**
    * The annotation rows are ensured before the component lookup, so they are created even when
    * the key does not resolve. The attribute name is trimmed but the value is stored as given.
    */
   public static void setAttributeValue(WsaaAuthToken authToken,
      WsaaAssetKey key, String attributeName, String attributeValue)
      throws WsaaExternalException
   {
      validateAuthorization(authToken);

      enableExternalAnnotation();

      // get the core component for this asset
      DmhComponent dmhComponent = makeCoreComponent(key);
      try
      {
         // try to set the attribute value.  The core objects will throw an
         // exception if the attribute name or value type is not valid.
         dmhComponent.setAttributeValue(attributeName.trim(), attributeValue);
      }
      catch (DmhException e)
      {
         // just for display purposes, only grab the first 15 chars of the attr
         // value for display
         if (attributeValue.length() > 15)
         {
            // Only the error message is shortened: a 20-character value shows its first 15
            // characters followed by "...truncated; total length: 20".
            attributeValue = attributeValue.substring(0, 15) + "...truncated; total " +
               "length: " + attributeValue.length();
         }
         throw new WsaaExternalException("Attempt to set unsupported " +
            "attribute or value type; asset type name: " + key.getTypeName() + "; " +
            "asset attribute name: " + attributeName + "; asset attribute value: " +
            attributeValue + ".", e);
      }
   }

	/**
	 * Runs two independent check-then-insert steps, each committed on its own. A failed count
	 * query is ignored and leaves the count at 0, so an insert is attempted. A failed insert is
	 * rolled back and reported. Once both rows exist, each later call costs only the two count
	 * queries.
	 */
	private static void enableExternalAnnotation() throws WsaaExternalException {
	    /*
	     * enable External_Annotation to be used for set/getAttributeValue.
	     * this is only an issue the first time this method is called
	     */
		int count = 0;
	    try
	    {  //if External_Annotation already exists then no need to create it again
	    	 String attributeDescriptionSql = "select count(*) from $(SCHEMA).DMH_ATTR_NAME where ATTR_TYPE_ID=154";
	    	count = DmhDatabase.querySingleInt(attributeDescriptionSql);
	    }
	    catch (com.ibm.dmh.util.DmhException t)
	    {
	    	//ignore
	    }
	    if (count == 0)
	    {
	    	try
	    	{
		    	String ExternalAttributeDescription = DmhMessageText.getText("external_externalannotatiodescription");
		    	String insertAttributeDescriptionSql = "Insert into $(SCHEMA).DMH_ATTR_NAME(ATTR_TYPE_ID, DESCRIPTION) values(154, '" + ExternalAttributeDescription + "')";
		        DmhDatabase.executeUpdate(insertAttributeDescriptionSql);
		        DmhDatabase.commit();
	    	}
	    	catch (com.ibm.dmh.util.DmhException t)
	    	{
	    		DmhDatabase.rollback();
	            throw new WsaaExternalException("WsaaExternalEngine.enableExternalAnnotation unable to insert external annotation attibute description", t);
	    	}
	    }

	    count = 0;
	    try
	    {   //if External_Annotations classification already exists then no need to create it again
	        String attributeCalssSql = "select count(*) from $(SCHEMA).DMH_SYSTEM_ATTR where SYS_ATTR_ID = 154";
	        count = DmhDatabase.querySingleInt(attributeCalssSql);
	    }
	    catch (com.ibm.dmh.util.DmhException t)
	    {
	    	//ignore
	    }
	    if (count == 0)
	    { //attr class field does not exist in the database so create it
	        try
	        {
	            String insertAttributeClassSql = "Insert into $(SCHEMA).DMH_SYSTEM_ATTR(SYS_ATTR_ID,SYS_INT_ATTR,SYS_CHAR_ATTR) values(154, 150, 'External')";
	            DmhDatabase.executeUpdate(insertAttributeClassSql);
	            DmhDatabase.commit();
	        }
	        catch (com.ibm.dmh.util.DmhException t)
	        {
	            DmhDatabase.rollback();
	            throw new WsaaExternalException("WsaaExternalEngine.enableExternalAnnotation unable to insert external annotation attibute classification", t);
	        }
	    }
	}

   /**
    * A key that is not a ZOS type is always treated as distributed, so an unknown type name fails
    * in the distributed lookup with "Distributed asset type not found".
    */
   public static WsaaAsset getAsset(WsaaAuthToken token, WsaaAssetKey key)
      throws WsaaExternalException
   {
      validateAuthorization(token);

      WsaaAsset asset = new WsaaAsset(key);
      if (AssetType.isValidZOSAssetType(key.getTypeName()))
      {
         asset = getZOSAsset(key);
      }
      else
      {
         asset = getDistributedAsset(key);
      }
      return asset;
   }


   /**
    * Only the first row of the detail query is used. An unknown type, a missing detail
    * configuration or zero rows each throw. A WsaaException is rethrown with its localized message
    * but without its cause.
    */
   private static WsaaAsset getDistributedAsset(WsaaAssetKey key) throws WsaaExternalException
   {
      try
      {
         AssetType assetType = AssetType.lookup(key.getTypeName(), null);
         if(assetType==null)
         {
            throw new WsaaExternalException("Distributed asset type not found: " +
                                            "[" + key.getTypeName() + "]");
         }
         DetailViewConfig dvc = DetailViewConfig.lookup(assetType.name);
         if(dvc==null)
         {
            throw new WsaaExternalException("DetailViewConfig object not found for " +
                                            "asset type [" + assetType.name + "]");
         }
         DataSet dset = QueryService.doDetailsViewQuery(dvc, key.getId(), new VarResolver());
         if (!dset.next())
         {
            throw new WsaaExternalException("DetailViewconfig query returned zero " +
                                            "rows:  dvc=[" + dvc.name +"], " +
                                            "id=[" + key.getId()+"]");
         }
         return createWsaaDistAsset(key, dset);
      }
      catch(WsaaException e)
      {
         throw new WsaaExternalException(e.getLocalizedMessage());
      }
   }


   /**
    * Column i of the data set is read by the index of the i-th column property, and null entries
    * are skipped. Values are made XML-safe. DetailsURL is built from the configured base, for
    * example base "?SQL=DetailView&Name=File&Id=42" for File 42, and CanBeImpactSeed is added.
    */
   private static WsaaAsset createWsaaDistAsset(WsaaAssetKey key, DataSet dset)
   {
      WsaaAsset asset = new WsaaAsset(key);
      Prop[] columns = dset.columnProps;
      for (int i=0; i<columns.length; i++)
      {
         if (columns[i] != null)
         {
            asset.setAttributeValue(columns[i].name,
        		  com.ibm.wsaa.util.StringUtils.toValidXmlString(dset.getString(i)));
         }
      }
      asset.setAttributeValue("DetailsURL", ConfigMgr.get("Urls.DistServlet") +
    		  "?SQL=DetailView&Name=" + key.getTypeName() + "&Id=" + key.getId());
      asset.setAttributeValue("CanBeImpactSeed", getCanBeImpactSeedValue(key));
      return asset;
   }


   /**
    * Reads every attribute the type supports, not only requested ones. Every value except
    * FileSource is passed through toValidXmlString; FileSource is stored raw.
    */
   private static WsaaAsset getZOSAsset(WsaaAssetKey key) throws WsaaExternalException
   {
      WsaaAsset asset = new WsaaAsset(key);
      WsaaAssetType type = new WsaaAssetType(key.getTypeName());
      DmhComponent coreComponent = makeCoreComponent(key);
      String[] supportedAttributeNames = type.getAttributeNames();
      for (int i=0; i<supportedAttributeNames.length; i++)
      {
         String value = coreComponent.getAttributeValue(supportedAttributeNames[i]);
         if (!supportedAttributeNames[i].equals("FileSource") )
         {
        	 value = com.ibm.wsaa.util.StringUtils.toValidXmlString(value);
         }
         asset.setAttributeValue(supportedAttributeNames[i], value);
      }
      return asset;
   }

   /**
    * Unknown types and list views without search properties give an empty array, which getAssets
    * turns into null. The filters are built as in the count query, but the view's columns and the
    * caller's page number and size are requested. Keys take the "Id" column and the configured
    * type name rather than the caller's spelling.
    */
   private static WsaaAsset[] getDistributedAssets(WsaaQuery query, WsaaPagingData pData)
         throws WsaaExternalException
   {
      List<WsaaAsset> results = new LinkedList<WsaaAsset>();
      try
      {
         AssetType assetType = AssetType.lookup(query.getAssetTypeName(), null);
         if(assetType==null)
         {
            return new WsaaAsset[0];
         }
         ListViewConfig lvc = ListViewMgr.lookup(assetType.name);
         if (lvc.searchProps==null || lvc.hiddenSearchProps==null)
         {
             return new WsaaAsset[0];
         }
         Set<String> availableSearchProps = new HashSet<String>();
         for (int i=0; i<lvc.searchProps.length; i++)
         {
            availableSearchProps.add(lvc.searchProps[i].name);
         }
         for (int i=0; i<lvc.hiddenSearchProps.length; i++)
         {
            availableSearchProps.add(lvc.hiddenSearchProps[i].name);
         }

         String columnProps = com.ibm.wsaa.util.StringUtils.join(lvc.viewProps, ",");
         List<String> spNames = new LinkedList<String>();
         List<String> spVals = new LinkedList<String>();
         if (availableSearchProps.contains("Container") &&
             query.getContainerNamePattern() != null)
         {
        	 spNames.add("Container");
             spVals.add(query.getContainerNamePattern());
         }
         if (availableSearchProps.contains("Name") &&
             query.getNamePattern() != null)
         {
             spNames.add("Name");
             spVals.add(query.getNamePattern());
         }
         if (availableSearchProps.contains("ApplicationId") &&
             query.getApplication() != null)
         {
             spNames.add("ApplicationId");
             spVals.add(query.getApplication().getId());
         }
         if (availableSearchProps.contains("SiteId") &&
             query.getSite() != null)
         {
        	 spNames.add("SiteId");
             spVals.add(query.getSite().getId());
         }
         if (availableSearchProps.contains("ImpactInIaId") &&
             query.getProject() != null)
         {
        	 spNames.add("ImpactInIaId");
             spVals.add(query.getProject().getId());
         }

         String sortColumnName = "";
         boolean isDescending = false;
         int pageSize = pData.getPageSize();
         int pageNum = pData.getPageNumber();
         String searchPropNames = com.ibm.wsaa.util.StringUtils.join(
        		 spNames.iterator(), ",");
         String searchPropVals = com.ibm.wsaa.util.StringUtils.join(spVals.iterator(), ",");
         boolean isCaseInsensitive = false;
         ListViewInput lvi = new ListViewInput(lvc.name, "",
        		 searchPropNames, searchPropVals, columnProps,
        		 sortColumnName + (isDescending? "-D":""),
        		 false, isCaseInsensitive, pageSize, pageNum, "");
         DataSet dset = QueryService.doListViewQuery(lvi, new VarResolver());
         while( dset.next() )
         {
        	 WsaaAssetKey key = new WsaaAssetKey(dset.getString("Id"), assetType.name);
            results.add(createWsaaDistAsset(key, dset));
         }
      }
      catch(WsaaException e)
      {
         throw new WsaaExternalException(e.getLocalizedMessage());
      }
      return results.toArray(new WsaaAsset[results.size()]);
   }

	/**
	 * @return Returns the localWsaaConfigDir.
	 */
	protected static String getLocalWsaaConfigDir() {
		return LocalWsaaConfigDir;
	}
	/**
	 * @param localWsaaConfigDir The localWsaaConfigDir to set.
	 */
	public static void setLocalWsaaConfigDir(String localWsaaConfigDir) {
		LocalWsaaConfigDir = localWsaaConfigDir;
	}

   /**
    * The result of either check is discarded; only the exception thrown for a missing asset
    * matters to callers.
    */
   public static void verifyAssetExists(WsaaAssetKey key) throws WsaaExternalException
   {
      if (AssetType.isValidZOSAssetType(key.getTypeName()))
      {
         makeCoreComponent(key);
      }
      else
      {
         createDistributedAsset(key);
      }
   }


   /**
    * Runs a one-row list-view query filtered on "Id" equal to the key id and builds the asset from
    * that row. Any Throwable, including an unknown type or no matching row, is wrapped with the
    * key in the message.
    */
   private static WsaaAsset createDistributedAsset(WsaaAssetKey key)
         throws WsaaExternalException
   {
      WsaaAsset asset=null;
      try
      {
         AssetType at = AssetType.lookup(key.getTypeName());
         ListViewConfig lvc = ListViewMgr.lookup(at.name);
         String sortColumnName = "";
         boolean isDescending = false;
         int pageSize = 1;
         int pageNum = 1;
         String searchPropNames = "Id"; // the asset of this key
         String searchPropVals = key.getId();
         String columnProps = com.ibm.wsaa.util.StringUtils.join(lvc.viewProps, ",");
         boolean isCaseInsensitive = false;
         ListViewInput lvi = new ListViewInput(lvc.name, "",
        		 searchPropNames, searchPropVals, columnProps,
        		 sortColumnName + (isDescending? "-D":""),
        		 false, isCaseInsensitive, pageSize, pageNum, "");
         DataSet dset = QueryService.doListViewQuery(lvi, new VarResolver());
         Prop[] columns = dset.columnProps;
         if( dset.next() )
         {
            // The key id of the returned asset is taken from the row, while its type name comes
            // from the request.
            asset = new WsaaAsset(new WsaaAssetKey(dset.getString("Id"), key.getTypeName()));
            for (int i=0; i<columns.length; i++)
            {
               if (columns[i] != null)
               {
                  asset.setAttributeValue(columns[i].name,
                      com.ibm.wsaa.util.StringUtils.toValidXmlString(dset.getString(i)));
               }
            }
            return asset;
         }
         throw new WsaaException("Distributed asset not found: " + key);
      }
      catch(Throwable t)
      {
         throw new WsaaExternalException
         ("WsaaExternalEngine.verifyAssetExists - Failed to " +
               "create asset instance from asset type - key: \"" +
               key.toString() + "\".",
               t);
      }
   }


   /**
    * gets the asset types requested.
    * NOTE: We currently do not validate the typeName.
    */
   public static WsaaAssetType getAssetType(WsaaAuthToken token, String typeName)
      throws WsaaExternalException
   {
      // Returns a new object on each call, independent of the array cached by getAssetTypes.
      validateAuthorization(token);

      return new WsaaAssetType(typeName);
   }

   /**
    * Exceptions while releasing the current context are printed and swallowed, so callers never
    * see a failure here.
    */
   public static void releaseResources()
   {
       try
       {
            WsaaContext.getWsaaContext().releaseResources();
       }
       catch (Exception e)
       {
           e.printStackTrace();
       }
    }

   /**
    * Outside a direct-API context, the container is first checked remotely, and a returned message
    * becomes the exception. The empty-name check therefore runs only after that remote check. The
    * request is queued before the status is read, so a queue that is already being processed picks
    * it up.
    */
   public static boolean analyze(WsaaAuthToken token, String containerName, String FileName, String cnrType) throws WsaaExternalException
   {
      validateAuthorization(token);

          // if direct API no need to validate container exist
          if (!WsaaContext.getWsaaContext().isDirectApiContext())
          {
              WsaaMessage containerNotFound = DmhRemoteRequest.containerExists(containerName,cnrType);
              if (containerNotFound != null)
              {
                  throw new WsaaExternalException(containerNotFound.toTextString());
              }
          }
          if (StringUtils.isEmpty(containerName))
          {
              throw new WsaaExternalException("WsaaExternalEngine.analyze - invalid container name: '" + containerName + "'; container name must be provided.\n");
          }

          ScanningMgr.queueForAnalysis(containerName,FileName,cnrType);
          // Processing is started, and the status marked running, only when the status string does
          // not begin with "I". If submission fails, the scanner's last message is preferred as
          // the error.
          if (!ScanningMgr.getStatus().startsWith("I"))
          {
             boolean scanJobSubmited = ScanningMgr.startQueueProcessing();
             if (!scanJobSubmited)
             {
                 if (ScanningMgr.getLastMessage() != null)
                 {
                      throw new WsaaExternalException(ScanningMgr.getLastMessage().toTextString());
                 }
                 throw new WsaaExternalException("WsaaExternalEngine.analyze - ScanningMgr.startQueueProcessing failed (returned false) but error message could not be retrieved (ScanningMgr.getLastMessage() returned null.");
             }
             ScanningMgr.statusSetRunning();
          }
      // Returns true on every path that does not throw.
      return true;
   }

   /**
    * Returns the scanner's status string unchanged after validating the token.
    */
   public static String getAnalysisStatus(WsaaAuthToken token)  throws WsaaExternalException
   {
      validateAuthorization(token);
      return ScanningMgr.getStatus();
   }

	/**
	 * A null key is logged to standard output and ignored without an error. A type that is not
	 * configured as deletable is rejected before any data object is built.
	 */
	public static void delete(WsaaAuthToken token, WsaaAssetKey assetKeyToDelete) throws WsaaExternalException
	{
	   validateAuthorization(token);
	   if (assetKeyToDelete == null)
	   {
		   System.out.println("WsaaExternalEngine.delete called with null assetKeyToDelete.");
		   return;
	   }
	   if (!WsaaExternalConfig.isAssetTypeDeletable(assetKeyToDelete.getTypeName()))
	   {
		   throw new WsaaExternalException("Asset of type " + assetKeyToDelete.getTypeName() + " cannot be deleted; request for asset id: " + assetKeyToDelete.getId() + ".");
	   }
	   AssetDataObject dataObject = null;
	   try
	   {
	 	  dataObject = DataObjectFactory.makeDataObject(assetKeyToDelete.getId(), assetKeyToDelete.getTypeName());
	   }
	   catch (DataObjectException e)
	   {
		  e.printStackTrace();
		throw new WsaaExternalException("Asset of type " + assetKeyToDelete.getTypeName() + " cannot be deleted; request for asset id: " + assetKeyToDelete.getId() + ".", e);
	   }

	   ScanningMgr.delete( dataObject );
	}


   /**
    * This method starts an impact analysis.  It creates an impact project,
    * adds each of the seed elements specified to it and then starts the
    * analysis of the project.
    */
   public static WsaaAssetKey impactAnalysis(WsaaAuthToken token, WsaaAssetKey[] seedElements) throws WsaaExternalException
   {
       /*
        * 1. create unique impact project name
        * 2. call create impact by the project name
        * 3. get new project id
        * 4. add all the seed elements to the project
        * 5. start the analysis of the project
        */

	    // Validate the token that was passed in.
	    validateAuthorization(token);
	    // The project exists before any seed is added, so a seed failure must delete it again.
	    WsaaAssetKey impactProject = impactAnalysisCreateProject();
	    try
	    {
	        // Seeds are added in array order and the first failure stops the loop. An empty array
	        // creates a project and starts its analysis without seeds.
	        for (int i=0; i<seedElements.length; i++)
	        {
	            impactAnalysisAddSeedToProject(impactProject, seedElements[i]);
	        }
	    }
	    catch (WsaaExternalException e)
	    {
	        // The project made above goes with the failed analysis.
	        try
	        {
	            // A failure to delete the project is only printed; the original seed exception is
	            // rethrown either way.
	            ImpactMngr.deleteIA(Integer.parseInt(impactProject.getId()));
	        }
	        catch (ImpactAnalysisException x)
	        {
	            x.printStackTrace();
	        }
	        throw e;
	    }
	    try
	    {
	        // A failure to start leaves the project in place and is rethrown with its message and
	        // cause.
	        impactAnalysisStartAnalysis(impactProject);
	    }
	    catch (WsaaException e)
	    {
	        e.printStackTrace(System.err);
	       throw new WsaaExternalException
	       (e.getMessage(), e);
	    }
	    return impactProject;
   }

   /**
    * Starts the analysis of the given impact project through ImpactMngr.
    */
   private static void impactAnalysisStartAnalysis(WsaaAssetKey impactProject) throws WsaaException
   {
       // The project key's id must be the decimal number returned by createIA.
       int projectId = Integer.parseInt(impactProject.getId());
       ImpactMngr.startAnalysis(projectId);
   }

   /**
    * Adds the given seed asset to the impact project.
    */
   private static void impactAnalysisAddSeedToProject
         (WsaaAssetKey impactProject, WsaaAssetKey seedKey)
      throws WsaaExternalException
   {
	  // makeCoreComponent also proves that the seed exists. Its three-part key is copied into a
	  // data-object key, and the impact-asset factory is chosen by the seed's type name.
	  DmhComponent dmhComponent = makeCoreComponent(seedKey);

	  int projectId = Integer.parseInt(impactProject.getId());

	  DataObjectKey oKey = new DataObjectKeyImpl(dmhComponent.getKey().getId1(),
    		  dmhComponent.getKey().getId2(), dmhComponent.getKey().getId3());

	   // To add the seed to the project, we first create an ImpactAsset object
	   // from the data object key.
	   ImpactAsset impactAsset = null;
	   try
	   {
		   ImpactProject ip = new ImpactProject(projectId);
		   impactAsset = ImpactAssetFactory.getAssetFactory(AssetType.lookup(seedKey.getTypeName())).getImpactAsset(oKey, ip);
		   ImpactMngr.addAssetToAnalysis(impactAsset, projectId);
	   }
	   catch (DataObjectException e)
	   {
		   e.printStackTrace();
		   throw new WsaaExternalException("WsaaExternalEngine.impactAnalysisAddSeedToProject " +
		      "exception ocurred while creating data object for asset type: " +
		      seedKey.getTypeName() + " and key: " + seedKey.getId() + "; make sure asset " +
		      "still exists.", e);
	   }
	   catch (ImpactAnalysisException e)
	   {
		   e.printStackTrace();
		   throw new WsaaExternalException("WsaaExternalEngine.impactAnalysisAddSeedToProject " +
		      "exception ocurred while adding impact seed for asset type: " +
		      seedKey.getTypeName() + " and key: " + seedKey.getId() + "; make sure asset " +
		      "exists and it's type is supported impact seed.", e);
	   }
   }

   /**
    * This method creates an impact analysis project using a core code method.  It returns
    * an WsaaAssetKey object pointet at the new created project.  The name of the project is
    * generated using the time stamp.
    */
   private static WsaaAssetKey impactAnalysisCreateProject() throws WsaaExternalException
   {
       // The name uses the epoch milliseconds, for example "ExternalAPI_1000" when the millisecond
       // value is 1000, and the description uses the readable form of the same time.
       Date date = new Date();
       String projectName = "ExternalAPI_" + date.getTime();
       String projectDescription = "ExternalAPI Generated Project " + date.toString();
       int projectId = 0;
       try
       {
          projectId = ImpactMngr.createIA(projectName, projectDescription);
       }
       catch (ImpactAnalysisException e)
       {
          e.printStackTrace();
          throw new WsaaExternalException("Unable to create given impact project; \n " +
              "Core ImpactMngr ImpactAnalysisException exception.", e);
       }
       // A project id of 0 is treated as a failed creation.
       if (projectId == 0)
       {
           throw new WsaaExternalException("Unable to create given impact project; \n Core " +
                "WSAA createIA unexpectadly returned 0 for the project id");
       }
       return new WsaaAssetKey(projectId + "", "Project");
   }

    /**
     * Removes every queued entry, not only this user's. A database error is rolled back and
     * reported.
     */
    public static void clearMvsAnalysisQueue(WsaaAuthToken authToken)
      throws WsaaExternalException  {
        //validate authToken
        validateAuthorization(authToken);
        // Runs the delete and commit as one unit; on error the work is rolled back before the
        // exception is raised.
        try {
            DmhDatabase.executeUpdate(" delete from $(SCHEMA).dmh_analysis_queue ");
            DmhDatabase.commit();
        }
        catch (com.ibm.dmh.util.DmhException e){
            DmhDatabase.rollback();
            throw new WsaaExternalException("WsaaExternalEngine.clearMvsAnalysisQueue unable to clear the analysis queue", e);
        }

    }


   /**
    * Sets up configuration from the given directory, registers a direct-access context for the
    * user and remembers the directory. It then marks the engine initialized, so the login that
    * follows takes init's fast path instead of reading the configuration again. A false UiConfig
    * result is only logged.
    */
   public static WsaaAuthToken initializeDirectApi(String wsaaConfig, String userId, String password)
   	throws WsaaExternalException
   {
       // initialize the CommonInitizalizer object
       try
       {
           CommonInitializer.init(wsaaConfig,
               "WsaaExternalLogger");
           WsaaContext.initDirectAccess(new WsaaUser(userId, password), wsaaConfig);
           setLocalWsaaConfigDir(wsaaConfig);

           long startTime = System.currentTimeMillis();
           boolean uiConfigReady = UiConfig.init(false);
           if (!uiConfigReady)
           {
               System.err.println("* WSAA UiConfig initialization returned false.  Time=["
                   + (System.currentTimeMillis()-startTime) + "ms]");
           }
       }
       catch (WsaaException e)
       {
           e.printStackTrace();
           throw new WsaaExternalException("CommonInitializer exception!", e);
       }

       initialized = true;

       return login(userId, password);
   }

   /**
    * Sample driver: performs a direct-API initialization, logs in again, then prints the version
    * string and each asset type. Errors are printed, not rethrown.
    */
   public static void main(String[] args)
   {
       String wsaaHome = "e:\\WSEDwks\\WsaaDev\\WsaaMain";
       wsaaHome = "c:\\dmh";
       String userId = "testuser";
       String password = "<password>";

       WsaaAuthToken authToken = null;
       try
       {
			authToken =
				WsaaExternalEngine.initializeDirectApi(
					wsaaHome,
					userId,
					password);
           authToken = WsaaExternalEngine.login(userId, password);

           String v = WsaaExternalEngine.getVersion();
           System.out.println("Version: " + v);

           WsaaAssetType[] aTypes = WsaaExternalEngine.getAssetTypes(authToken);
           for (int i=0;i<aTypes.length;i++)
           {
               System.out.println(aTypes[i].toString());
           }
           System.out.println("Completed succesfully.");
       }
       catch (Exception e)
       {
           e.printStackTrace();
       }
   }

   /**
    * The key must resolve to a program component; any other component type fails the cast with
    * ClassCastException instead of a WsaaExternalException.
    */
   public static Integer[] getDeadCode(WsaaAuthToken token, WsaaAssetKey key)
   throws WsaaExternalException
   {

	   validateAuthorization(token);

	   DmhComponentProgram program = (DmhComponentProgram)makeCoreComponent(key);
	   return program.getDeadCode();
   }

}
