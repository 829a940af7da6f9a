/*
 * An empty class that declares no fields or methods.
 */
package com.ibm.assetlocator.resource;

public class ResourceHelper {
}
