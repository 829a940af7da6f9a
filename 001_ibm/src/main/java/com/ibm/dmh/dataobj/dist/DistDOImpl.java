package com.ibm.dmh.dataobj.dist;

import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectImp;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.dataobj.DataObjectMetaData;
import com.ibm.dmh.dataobj.DmhDataObject;
import com.ibm.dmh.model2.ObjectType;

/**
 * Base for dist data objects. Attribute values sit in an array indexed by their metadata index and
 * are loaded on demand through the active serializer.
 */
public abstract class DistDOImpl extends DataObjectImp implements DmhDataObject, DistDO {

	protected DataObjectKey key;

	protected Attribute[] attributes;

	protected DistDOImpl(DataObjectMetaData _metaData, DataObjectKey _key) {
		super(_metaData);
		AssertUtil.pre(_key != null);
		this.key = _key;
		//return to a key with only one the asset id if the key is in short format.
		// TODO: We need to think about the data objects handling the lifetime problem of the caching 
		// of the different assets format (long and short).
		// In case that 2 long key references to the same assets and one short key
		// represent the same assets we will have problem with the consistency of diffrent assets. 
		if (_key.getIntId(2, -1) <= 0) {
			// A key without a positive second id is replaced by a key holding only its first id.
			key = new DataObjectKeyImpl(_key.getIntId(1, -1));
		}
		// The array size equals the attribute count, so each metadata index must lie between 0 and
		// count minus 1.
		this.attributes = new Attribute[this.getDistMetaData().getAttributesCount()];
	}

	public Object getAttributeValue(String attributeName) throws DataObjectException {
		Attribute attr = getAttribute(attributeName);
		// Null when the attribute has no value.
		return (attr == null) ? null : attr.getValue();
	}

	public Attribute getAttribute(String attributeName) throws DataObjectException {
		AttributeMetaData amd = getDistMetaData().getAttributeMetaData(attributeName);
		// An empty slot means not loaded yet; the serializer is expected to fill it through
		// setLoadedAttributes. If it does not, null is returned and the next call tries again.
		if (attributes[amd.index] == null) {
			ModelSerializerFactory.getActiveSerializer().loadAttribute(this, amd);
		}
		return attributes[amd.index];
	}

	protected void setLoadedAttributes(String attributeName, Object value) throws DataObjectException {
		AttributeMetaData attributeMetaData = getDistMetaData().getAttributeMetaData(attributeName);
		attributes[attributeMetaData.index] = new Attribute(attributeMetaData, value);
	}

	public DataObjectKey getKey() {
		return key;
	}

	public ObjectType getType() {
		return getMetaData().getType();
	}

	public DistDOMetaData getDistMetaData() {
		return (DistDOMetaData) getMetaData();
	}

	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("[").append(_metaData.getType().toString()).append(":").append(key.toString()).append("]");
		return s.toString();
	}

}
