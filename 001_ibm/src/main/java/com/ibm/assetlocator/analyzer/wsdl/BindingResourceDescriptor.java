/*
 * Carries one WSDL binding and its SOAP style into a follow-up analysis. The display name is the
 * full QName string and the name is only its local part.
 */
package com.ibm.assetlocator.analyzer.wsdl;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;

import javax.wsdl.Binding;

public class BindingResourceDescriptor implements ResourceDescriptor
{
  private final String uniqueId;
  private final Binding binding;
  /**
   * Set by WSDLAnalyzer: null when the soap:binding has no style, otherwise DOCUMENT_STYLE or
   * RPC_STYLE.
   */
  private final Integer style;

  public BindingResourceDescriptor(String uniqueId, Binding binding, Integer style)
  {
    this.uniqueId = uniqueId;
    this.binding = binding;
    this.style = style;
  }

  public String getDisplayName()
  {
    // QName.toString gives "{namespace}local", so "{urn:a}B" is shown for binding B in namespace
    // urn:a.
    return binding.getQName().toString();
  }

  public String getName()
  {
    return binding.getQName().getLocalPart();
  }

  public String getUniqueID() throws BadResourceException
  {
    return uniqueId;
  }

  public boolean isNew()
  {
    return false;
  }
  
  public Binding getBinding()
  {
    return binding;
  }
  
  public Integer getStyle()
  {
    return style;
  }
}
