/*
 * Builds an asset subtype from an XML element, taking its own name, id, label and filter map from
 * the element's attributes. Table, column and flag settings are copied from the parent AssetType,
 * so the subtype shares the parent's table layout.
 */
package com.ibm.dmh.model2;

import com.ibm.dmh.ui.Status;
import com.ibm.wsaa.util.OrderedMap;
import com.ibm.wsaa.util.StringUtils;

import java.text.ParseException;

import org.w3c.dom.Element;

public class AssetSubType extends AssetType
{
// Filter values parsed from the "filter" attribute in the xml file.
public OrderedMap filter;

public AssetType parentAssetType;


protected AssetSubType(AssetType parentAssetType, Element element, Status status)
{
  this.name = element.getAttribute("name");
  // A missing or non-numeric id attribute throws NumberFormatException to the caller.
  this.id = new Integer(element.getAttribute("id"));
  this.label = element.getAttribute("label");
  this.parentAssetType = parentAssetType;
  // A malformed filter is recorded in status instead of thrown, and filter stays null.
  try { this.filter = StringUtils.getMap(element.getAttribute("filter")); }
  catch(ParseException x) { status.addException(new StringBuffer().append("<AssetSubType name='").append(this.name).append("'>").toString(), "Invalid filter value", x); }
  
  idColumns = parentAssetType.idColumns;
  idColumnTypes = parentAssetType.idColumnTypes;
  nameColumn = parentAssetType.nameColumn;
  physicalTable = parentAssetType.physicalTable;
  isFile = parentAssetType.isFile;
  isEnabled = parentAssetType.isEnabled;
  isReal = parentAssetType.isReal;
  mainTable = parentAssetType.mainTable;
  className = parentAssetType.className;
  idFilter = parentAssetType.idFilter;
}


}
