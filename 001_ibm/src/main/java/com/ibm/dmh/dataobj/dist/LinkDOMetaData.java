package com.ibm.dmh.dataobj.dist;

import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.model2.LinkGroup;
import com.ibm.dmh.model2.LinkType;

/**
 * Link metadata, having two link end attributes named by the roles of the link group.
 *  
 */
public class LinkDOMetaData extends DistDOMetaData {

	/**
	 * metadata constructor
	 * 
	 * @param _type
	 *            link data object type name;
	 * @throws DataObjectException
	 *             in case that there is inconsistency in the names of roles within a link groups.
	 */
	public LinkDOMetaData(String _type) throws DataObjectException {
		super(LinkType.lookup(_type));
	}

	/**
	 * link metadata constructor.
	 * 
	 * @param _type
	 *            link data object type;
	 * @throws DataObjectException
	 *             in case that there is inconsistency in the names of roles within a link groups.
	 */
	public LinkDOMetaData(LinkType _type) throws DataObjectException {
		super(_type);
	}

	protected void initIndecis() throws DataObjectException {
		// The two link ends are named after the group roles and take indices 0 and 1. Roles whose
		// names match ignoring case make addAttributesIndex throw.
		LinkGroup group = ((LinkType) getType()).linkGroup;
		addAttributesIndex(new AttributeMetaData(group.role1, AttributeMetaData.AttributeType.ATTRIBUTE_LINK_END, 0));
		addAttributesIndex(new AttributeMetaData(group.role2, AttributeMetaData.AttributeType.ATTRIBUTE_LINK_END, 1));
	}
}
