package com.ibm.assetlocator.analyzer.j2ee.war;

/**
 * Holds a filter mapping and its mapping type.
 */
public class FilterMap {
	String mapping;
	/**
	 * Kept as given; FilterAnalyzer boxes it into an Integer for FilterMappingManager.
	 */
	int mappingType;
	
	public FilterMap(String mapping, int mappingType) {
		this.mapping = mapping;
		this.mappingType = mappingType;
	}
	
	public String getMapping() {
		return mapping;
	}
	
	public int getMappingType() {
		return mappingType;
	}
}
