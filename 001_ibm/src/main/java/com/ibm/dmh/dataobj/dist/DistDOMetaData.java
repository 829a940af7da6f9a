package com.ibm.dmh.dataobj.dist;

import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectMetaData;
import com.ibm.dmh.model2.ObjectType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Representing dist.jar data object metadata. A lot of the implementation is common to asset and link data object.
 * 
 */
public abstract class DistDOMetaData implements DataObjectMetaData {

	/** type of dist data object */
	protected ObjectType _type;

	/**Attributes Map taking Attribute name into corresponding AttributeMetaData */
	private Map attributesIndecis;

	/**
	 * Dist data object metadata constructor
	 * 
	 * @param type
	 *            object type;
	 */
	public DistDOMetaData(ObjectType type) throws DataObjectException {
		AssertUtil.pre(type != null);
		this._type = type;
		this.attributesIndecis = new HashMap();
		// Called from this constructor, before subclass fields are initialised, so implementations
		// may only use state set up by this class.
		initIndecis();
	}

	protected abstract void initIndecis() throws DataObjectException;

	public ObjectType getType() {
		return _type;
	}

	public Set getLegalAttributesName() {
		// Returns a copy, so callers cannot change the registered names.
		return new HashSet(attributesIndecis.keySet());
	}

	public boolean isLegalAttribute(String attributeName) {
		return attributesIndecis.keySet().contains(attributeName);
	}

	AttributeMetaData getAttributeMetaData(String attributeName) throws DataObjectException {
		AttributeMetaData aMetaData = (AttributeMetaData) attributesIndecis.get(attributeName);
		// An unknown name throws instead of returning null, so callers never index the attribute
		// array with missing metadata.
		if (aMetaData == null) {
			WsaaMessage message = MsgMgr.dmh5236e(attributeName, this._type.name);
			throw new DataObjectException(message);
		}
		return aMetaData;
	}

	/**
	 * return number of attributes for this data object type.
	 */
	int getAttributesCount() {
		// Also used as the size of the attribute value array, so indices are expected to run from
		// 0 to count minus 1; only uniqueness is checked when adding.
		return attributesIndecis.size();
	}

	/**
	 * Adds an attribute metaData to the data object metadata.
	 * 
	 * @param atMetaData
	 *            the attribute metaData that appeared in given index
	 * @throws DataObjectException
	 *             in case of another attribute is already placed in this index or the name has been used
	 */
	public void addAttributesIndex(AttributeMetaData atMetaData) throws DataObjectException {
		// Rejects a duplicate index, and a name equal ignoring case, even though lookup by name is
		// case-sensitive.
		for (Iterator it = attributesIndecis.values().iterator(); it.hasNext();) {
			AttributeMetaData md = (AttributeMetaData) it.next();
			if (md.index == atMetaData.index)
				throw new DataObjectException(MsgMgr.dmh5243e("index", String.valueOf(md.index)));
			if (md.name.equalsIgnoreCase(atMetaData.name))
				throw new DataObjectException(MsgMgr.dmh5243e("name", md.name));
		}
		attributesIndecis.put(atMetaData.name, atMetaData);
	}

}
