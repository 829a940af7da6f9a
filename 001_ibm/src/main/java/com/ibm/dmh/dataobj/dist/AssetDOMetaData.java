/*
 * Declares the attribute slots of asset data objects. initIndecis registers name, full path and
 * physical id at indexes 0 to 2 for every asset type, and a package slot at index 3 only for the
 * bytecode class type.
 */
package com.ibm.dmh.dataobj.dist;

import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectMetaData;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.model2.ObjectType;

public class AssetDOMetaData extends DistDOMetaData implements DataObjectMetaData
{
	public static final String ASSET_FULL_PATH = "ASSET_FULL_PATH";

	public AssetDOMetaData(ObjectType _type) throws DataObjectException
	{
		super(_type);
	}
    
	protected void initIndecis() throws DataObjectException
	{
		addAttributesIndex(new AttributeMetaData("NAME", AttributeMetaData.AttributeType.ATTRIBUTE_STRING, 0));
		// The full path is not a stored column; DbModelSerializer.loadAttribute computes it from
		// PHYSICAL_ID and NAME.
		addAttributesIndex(new AttributeMetaData(ASSET_FULL_PATH, AttributeMetaData.AttributeType.ATTRIBUTE_STRING, 1));
		addAttributesIndex(new AttributeMetaData("PHYSICAL_ID", AttributeMetaData.AttributeType.ATTRIBUTE_INT, 2));
		if ( _type.equals(AssetType.lookup("DMH_BYTECODE_CLASS")) )
		{
			addAttributesIndex(new AttributeMetaData("PACKAGE", AttributeMetaData.AttributeType.ATTRIBUTE_STRING, 3));
		}
	}

}
