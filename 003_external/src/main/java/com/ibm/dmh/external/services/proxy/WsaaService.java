/*
 * Declares the operations a client can call on the asset service. WsaaServiceServiceLocator
 * implements it with a proxy whose handler sends each call as the SOAP operation named after the
 * method, so renaming a method here changes the operation it reaches. A client calls login first
 * and passes the token it returns to every other call except getVersion.
 */
package com.ibm.dmh.external.services.proxy;

import com.ibm.dmh.external.services.WsaaAsset;
import com.ibm.dmh.external.services.WsaaAssetKey;
import com.ibm.dmh.external.services.WsaaAssetType;
import com.ibm.dmh.external.services.WsaaAuthToken;
import com.ibm.dmh.external.services.WsaaPagingData;
import com.ibm.dmh.external.services.WsaaQuery;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote interface of the web service WsaaService (com.ibm.dmh.external.services.WsaaService),
 * reached through WsaaServiceServiceLocator. A fault of the service comes back as a RemoteException.
 */
public interface WsaaService extends Remote {

	/**
	 * A wrong user ID or password comes back as a RemoteException, as the proxy test checks.
	 */
	public WsaaAuthToken login(String pUserId, String pPassword) throws RemoteException;

	public String getVersion() throws RemoteException;

	public WsaaAssetType[] getAllAssetTypes(WsaaAuthToken token) throws RemoteException;

	public WsaaAssetType getAssetType(WsaaAuthToken token, String typeName) throws RemoteException;

	public int getAssetCount(WsaaAuthToken token, WsaaQuery query) throws RemoteException;

	/**
	 * Each returned WsaaAsset is rebuilt by the stub's asset deserializer, which puts its
	 * attribute values back one by one.
	 */
	public WsaaAsset[] getAssets(WsaaAuthToken token, WsaaQuery query, WsaaPagingData pData) throws RemoteException;

	public WsaaAsset getAsset(WsaaAuthToken pToken, WsaaAssetKey pKey) throws RemoteException;

	public String getAttributeValue(WsaaAuthToken pToken, WsaaAssetKey pKey, String pAttributeName) throws RemoteException;

	/**
	 * The proxy's handler returns null for void operations such as this one and delete, whatever
	 * the call answered.
	 */
	public void setAttributeValue(WsaaAuthToken authToken, WsaaAssetKey key, String attributeName, String attributeValue) throws RemoteException;

	public WsaaAssetKey[] getRelatedAssets(WsaaAuthToken token, WsaaAssetKey anchorAsset, String relationshipName) throws RemoteException;

	public boolean analyze(WsaaAuthToken token, String containerName, String FileName, String cnrType) throws RemoteException;

	public String getAnalysisStatus(WsaaAuthToken token) throws RemoteException;

	public void delete(WsaaAuthToken token, WsaaAssetKey assetKeyToDelete) throws RemoteException;

	/**
	 * Even an empty key array gives a Project key, as both tests check.
	 */
	public WsaaAssetKey impactAnalysis(WsaaAuthToken token, WsaaAssetKey[] dataElements) throws RemoteException;
}
