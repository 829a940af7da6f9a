package com.ibm.dmh.uiview.wizard.sr;

import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.wsaa.util.ExpressionSolver;
import com.ibm.wsaa.util.StringUtils;
import com.ibm.wsaa.util.vars.GenericMapVar;
import com.ibm.wsaa.util.vars.VarResolver;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Scan Root Wizard.
 * <p>
 * Contains pages that prompt for the attributes of a crawl configuration.
 * <p>
 * This class relies on a static initializer to populate the localized strings.
 *
 */
public class SrWiz extends DmhWizard
{
    public static final String TYPE_SRWIZ = "SrWiz";

    private static String i18n_Title;


    /**
     * Runs once per class load. A missing bundle only prints a stack trace and leaves the title
     * null, but the type is still registered below because registration sits outside the try.
     */
    static
    {
        try
        {
            ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.sr.SrWiz");

            i18n_Title = rb.getString("Title");
        }
        catch (MissingResourceException e)
        { e.printStackTrace(); }

        DmhWizard.registerType(TYPE_SRWIZ, (SrWiz.class));
    }


    /**
     * Add the name of all properties used by this wizard to a specified set.
     *
     * @param props Set of String property names applicable for the current session. This method adds to that set.
     */
    public static void setPropertyNames(Set props)
    {
        props.add("Id");
        props.add("Name");
        props.add("Description");
        props.add("User");
        props.add("SiteId");
        props.add("SiteName");
        props.add("ResourceMngrId");
        props.add("ResourceMngrName");
        props.add("RuntimeEnvId");
        props.add("RuntimeEnvName");
        props.add("QueueNow");

        // Each resource type defines its own set of fields.
        props.addAll(SrWizConfig.getAllPossibleFieldNames());
    }


    public SrWiz()
    {
        // Load the wizard's resource type configuration file.
        try
        {
            // A config load failure is only printed, so construction goes on with whatever
            // resource types were loaded, possibly none.
            SrWizConfig.init();
        }
        catch (WsaaException x)
        { x.printStackTrace(System.err); }

        // Create an instance of all of the possible SR wizard pages.
        // SrWizPage3 instances are created below, and some of them may not be added.
        SrWizPage1 p1 = new SrWizPage1(this);
        SrWizPage2 p2 = new SrWizPage2(this);
        SrWizPage4 p4 = new SrWizPage4(this);
        SrWizPage5 p5 = new SrWizPage5(this);

        // The first two pages are always added to the wizards page list.
        addPage(p1);
        addPage(p2);

        // Run the Page2 processor so the ResourceMngrName prop will be set.

        if (getProperty("page").equals("Page2"))
        {
            // Runs only when the current page is Page2, and must come before ResourceMngrName is
            // read below, since this processor is what sets that property.
            p2.process();
        }

        // See if a resource type config for the specified resource manager exists. If it does, add the Nth
        // SrWizPage3 based on the Nth Page element in the resource type definition.
        // If there is no specified resource manager, no SrWizPage3 is added. After all SrWizPage3's are added,
        // a SrWizPage4 instance is added if the resource type asks for it.

        // The wizard properties are exposed as vars for resolving the isVisible expressions.

        VarResolver vr = new VarResolver();
        // Exposes all wizard properties under an empty var name so isVisible expressions can
        // reference them during resolution.
        vr.addVar("", new GenericMapVar(getProperties(), "unknown"), null);

        String resourceMngrName = getProperty("ResourceMngrName");

        if (!StringUtils.isEmpty(resourceMngrName))
        {
            // For the selected resource manager name, get its resource types Page elements.
            SrWizConfig.ResourceType rt = SrWizConfig.getResourceType(resourceMngrName);

            // Add a SrWizPage3 for each resource page without an isVisible expression or with one that resolves to true.

            for (int i=0; rt != null && i < rt.pages.length; i++)
            {
                SrWizConfig.Page p = rt.pages[i];

                if (!StringUtils.isEmpty(p.isVisible))
                {
                    try
                    {
                        // If the expression fails to resolve or solve, the error is logged and
                        // only this page is skipped; the remaining pages are still considered.
                        boolean isVisible = ExpressionSolver.solveBoolean(vr.resolveString(p.isVisible));

                        if (isVisible)
                        { addPage(new SrWizPage3(this, i)); }
                    }
                    catch (Exception e)
                    { LoggerMgr.getMainLogger().logErr(1, e); }
                }
                else
                { addPage(new SrWizPage3(this, i)); }
            }

            // Page4 is added after all Page3 instances and before the final Page5.
            if (rt != null && rt.showRePage)
            { addPage(p4); }
        }

        // The last page is always added to the wizards page list.

        addPage(p5);
    }

    public String getTitle()
    { return i18n_Title; }

    public boolean isRefreshParentWhenFinished()
    {// Always true for SR wizard.
        return true;
    }
}
