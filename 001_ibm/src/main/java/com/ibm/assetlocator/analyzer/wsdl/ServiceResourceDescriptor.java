package com.ibm.assetlocator.analyzer.wsdl;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;

import javax.wsdl.Service;

/**
 * One WSDL service; wsdlLocation is the WSDL URI with everything up to the last archive entry
 * separator removed, so "a.ear$x/s.wsdl" gives "x/s.wsdl".
 */
public class ServiceResourceDescriptor implements ResourceDescriptor
{
  private final String uniqueId;
  private final Service service;
  private final String wsdlLocation;

  public ServiceResourceDescriptor(String uniqueId, Service service, String wsdlLocation)
  {
    this.uniqueId = uniqueId;
    this.service = service;
    this.wsdlLocation = wsdlLocation;
  }

  public String getDisplayName()
  {
    return service.getQName().toString();
  }

  public String getName()
  {
    return service.getQName().getLocalPart();
  }

  public String getUniqueID() throws BadResourceException
  {
    return uniqueId;
  }

  public boolean isNew()
  {
    return false;
  }
  
  public Service getService()
  {
    return service;
  }
  
  public String getWsdlLocation()
  {
    return wsdlLocation;
  }
}
