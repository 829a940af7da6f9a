package com.ibm.assetlocator.analyzer.wsdl;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.ws.webservices.wsdl.symbolTable.TypeEntry;

/**
 * Wraps one symbol-table type entry. Its unique ID is the WSDL resource's unique ID given by the
 * caller, not derived from the type.
 */
public class WSDLTypeResourceDescriptor implements ResourceDescriptor {
    private final String uniqueId;
    private final TypeEntry type;

    /**
     * Constructor for type resource descriptor.
     * @param uniqueId the unique ID of the WSDL resource.
     * @param type the type entry.
     */
    public WSDLTypeResourceDescriptor(String uniqueId, TypeEntry type) {
        this.uniqueId = uniqueId;
        this.type = type;
    }

    /* (non-Javadoc)
     * @see com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor#getDisplayName()
     */
    public String getDisplayName() {
        // The full QName text includes the namespace, e.g. "{urn:a}Order". getName returns only
        // "Order".
        return type.getQName().toString();
    }

    public String getName() {
        return type.getQName().getLocalPart();
    }

    public String getUniqueID() throws BadResourceException {
        return uniqueId;
    }

    public boolean isNew() {
        return false;
    }

    public TypeEntry getType() {
        return type;
    }
}
