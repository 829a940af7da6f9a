package com.ibm.dmh.model;

/**
 * Meta component for IMS segments: it sets the component type, the base class supplies the rest.
 */
public class DmhMetaComponentImsSegment extends DmhMetaComponent
{
    public DmhMetaComponentImsSegment()
    {
        super(DmhComponentType.IMS_SEGMENT);
    }
}
