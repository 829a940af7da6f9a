package com.ibm.dmh.model;

/**
 * Meta component for control transfers: it sets the component type, the base class supplies the rest.
 */
public class DmhMetaComponentControlTransfer extends DmhMetaComponent
{
    public DmhMetaComponentControlTransfer()
    {
        super(DmhComponentType.CONTROL_TRANSFER);
    }
}
