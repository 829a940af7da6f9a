/*
 * An XMLConfigAnalyzer that filters properties before the superclass handles them, moving a
 * CLUSTER value into the SOURCE_NODE feature.
 */
package com.ibm.assetlocator.analyzer.was;

import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.util.AssetLocatorException;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;

public class DplEarXmlConfigAnalyzer extends XMLConfigAnalyzer {
	
	public DplEarXmlConfigAnalyzer(AnalyzerDescriptor ad) {
		super(ad);
	}

    // A set CLUSTER value is stored as SOURCE_NODE; the SOURCE_NODE property is then
    // dropped, and otherwise kept only when it has a value.
	protected boolean handlePropertyArray(Element elem, Property[] propertyArray, AnalyzedResourceDO analyzedResource) throws AssetLocatorException {
		List propertyList = new LinkedList();
		boolean shouldAddSourceNode = true;
		// Order matters. With CLUSTER="c1" first, the feature SOURCE_NODE=c1 is set and a later
		// SOURCE_NODE property is dropped. If SOURCE_NODE comes first and has a value, it is kept.
		// CLUSTER itself never reaches the superclass.
		for(int i=0; i<propertyArray.length; i++) {
			String name = propertyArray[i].getName();
			if (name.equals("CLUSTER")) {
				String value = propertyArray[i].getPropertyValue(elem);
				if (value!=null) {
					analyzedResource.setSemanticFeature("SOURCE_NODE",value);
					shouldAddSourceNode=false;
				}
			} else {
				if (name.equals("SOURCE_NODE")) {
					if (shouldAddSourceNode && propertyArray[i].getPropertyValue(elem)!=null)
						propertyList.add(propertyArray[i]);
				} else			
					propertyList.add(propertyArray[i]);
			}
		}
		return super.handlePropertyArray(elem, (Property[])propertyList.toArray(new Property[0]), analyzedResource);
	}
	       
}
