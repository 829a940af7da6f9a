/*
 * Type-safe enumeration of the roles an asset can play at one end of a link. The private
 * constructor means the six predefined constants are the only instances, so roles can be compared
 * by identity. They come in pairs, and DbModelSerializer uses one pair for each link table.
 */
package com.ibm.dmh.dataobj;

public class LinkEndRole
{
    /**
     * Private constructor.
     */
    private LinkEndRole(String _roleName)
    {
        roleName = _roleName;
    }
    
    /**
     * Return the role name.
     */
    public String getName()
    { return roleName; }
    
    /**
     * Predefined roles.
     */
    public static final LinkEndRole PARENT_ASSET = new LinkEndRole ("PARENT");
    public static final LinkEndRole CHILD_ASSET = new LinkEndRole ("CHILD");

    public static final LinkEndRole SOURCE_ASSET = new LinkEndRole ("SOURCE");
    public static final LinkEndRole TARGET_ASSET = new LinkEndRole ("TARGET");

    public static final LinkEndRole SUPER_CLASS_ASSET = new LinkEndRole ("SUPER_CLASS");
    public static final LinkEndRole SUB_CLASS_ASSET = new LinkEndRole ("SUB_CLASS");

    /** 
     * Data members.
     */
    private String roleName;
}
