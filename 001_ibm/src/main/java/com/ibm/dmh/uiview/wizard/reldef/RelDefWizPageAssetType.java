/*
 * Runs the wizard step where the user picks an asset type for one side of a relationship
 * definition. Subclasses choose the side through definingSource and definingTarget. initialize and
 * process derive a group id for the chosen type with assetTypeGroup and keep the tab in step with
 * it. renderPage builds the tab strip, and the tab component calls back into renderContent, which
 * hands a CountViewConfig name to renderChoicesTab to emit one radio button per supported asset
 * type. Group and tab are held as decimal strings of the TAB_ ids in inherited fields that the
 * source and target pages share.
 */
package com.ibm.dmh.uiview.wizard.reldef;

import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.CountViewConfig;
import com.ibm.dmh.uiview.DmhViewITabbedContent;
import com.ibm.dmh.uiview.DmhViewRadioButton;
import com.ibm.dmh.uiview.DmhViewTabbedContent;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Wizard page: Get asset type.
 * This abstract page is extended for the source asset and target asset.
 */
abstract class RelDefWizPageAssetType extends RelDefWizPage implements DmhViewITabbedContent
{
//----------------------------------------------------------------------------
// Private Member Variables
//----------------------------------------------------------------------------
    // Class Variables
    public  static final int TAB_COMMON          = 1;
    public  static final int TAB_MVS             = 2;
    public  static final int TAB_DIST            = 3;
    private static final int TAB_WEBSERV         = 4;
    private static final int TAB_WAS             = 5;
    /**
     * TAB_LAST sizes the tabIndices lookup in renderPage, so it must stay the largest tab id.
     * Index 0 of that array is kept for the case where no tab is selected.
     */
    private static final int TAB_LAST            = TAB_WAS;

 // Internationalization variables
    private static String i18n_Tab_Common;
    private static String i18n_Tab_Distributed;
    private static String i18n_Tab_MVS;
    private static String i18n_Tab_WAS;
    private static String i18n_Tab_WebServices;

//----------------------------------------------------------------------------
// Constructors
//----------------------------------------------------------------------------
    protected RelDefWizPageAssetType(DmhWizard wizard)
    {
        super(wizard);
        setPageSize(900, 745);
    }

//----------------------------------------------------------------------------
// Public Methods
//----------------------------------------------------------------------------
     /**
     * Load resource bundle for internationalization.
     */
    static
    {
        // All the page classes read this one bundle. If a key is missing, the exception is only
        // printed, the keys after it are not read, and those labels stay null.
        try
        {
            // Initialize NLS resource bundles
            ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.reldef.RelDefWizPage");
            i18n_Tab_Common        = rb.getString("Tab_Common");
            i18n_Tab_Distributed   = rb.getString("Tab_Distributed");
            i18n_Tab_MVS           = rb.getString("Tab_MVS");
            i18n_Tab_WAS           = rb.getString("Tab_WAS");
            i18n_Tab_WebServices   = rb.getString("Tab_WebServices");
        }
        catch (MissingResourceException e)
        {   
            e.printStackTrace();
        }
    }

    // Initialize source and target groups and tabs based on selected asset types
    protected void initialize()
    {
        // Unlike process, this keeps a tab value that is already set. Only an empty tab defaults
        // to the group of the chosen type, so returning to the page keeps the tab last shown.
        getProperties();
        if ( _sourceAssetType.length() > 0)
        {
            // assetTypeGroup yields -1 when the type is in none of the searched groups, so the
            // group string then becomes "-1".
            _sourceGroup = String.valueOf(assetTypeGroup(_sourceAssetType));
            if ( _sourceTab.length() == 0 )
            {
                _sourceTab = _sourceGroup;
            }
        }
     if ( _targetAssetType.length() > 0)
        {
            _targetGroup = String.valueOf(assetTypeGroup(_targetAssetType));
            if ( _targetTab.length() == 0 )
            {
                _targetTab = _targetGroup;
            }
        }
    }

