package com.ibm.dmh.model;

/**
 * Metaobject that models the IMS PCB component.
 */
public class DmhMetaComponentImsPcb extends DmhMetaComponent
{
    /**
     * Constructor
     */
	public DmhMetaComponentImsPcb ()
	{
		// PCBs cannot carry annotations.
		super(getComponentType());
		setAnnotatable(false);
	}

	/**
	 * Returns the type of component that this metaobject models.
	 * @return the type of component that this metaobject models
	 */
	public static DmhComponentType getComponentType ()
	{
		return DmhComponentType.IMS_PCB;
	}
	
	/**
	 * @return false since this type of component is not summarized
     */
    public boolean isSummaryListSupported ()
    {
        // PCBs have no summary list of their own.
        return false;
    }
}
