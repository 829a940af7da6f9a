/*
 * Carries one WSDL port type into a follow-up analysis under the parent WSDL's unique ID. The
 * display name is the full QName string, the name is its local part, and isNew always reports
 * false.
 */
package com.ibm.assetlocator.analyzer.wsdl;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;

import javax.wsdl.PortType;

public class PortTypeResourceDescriptor implements ResourceDescriptor
{
  private final String uniqueId;
  private final PortType portType;

  public PortTypeResourceDescriptor(String uniqueId, PortType portType)
  {
    this.uniqueId = uniqueId;
    this.portType = portType;
  }

  public String getDisplayName()
  {
    return portType.getQName().toString();
  }

  public String getName()
  {
    return portType.getQName().getLocalPart();
  }

  public String getUniqueID() throws BadResourceException
  {
    // The ID is the containing WSDL's ID, so all port types from one file share it.
    return uniqueId;
  }

  public boolean isNew()
  {
    return false;
  }
  
  public PortType getPortType()
  {
    return portType;
  }
}
