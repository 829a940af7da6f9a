/*
 * Update variant of the name page. On the first visit it fills every wizard field from the stored
 * relationship definition chosen by the relDefId URL parameter; on later visits it keeps what the
 * user has edited. The _initialized flag, set to "true" after loading, separates the two cases.
 * Its validate adds a duplicate-name check that ignores the definition's own original name.
 */
package com.ibm.dmh.uiview.wizard.reldef;

import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.uiview.wizard.DmhWizard;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * RelDef UPDATE name 
 */
class RelDefWizPageNameUpdate extends RelDefWizPageName
{
//----------------------------------------------------------------------------
// Public Constants
//----------------------------------------------------------------------------
    public  static final String ID = "PageNameUpdate";

//----------------------------------------------------------------------------
// Private Member Variables
//----------------------------------------------------------------------------
    // Internationalization variables
    private static String i18n_Instructions_update;
    private static String i18n_Title_update;

//----------------------------------------------------------------------------
// Constructors
//----------------------------------------------------------------------------
    public RelDefWizPageNameUpdate(DmhWizard wizard)
    {
        super(wizard);
    }

//----------------------------------------------------------------------------
// Public Methods
//----------------------------------------------------------------------------
    /**
     * Load resource bundle for internationalization.
     */
    static
    {
        // A missing key is printed, and the labels after it stay null.
        try
        {
            // Initialize NLS resource bundles
            ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.reldef.RelDefWizPage");
            i18n_Instructions_update = rb.getString("Instructions_update");
            i18n_Title_update        = rb.getString("Title_update");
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
        return i18n_Instructions_update;
    }

    // title of this page
    public String getTitle()
    {
        return i18n_Title_update;
    }

    protected void initialize()
    {
        // getProperties runs first so that _initialized reflects earlier visits. setProperties
        // runs last and stores either the freshly loaded values or the existing ones.
        getProperties();
        // Null, empty or "false" all mean nothing has been loaded yet.
        if (_initialized == null || _initialized.length() == 0 || _initialized.equals("false"))
        {
            getPropertiesFromRelDef();
        }
        setProperties();
    }

    // Validate input on this page.
    public void validate()
    {
        super.validate();

        String origName = getProperty("OrigName");
        String newName = getProperty("Name");
        // The duplicate check runs only when the name has changed, so keeping the original name is
        // not reported as a duplicate of itself.
        if (!origName.equals(newName) && UserDefRelDef.exists(newName))
        {
            setErrorMessage(MsgMgr.dmh5508e(newName));
        }
    }

    private void getPropertiesFromRelDef()
    {
        // Get selected reldef from parameter
        int relDefId = getRequest().getUrlParameterInt("relDefId");

        if (relDefId > 0)
        {
            // Get reldef properties
            UserDefRelDef relDef = new UserDefRelDef(relDefId);
            _name        = relDef.getName();
            // _origName keeps the stored name for the self-comparison in validate.
            _origName    = _name;
            _description = relDef.getDescription();
            _initialized = "true";

            // source properties; DB2 views are mapped to DB2 tables
            _sourceAssetType    = relDef.getSourceAssetType();
            // The stored type may be a type name or its numeric id as a string, so each form of
            // DB2_VIEW is mapped to the same form of DB2_TABLE.
            if ( _sourceAssetType.equals(AssetType.DB2_VIEW.getName()) )
            {
                _sourceAssetType = AssetType.DB2_TABLE.getName();
            }
            else if ( _sourceAssetType.equals(String.valueOf(AssetType.DB2_VIEW.getId())) )
            {
                _sourceAssetType = String.valueOf(AssetType.DB2_TABLE.getId());
            }
            
            // Recording the loaded type as the previous one stops the asset type page's process
            // from clearing the loaded criteria unless the user picks a different type.
            _sourceAssetTypePrev = _sourceAssetType;
            _sourceSearchName   = relDef.getSourceSearchName();
            _sourceCriteria     = relDef.getSourceCriteria();
            // Group and tab come from the current properties, not from the definition. The asset
            // type pages derive them from the type when they run.
            _sourceGroup		= getProperty("SourceGroup");
            _sourceTab		= getProperty("SourceTab");
            _sourceIgnoreCase   = relDef.getSourceIgnoreCase();
            // target properties; DB2 views are mapped to DB2 tables
            _targetAssetType    = relDef.getTargetAssetType();
            if ( _targetAssetType.equals(AssetType.DB2_VIEW.getName()) )
            {
                _targetAssetType = AssetType.DB2_TABLE.getName();
            }
            else if ( _targetAssetType.equals(String.valueOf(AssetType.DB2_VIEW.getId())) )
            {
                 _targetAssetType = String.valueOf(AssetType.DB2_TABLE.getId());
            }
            
            // Recording the loaded type as the previous one keeps the loaded target criteria
            // unless the target type changes.
            _targetAssetTypePrev = _targetAssetType;
            _targetSearchName   = relDef.getTargetSearchName();
            _targetCriteria     = relDef.getTargetCriteria();
			_targetGroup		= getProperty("TargetGroup");
            _targetTab		= getProperty("TargetTab");
            _targetIgnoreCase   = relDef.getTargetIgnoreCase();

            // direction
            if (relDef.isBiDirectional())
            {
               _direction = DmhRelDefWizard.REL_DIR_2WAY;            
            }
            else
            {
                _direction = DmhRelDefWizard.REL_DIR_1WAY;
            }
        }
        else
        {
            setTransientMessage(MsgMgr.dmh5510e(String.valueOf(relDefId)));
        }
    }

} // This is the end of the RelDefWizPageNameUpdate class
