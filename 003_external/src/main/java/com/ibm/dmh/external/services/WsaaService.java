package com.ibm.dmh.external.services;

import com.ibm.dmh.external.util.WsaaExternalEngine;

/**
 * Thin service layer. Every operation delegates to WsaaExternalEngine and calls releaseResources
 * in a finally block, so resources are released whether the call returns or throws.
 */
public class WsaaService {
	static final String copyright =
		"Licensed Material - Property of Examplesoft"	+ "\n" +
		"5655-D92"	+ "\n" +
		"(C) Copyright Examplesoft 2004" + "\n" +
		"The source code for this program is not published or otherwise" + "\n" +
		"divested of its trade secrets, irrespective of what has been" + "\n" +
		"deposited with the U.S. Copyright Office.";



   /**
    * Logs a user into the Web Service.
    */
    public WsaaAuthToken login(String pUserId, String pPassword) throws WsaaExternalException {
    	try{
    		return WsaaExternalEngine.login(pUserId, pPassword);
    	}
    	finally{
			// Runs after the return value is computed but before it reaches the caller, and also
			// when login throws.
			WsaaExternalEngine.releaseResources();
    	}
    }

	public String getVersion()
	{
		// The engine version is appended after the fixed text.
		return "Examplesoft WSAA V5.1.0 08/06/09 1.47. "+WsaaExternalEngine.getVersion();
	}

  /**
    * Returns all the asset types.
    */
    public WsaaAssetType[] getAllAssetTypes(WsaaAuthToken token) throws WsaaExternalException {
    	try{
    		return WsaaExternalEngine.getAssetTypes(token);
    	}
    	finally{
			WsaaExternalEngine.releaseResources();
    	}
    }



  /**
    * Returns an Asset type.
    */
    public WsaaAssetType getAssetType(WsaaAuthToken token, String typeName) throws WsaaExternalException {
    	try{
    		return WsaaExternalEngine.getAssetType(token, typeName);
    	}
    	finally{
			WsaaExternalEngine.releaseResources();
    	}
    }




 /**
    * Returns Asset Count based on filter criteria.
    */
    public int getAssetCount(WsaaAuthToken token, WsaaQuery query) throws WsaaExternalException {
    	try{
    		return WsaaExternalEngine.getAssetCount(token, query);
    	}
    	finally{
			WsaaExternalEngine.releaseResources();
    	}
    }




   /**
    * Returns Assets based on filter criteria and paging.
    */
    public WsaaAsset[] getAssets(WsaaAuthToken token, WsaaQuery query, WsaaPagingData pData) throws WsaaExternalException {
    	try{
    		// Paging data is passed through unchanged; this layer applies no paging itself.
    		return WsaaExternalEngine.getAssets(token, query, pData);
    	}
    	finally{
			WsaaExternalEngine.releaseResources();
    	}
    }




  /**
    * Returns the asset for an asset Key.
    */
    public WsaaAsset getAsset(WsaaAuthToken pToken, WsaaAssetKey pKey) throws WsaaExternalException {
    	try{
    		return WsaaExternalEngine.getAsset(pToken, pKey);
    	}
    	finally{
			WsaaExternalEngine.releaseResources();
    	}
    }



  /**
    * Returns a particular attribute value for an asset Key/type provided attribute name.
    */
    public String getAttributeValue(WsaaAuthToken pToken, WsaaAssetKey pKey, String pAttributeName) throws WsaaExternalException {
    	try{
    		return WsaaExternalEngine.getAttributeValue(pToken, pKey, pAttributeName);
    	}
    	finally{
			WsaaExternalEngine.releaseResources();
    	}
    }






  /**
    * Sets the value of an attribute for an asset Key and attribute name/value pair.
    */
    public void setAttributeValue(WsaaAuthToken authToken, WsaaAssetKey key, String attributeName, String attributeValue) throws WsaaExternalException {
    	try{
    		// Operations with no result still release resources the same way, including on
    		// failure.
    		WsaaExternalEngine.setAttributeValue(authToken, key, attributeName, attributeValue);
    	}
    	finally{
			WsaaExternalEngine.releaseResources();
    	}
    }

  /**
    * Returns related asset assetKey(s), if any, based on an anchor asset
    * and a relationship name.
    */
    public WsaaAssetKey[] getRelatedAssets(WsaaAuthToken token, WsaaAssetKey anchorAsset, String relationshipName) throws WsaaExternalException {
    	try{
    		return WsaaExternalEngine.getRelatedAssets(token, anchorAsset, relationshipName);
    	}
    	finally{
			WsaaExternalEngine.releaseResources();
    	}
    }


  /**
    * Start analysis for a container
    */
    public boolean analyze(WsaaAuthToken token, String containerName, String FileName, String cnrType) throws WsaaExternalException {
    	try{
    		// Returns the engine's result as is. Status is read separately through
    		// getAnalysisStatus, which takes only the token.
    		return WsaaExternalEngine.analyze(token, containerName, FileName, cnrType);
    	}
    	finally{
			WsaaExternalEngine.releaseResources();
    	}
    }


  /**
    * Returns Analysis Status.
    */
    public String getAnalysisStatus(WsaaAuthToken token) throws WsaaExternalException {
    	try{
    		return WsaaExternalEngine.getAnalysisStatus(token);
    	}
    	finally{
			WsaaExternalEngine.releaseResources();
    	}
    }



  /**
    * delete an Asset
    */
    public void delete(WsaaAuthToken token, WsaaAssetKey assetKeyToDelete) throws WsaaExternalException {
    	try{
    		WsaaExternalEngine.delete(token, assetKeyToDelete);
    	}
    	finally{
			WsaaExternalEngine.releaseResources();
    	}
    }





 /**
    * Impact Analysis
    */
   public WsaaAssetKey impactAnalysis(WsaaAuthToken token, WsaaAssetKey[] dataElements) throws WsaaExternalException {
     	try{
    		// All data elements go to the engine in one call, and a single key comes back, not one
    		// per element.
    		return WsaaExternalEngine.impactAnalysis(token, dataElements);
    	}
    	finally{
			WsaaExternalEngine.releaseResources();
    	}
   }
}
