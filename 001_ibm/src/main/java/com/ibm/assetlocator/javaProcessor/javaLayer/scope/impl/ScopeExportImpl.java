package com.ibm.assetlocator.javaProcessor.javaLayer.scope.impl;

import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;

/**
 * This abstract class represents an export scope of the asset.
 * 
 * <p> An object of ScopeExportImpl can represents
 *  <ul>
 *   <li><b>Library</b></li>
 *   <li><b>Application</b></li>
 *   <li><b>Servlet</b></li>
 *   <li><b>Explicite</b></li>
 *  </ul>
 * 
 */
public abstract class ScopeExportImpl implements Scope.Export {

}