    // Set the asset type group corresponding to the selected asset type
    protected void process()
    {
        // When the submitted type differs from the one recorded as previous, the criteria entered
        // for the old type are cleared and the new type is recorded as previous. Picking the same
        // type again keeps the criteria. The null check skips all of this when no type was
        // submitted.
        if (definingSource())
        {
            if (getProperty("SourceAssetType") != null && !getProperty("SourceAssetType").equals(getProperty("SourceAssetTypePrev")))
            {
                _sourceCriteria = "";
                setProperty("SourceCriteria", _sourceCriteria);
                _sourceAssetTypePrev = getProperty("SourceAssetType");
                setProperty("SourceAssetTypePrev", _sourceAssetTypePrev);
            }
        }       
        else
        {
            if (getProperty("TargetAssetType") != null && !getProperty("TargetAssetType").equals(getProperty("TargetAssetTypePrev")))
            {
                _targetCriteria = "";
                setProperty("TargetCriteria", _targetCriteria);
                _targetAssetTypePrev = getProperty("TargetAssetType");
                setProperty("TargetAssetTypePrev", _targetAssetTypePrev);
            }
        }
        // This runs after the property writes above. Unlike initialize, the tab is then forced
        // back to the group of the chosen type, so after a new choice the page opens on the tab
        // that holds it.
        getProperties();
        if ( _sourceAssetType.length() > 0 )
        {
            _sourceGroup = String.valueOf(assetTypeGroup(_sourceAssetType));
            _sourceTab = _sourceGroup;
        }
     if ( _targetAssetType.length() > 0)
        {
            _targetGroup = String.valueOf(assetTypeGroup(_targetAssetType));
            _targetTab = _targetGroup;
        }
        setProperties();
    }

    protected void renderPage(PrintWriter out)
    {
        //need to know key name
        String sourceTarget = "Target";
        if (definingSource())
        {
            sourceTarget = "Source";
        }

        // Is an asset type already selected?
        if (
        (definingSource() && _sourceAssetType.length() > 0 && !_sourceTab.equals(_sourceGroup))
        ||
        (definingTarget() && _targetAssetType.length() > 0 && !_targetTab.equals(_targetGroup)))
        {
            int tabId = 0;
            String assetTypeLabel;

            if (definingSource())
            {
                _sourceGroup = String.valueOf(assetTypeGroup(_sourceAssetType));
                // For an unmatched type the group string is "-1", so tabId is -1. That matches no
                // branch below and leaves the group label empty.
                tabId = Integer.parseInt(_sourceGroup);
                assetTypeLabel = AssetType.lookup(_sourceAssetType, AssetType.UNKNOWN_TYPE).getLabel();
            }
            else
            {
                _targetGroup = String.valueOf(assetTypeGroup(_targetAssetType));
                tabId = Integer.parseInt(_targetGroup);
                assetTypeLabel = AssetType.lookup(_targetAssetType, AssetType.UNKNOWN_TYPE).getLabel();
            }
            String assetGroupLabel = "";
            if ( tabId == RelDefWizPageAssetType.TAB_COMMON )
            {
                assetGroupLabel = i18n_Tab_Common;
            }
            else if ( tabId == RelDefWizPageAssetType.TAB_MVS)
            {
                assetGroupLabel = i18n_Tab_MVS;
            }
            else if ( tabId == RelDefWizPageAssetType.TAB_DIST && ConfigMgr.getBoolean("Common.isDistEnabled"))
            {
                assetGroupLabel = i18n_Tab_Distributed;
            }
            else if ( tabId == RelDefWizPageAssetType.TAB_WAS)
            {
                assetGroupLabel = i18n_Tab_WAS;
            }
            else if ( tabId == RelDefWizPageAssetType.TAB_WEBSERV)
            {
                assetGroupLabel = i18n_Tab_WebServices;
            }

            out.println("\t<p>");
            String already_selected = DmhMessageText.getText("com.ibm.dmh.uiview.wizard.reldef.RelDefWizPage", "Already_selected", new Object[] { assetTypeLabel, assetGroupLabel });
            out.println("\t\t "+already_selected);
            out.println("\t</p>");
        }

        // Tabs are added under their TAB_ ids, and renderContent compares getSelectedTabId against
        // those same ids.
        DmhViewTabbedContent tabbedContent = new DmhViewTabbedContent(this,sourceTarget+"Tab");
        // tabIndices maps a tab id to its 1-based position in the strip, because positions shift
        // when the distributed tab is left out. With it: Common=1, MVS=2, Distributed=3,
        // WebServices=4. Without it, WebServices becomes 3.
        Integer [] tabIndices = new Integer[TAB_LAST + 1];
        int i = 1;
        tabIndices[0] = new Integer(-1);
        tabbedContent.add( TAB_COMMON       , i18n_Tab_Common);       
        tabIndices[TAB_COMMON] = new Integer(i++);
        tabbedContent.add( TAB_MVS          , i18n_Tab_MVS);          
        tabIndices[TAB_MVS] = new Integer(i++);
        if ( ConfigMgr.getBoolean("Common.isDistEnabled") )
        {
            tabbedContent.add( TAB_DIST         , i18n_Tab_Distributed);
            tabIndices[TAB_DIST] = new Integer(i++);
        }
        tabbedContent.add( TAB_WEBSERV      , i18n_Tab_WebServices);
        tabIndices[TAB_WEBSERV] = new Integer(i++);

        if ( definingSource() )
        {
            // A negative tab id, such as -1 for an unmatched type, is clamped to 0. The tabIndices
            // entry at 0 holds -1, so setSelectedTab receives -1.
            int sourceTab = StringUtils.getInt(_sourceTab,0);
            if (sourceTab<0) sourceTab=0;
            tabbedContent.setSelectedTab(tabIndices[sourceTab]);
        }
        else
        {
            int targetTab = StringUtils.getInt(_targetTab,0);
            if (targetTab<0) targetTab=0;
            tabbedContent.setSelectedTab(tabIndices[targetTab]);
        }
        tabbedContent.render(out);
	return;
    }

