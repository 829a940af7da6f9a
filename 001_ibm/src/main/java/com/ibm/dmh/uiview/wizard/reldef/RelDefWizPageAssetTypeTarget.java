/*
 * Specializes the asset type page for the target side. definingTarget returns true, so the shared
 * logic reads and writes the Target properties and the TargetTab key. This class supplies the page
 * id, the localized title and instructions, and a check that a known target type was chosen.
 */
package com.ibm.dmh.uiview.wizard.reldef;

import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.uiview.wizard.DmhWizard;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * TARGET asset type
 */
class RelDefWizPageAssetTypeTarget extends RelDefWizPageAssetType
{
//----------------------------------------------------------------------------
// Public Constants
//----------------------------------------------------------------------------
    public  static final String ID = "PageAssetTypeTarget";

//----------------------------------------------------------------------------
// Private Member Variables
//----------------------------------------------------------------------------
    // Internationalization variables
    private static String i18n_Instructions_target_asset_type;
    private static String i18n_Title_target_asset_type;


//-----------------------------------------------------------------------------------------------
// Constructors
//-----------------------------------------------------------------------------------------------
    public RelDefWizPageAssetTypeTarget(DmhWizard wizard)
    {
        super(wizard);
    }

//-----------------------------------------------------------------------------------------------
// Public Methods
//-----------------------------------------------------------------------------------------------
     /**
     * Load resource bundle for internationalization.
     */
    static
    {
        // Reads the same bundle as the other pages. A missing key is printed, and this label and
        // any read after it stay null.
        try
        {
            // Initialize NLS resource bundles
            ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.reldef.RelDefWizPage");
            i18n_Instructions_target_asset_type        = rb.getString("Instructions_target_asset_type");
            i18n_Title_target_asset_type               = rb.getString("Title_target_asset_type");
        }
        catch (MissingResourceException e)
        {   
            e.printStackTrace();
        }
    }


    // identifier of this page
    public String getID()
    {
        return ID;
    }

    // summary of instructions for this page
    public String getInstructions()
    {
        return i18n_Instructions_target_asset_type;
    }

    // title of this page
    public String getTitle()
    {
        return i18n_Title_target_asset_type;
    }

    // Validate input on this page.
    public void validate()
    {
        // The lookup falls back to UNKNOWN_TYPE for an unset or unrecognized name. Comparing ids
        // therefore catches both a missing choice and an unknown one, reporting dmh5507e.
        String assetType = getProperty("TargetAssetType");

        if (AssetType.lookup(assetType, AssetType.UNKNOWN_TYPE).getId() == AssetType.UNKNOWN_TYPE.getId())
        {
            setErrorMessage(MsgMgr.dmh5507e());
        }
    }

    /**
     * Selects the target branch in every shared method of the base page, and must stay the
     * opposite of definingTarget.
     */
    protected boolean definingSource()
    {
        return false;
    }

    protected boolean definingTarget()
    {
        return true;
    }

} // This is the end of the RelDefWizPageAssetTypeTarget class
