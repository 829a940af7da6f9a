package com.ibm.dmh.uiview.wizard.reldef;

import com.ibm.dmh.uiview.wizard.DmhWizard;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Wizard invoked for creating or updating a relationship definition.  
*/
public class DmhRelDefWizard extends DmhWizard {

	private static String i18n_Title = null;

	public static final String TYPE_RELDEF_CREATE_WIZ = "RelDefCreate";
	public static final String TYPE_RELDEF_UPDATE_WIZ = "RelDefUpdate";

	static final String REL_SOURCE = "s";
	static final String REL_TARGET = "t";

	static final String REL_DIR_1WAY = "1";
	static final String REL_DIR_2WAY = "2";

	/**
	 * This caps the rows the list view query fetches for each section.
	 */
	static final int MAX_ASSETS_TO_SHOW = 50;

 static Class dmhRelDefWizardClass;

	static {
		// The title is loaded once per class. A missing bundle or key leaves it null, so getTitle
		// returns null.
		try
		{
			ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.resources.DmhRelDefWizard");
			i18n_Title = rb.getString("Title");
		}
		catch (MissingResourceException e)
		{
			e.printStackTrace();
		}
	}

	// register ourselves!
	static {
		// Both types map to this same class. The second registration reuses the Class cached by
		// the first.
		DmhWizard.registerType(
			TYPE_RELDEF_CREATE_WIZ,
			(dmhRelDefWizardClass != null)
				? dmhRelDefWizardClass
				: (dmhRelDefWizardClass =
					classForName("com.ibm.dmh.uiview.wizard.reldef.DmhRelDefWizard")));
		DmhWizard.registerType(
			TYPE_RELDEF_UPDATE_WIZ,
			(dmhRelDefWizardClass != null)
				? dmhRelDefWizardClass
				: (dmhRelDefWizardClass =
					classForName("com.ibm.dmh.uiview.wizard.reldef.DmhRelDefWizard")));
	}

	/**
	 * Loads a class by name, failing with NoClassDefFoundError if it is missing.
	 */
	static Class classForName (String name)
	{
	 Class c = null;
	 try {c = Class.forName (name);}
	 catch (ClassNotFoundException e) {throw new NoClassDefFoundError (e.getMessage());}
	 return (c);
	}

	/**
	 * Pages are added in wizard order: name first, then source type, search and selection, then
	 * the same for the target, and the save page last.
	 */
	public DmhRelDefWizard() {
		super();

		/* Wiz Page 1: Update or Create Relationship Definition */
		String wizardType = getWizardType();
		// Any type other than update gets the create name page.
		if (wizardType.equals(TYPE_RELDEF_UPDATE_WIZ)) {
			this.addPage(new RelDefWizPageNameUpdate(this)); // Update
		} else {
			this.addPage(new RelDefWizPageNameCreate(this)); // Create
		}

		/* Wiz Page 2: Source Asset Type */
		this.addPage(new RelDefWizPageAssetTypeSource(this));

		/* Wiz Page 3: Source Search */
		this.addPage(new RelDefWizPageSearchSource(this));

		/* Wiz Page 4: Source Selection */
		this.addPage(new RelDefWizPageSelectSource(this));

		/* Wiz Page 5: Target Asset Type */
		this.addPage(new RelDefWizPageAssetTypeTarget(this));

		/* Wiz Page 6: Target Search */
		this.addPage(new RelDefWizPageSearchTarget(this));

		/* Wiz Page 7: Target Selection */
		this.addPage(new RelDefWizPageSelectTarget(this));

		/* Wiz Page 8: Summary and Save */
		this.addPage(new RelDefWizPageSave(this));

	}

	/**
	 * Get the title of this wizard.
	 * @return The title.
	 */
	public String getTitle() {
		return(i18n_Title);
	}
	
	/**
	 * Determines whether this is the create wizard
	 */
	boolean isCreateWizard() {
		if (getWizardType().equals(TYPE_RELDEF_CREATE_WIZ)) {
			return true;
		} else {
			return false;
		}
	}
}