    public void renderContent(PrintWriter out, DmhViewTabbedContent tabbedContent)
    {
        // Callback from DmhViewTabbedContent. It dispatches on the selected tab id to the renderer
        // for that tab's CountViewConfig name.
        int tab = tabbedContent.getSelectedTabId();
        if      (tab == RelDefWizPageAssetType.TAB_COMMON)
        {
            renderCommonChoices       (out, tabbedContent);
        }
        else if (tab == RelDefWizPageAssetType.TAB_MVS)
        {
            renderMVSChoices          (out, tabbedContent);
        }
        else if (tab == RelDefWizPageAssetType.TAB_DIST)
        {
            renderDistributedChoices  (out, tabbedContent);
        }
        else if (tab == RelDefWizPageAssetType.TAB_WAS)
        {
            renderWASChoices          (out, tabbedContent);
        }
        else if (tab == RelDefWizPageAssetType.TAB_WEBSERV)
        {
            renderWebServicesChoices  (out, tabbedContent);
        }
    }

//----------------------------------------------------------------------------
// Private Methods
//----------------------------------------------------------------------------
    private void renderChoicesTab(PrintWriter out, DmhViewTabbedContent tabbedContent, String tabType)
    {
        // renderContentStart and renderContentEnd bracket the tab body. The end call sits after
        // the try block, so it runs even when building the table fails.
        tabbedContent.renderContentStart(out);

        //need to know key name
        String sourceTarget = "Target";
        if (definingSource())
        {
            sourceTarget = "Source";
        }
        
        // now get the selected asset type id
        int selAssetTypeId;
        // An unset or unrecognized type falls back to UNKNOWN_TYPE instead of failing the lookup.
        // Its id is then compared against each listed type below.
        if (definingSource() )
        {
            selAssetTypeId = AssetType.lookup(_sourceAssetType,AssetType.UNKNOWN_TYPE).getId();
        }
        else
        {
            selAssetTypeId = AssetType.lookup(_targetAssetType,AssetType.UNKNOWN_TYPE).getId();
        }
        
        // Radio-button width ...
        DmhViewRadioButton rb_tester = new DmhViewRadioButton("Tester");
        int radioButtonWidth = rb_tester.getWidth();
        StringBuffer radioButtonWidthBlanks = new StringBuffer();
        for (int i = 0; i <= radioButtonWidth; i++) {
            radioButtonWidthBlanks.append(" ");
        }

        // displays all asset type for the selected tab        
        StringBuffer sb = new StringBuffer();
        try
        {
            // tabType names a CountViewConfig. Each of its columns becomes one cell holding a
            // headed inner table, with an empty spacer cell between neighbours. For example, three
            // columns give cell, spacer, cell, spacer, cell.
            CountViewConfig countViewConfig = CountViewConfig.lookup(tabType);
            sb.append("\n <br><table cellspacing='0' cellpadding='0' width='100%' border='0'>")
              .append("\n     <tr>");
            for (int i = 0; i < countViewConfig.columns.length; i++)
            {
                if (i != 0)
                {
                    sb.append("<td>&nbsp;</td>\n");
                }

                sb.append("\n     <td valign='TOP' style='padding: 15 0;'>")
                  .append("\n        <table class='overview_table_border' cellspacing='0' cellpadding='2' width='100%' border='0'>")
                  .append("\n        <tr>")
                  .append("\n        <th nowrap class='overview_heading'><b>").append(countViewConfig.columns[i].label).append("</b></th>")
                  .append("\n        </tr>");

                for (int j = 0; j < countViewConfig.columns[i].assetTypes.length; j++)
                {
                    AssetType at = countViewConfig.columns[i].assetTypes[j];
                    // Types rejected by UserDefRelDef.isSupportedAssetType get no row, so a column
                    // can end up with only its heading.
                    if (UserDefRelDef.isSupportedAssetType(at))
                    {
                        // The button name is SourceAssetType or TargetAssetType, the same property
                        // that process and validate read. The value is the type name, and the id
                        // joins the name and value with an underscore so it is unique per type.
                        DmhViewRadioButton rb = new DmhViewRadioButton(sourceTarget+"AssetType");
                        rb.setValue(at.getName());
                        rb.setId(rb.getName()+"_"+rb.getValue());
                        rb.setLabel(at.getLabel());
                        // The match is by numeric id, so the button for the current choice is
                        // pre-checked when the page is rendered again.
                        if (selAssetTypeId == at.getId().intValue())
                        {
                            rb.setChecked(true);
                        }
                        sb.append("\n        <tr>")
                          .append("\n        <td class='overview_table_td' nowrap>")
                          .append(rb)
                          .append(" </td>")
                          .append("\n        </tr>");
                    }
                }
                sb.append("\n        </table>")
                  .append("\n     </td>");
            }
            sb.append("\n     </tr>")
              .append("\n </table>");
            out.print(sb.toString());
        }
        catch (WsaaException e)
        {
            setTransientMessage(e.getWsaaMessage());
            LoggerMgr.getMainLogger().logErr(1, e);
        }
        catch (Throwable e)
        {
            e.printStackTrace( System.err );
            e.printStackTrace( new PrintWriter(out) );
            LoggerMgr.getMainLogger().logErr(1, e);
        }
        tabbedContent.renderContentEnd(out);
    }

