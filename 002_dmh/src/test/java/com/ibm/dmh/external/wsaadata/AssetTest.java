/*
 * Through WsaaDataFactory, checks that setting a value under a name that differs only in case
 * replaces the value of the first entry. That entry keeps its original name and its position in
 * the list.
 */
package com.ibm.dmh.external.wsaadata;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * An asset keeps one value per attribute name, names compared ignoring case.
 */
public class AssetTest {

	@Test
	public void setAttributeValueReplacesTheSameNameIgnoringCase() {
		Asset asset = WsaaDataFactory.instance().createAsset();
		asset.setAttributeValue("Name", "A");
		asset.setAttributeValue("AnalysisStatus", "Running");
		asset.setAttributeValue("NAME", "B");

		assertEquals(2, asset.getAttributeValues().size());
		assertEquals("Name", asset.getAttributeValues().get(0).getName());
		assertEquals("B", asset.getAttributeValues().get(0).getValue());
	}
}
