package com.ibm.assetlocator.crawler.metric;

import com.ibm.assetlocator.resource.ResourceReference;

/**
 * Per-resource metrics: size and count of physical lines.
 */
public interface IMetricCalc {

  /**
   * Method getSize.
   * @param pResourceRef ResourceReference
   * @return long
   */
  public long getSize(ResourceReference pResourceRef);

  /**
   * Method getNumOfPhysicalLine.
   * @param pResourceRef ResourceReference
   * @return long
   */
  public long getNumOfPhysicalLine(ResourceReference pResourceRef);
}
