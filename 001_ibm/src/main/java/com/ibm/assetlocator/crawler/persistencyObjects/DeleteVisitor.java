/*
 * Declares one delete-handling operation that consumes an iterator of objects and returns another
 * iterator.
 */
package com.ibm.assetlocator.crawler.persistencyObjects;

import com.ibm.assetlocator.util.AssetLocatorException;

import java.util.Iterator;

/**
 * Interface represent abstract delete handling.
 */
public interface DeleteVisitor {
	Iterator performOperation(Iterator objs) throws AssetLocatorException;
}