    private void renderCommonChoices(PrintWriter out, DmhViewTabbedContent tabbedContent)
    {
        renderChoicesTab(out, tabbedContent, "Common");
    }
	
    private void renderDistributedChoices(PrintWriter out, DmhViewTabbedContent tabbedContent)
    {
        renderChoicesTab(out, tabbedContent, "ExploreDistAssets");
    }

    private void renderMVSChoices(PrintWriter out, DmhViewTabbedContent tabbedContent)
    {
	renderChoicesTab(out, tabbedContent, "MVS");
    }
	
    private void renderWASChoices(PrintWriter out, DmhViewTabbedContent tabbedContent)
    {
	renderChoicesTab(out, tabbedContent, "WAS");
    }

    private void renderWebServicesChoices(PrintWriter out, DmhViewTabbedContent tabbedContent)
    {
	renderChoicesTab(out, tabbedContent, "WebServices");
    }
    
    protected abstract boolean definingSource();
    protected abstract boolean definingTarget();

    /**
     * Searches the CountViewConfig groups in order and returns the TAB_ id of the first group
     * whose asset types contain the name, or -1 if none does. With distribution enabled, the
     * distributed group is searched first, so a type listed in both it and MVS maps to TAB_DIST.
     * No WAS group is searched, so TAB_WAS is never returned.
     */
    private int assetTypeGroup(String assetType)
    {
        int groupId = -1;

        // look for asset type in CountViewConfig ...
        String [] countViewGroups = null;
        Integer [] tabValues = null;

        if ( ConfigMgr.getBoolean("Common.isDistEnabled") )
        {
            // countViewGroups and tabValues are parallel arrays: the position of a group picks its
            // tab id. Both must be edited together.
            countViewGroups = new String [] { "ExploreDistAssets",
                                               "MVS",
                                               "Common",
                                               "WebServices" };
            tabValues       = new Integer[]{ new Integer(TAB_DIST),
                                               new Integer(TAB_MVS),
                                               new Integer(TAB_COMMON),
                                               new Integer(TAB_WEBSERV)  };
        }
        else
        {
            countViewGroups = new String [] { 	"MVS",
                                                "Common",
                                               "WebServices" };
            tabValues       = new Integer[]{ 	new Integer(TAB_MVS),
                                                new Integer(TAB_COMMON),
                                               new Integer(TAB_WEBSERV)  };
        }
        // The groupId < 0 conditions stop both loops at the first match.
        for (int i = 0; i < countViewGroups.length && groupId < 0; i++)
        {
            String groupName = countViewGroups[i];
            CountViewConfig countViewConfig = CountViewConfig.lookup( groupName, (CountViewConfig) null);

            for (int j = 0; j < countViewConfig.assetTypes.length && groupId < 0; j++)
            {
                // The comparison is against the type name, so the argument must be a name and not
                // a numeric id.
                if (assetType.equals(countViewConfig.assetTypes[j].name))
                {
                    groupId = tabValues[i];
                }
            }
        }
        return groupId;
    }

} // This is the end of the RelDefWizPageAssetType class
