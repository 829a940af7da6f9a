package com.ibm.dmh.uiview.wizard;

import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentConcatenationSet;
import com.ibm.dmh.model.DmhComponentMember;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhMetaComponentConcatenationSet;
import com.ibm.dmh.model.DmhMetaComponentLibrary;
import com.ibm.dmh.util.DmhMessageText;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Page to choose, per language type, the concatenation set to assign. In the inventory wizard the
 * sets go to the container being inventoried (assigned by the queue page once the container
 * exists); a subclass gives the component to assign to instead. The "new" button leads to the
 * new and update concatenation set pages, which come back here. The choice of a type is kept in
 * the property "concat" + type (a set id, 0 for none).
 */
class DmhChooseConcatSetPage extends DmhInventoryWizardPage {

	public static final String ID = "concat";

	/** Language types, as DmhMetaComponentConcatenationSet.concatSetTypeToId knows them. */
	private static final String[] ALL_TYPES = { "ASM", "COB", "JCL", "PLI", "SQL" };

	private static final String[] TYPE_TEXTS = { "component_assembler", "component_cobol",
		"component_jcl", "component_pli", "component_sql" };

	/** The component the sets are assigned to; null for the container of the inventory wizard. */
	protected DmhComponent component = null;

	/** The language types offered. */
	protected String[] types = ALL_TYPES;

	DmhChooseConcatSetPage(DmhWizard wizard) {
		super(wizard);
	}

	public void addPropertyNames(Set props) {
		for (int i = 0; i < ALL_TYPES.length; i++) {
			props.add("concat" + ALL_TYPES[i]);
		}
	}

	public String getID() {
		return ID;
	}

	public DmhComponent getComponent() {
		return component;
	}

	/** The component shown for a member: its program or batch job where it is one. */
	public DmhComponent getRealComponent() {
		DmhComponent result = getComponent();
		if (isMember()) {
			DmhComponentMember member = (DmhComponentMember) result;
			if (member.isProgram()) {
				result = member.getProgram();
			} else if (member.isBatchJob()) {
				result = member.getBatchJob();
			}
		}
		return result;
	}

	public boolean isMember() {
		return component instanceof DmhComponentMember;
	}

	/** The language code of the member; only for a member. */
	public String getMemberLanguageCode() {
		return ((DmhComponentMember) component).getLanguageCd().trim();
	}

	/**
	 * The key of the component the sets are assigned to: here the innermost container entered on
	 * the container page.
	 */
	protected String getContainerId() {
		int n = getPropertyInt("fieldCount", 0);
		return String.valueOf(DmhMetaComponentLibrary.getContainerId(
			getInventoryWizard().getSite().getKey().getId1(), getProperty("fld" + n), getProperty("tfld" + n)));
	}

	/**
	 * Assigns the chosen sets. For a given component a type without a set loses its assignment;
	 * a container of the inventory wizard only gets the sets chosen.
	 */
	public void assignConcatenationSets() {
		int cmpntTypeId = (component == null) ? DmhComponentType.LIBRARY.getId() : component.getType().getId();
		int cmpntId = Integer.parseInt(getContainerId());
		for (int i = 0; i < types.length; i++) {
			int concatId = getPropertyInt("concat" + types[i], 0);
			int language = DmhMetaComponentConcatenationSet.concatSetTypeToId(types[i]);
			boolean updated = false;
			if (concatId != 0) {
				updated = new DmhComponentConcatenationSet(getRequest(), concatId).assignToComponent(cmpntTypeId, cmpntId, language);
			} else if (component != null) {
				updated = DmhComponentConcatenationSet.unassignFromComponent(cmpntTypeId, cmpntId, language);
			}
			if (updated) {
				getWizard().setDatabaseUpdated(true);
			}
		}
	}

	/**
	 * The chosen sets, one line per type ("COBOL - SET1"); "" if none is chosen.
	 */
	public String getConcatenationSetsAsHTML() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ALL_TYPES.length; i++) {
			int concatId = getPropertyInt("concat" + ALL_TYPES[i], 0);
			if (concatId != 0) {
				sb.append(sb.length() > 0 ? "<br>" : "").append(DmhMessageText.getText(TYPE_TEXTS[i])).append(" - ")
					.append(new DmhComponentConcatenationSet(getRequest(), concatId).getDetailsLink("_blank"));
			}
		}
		return sb.toString();
	}

	/** In the wizard of one component this is the only page to finish on. */
	protected boolean hasFinishButton() {
		return component != null || super.hasFinishButton();
	}

	/**
	 * "new" goes to the new concatenation set page; NEXT passes over it and the update page.
	 */
	protected String getNextPageId(String direction) {
		if (direction.equals("SAME") && "newConcat".equals(getSameButtonPressedName())) {
			return DmhNewConcatSetPage.ID;
		}
		if (direction.equals("NEXT")) {
			return getPageId(getPageIndex(DmhUpdateConcatSetPage.ID) + 1);
		}
		return super.getNextPageId(direction);
	}

	/**
	 * The current assignments of the component, as the initial choices.
	 */
	private void setInitialChoices() {
		if (component == null) {
			return;
		}
		if (isMember()) {
			DmhComponentMember member = (DmhComponentMember) component;
			setPropertyIfNotSet("concat" + types[0], member.getConcatenationSetId());
			setPropertyIfNotSet("concatSQL", member.getSQLConcatenationSetId());
		} else {
			Map defaults = DmhMetaComponentConcatenationSet.getDefaultsFor(component);
			for (Iterator it = defaults.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				String type = DmhMetaComponentConcatenationSet.concatSetIdToType(((Integer) e.getKey()).intValue());
				setPropertyIfNotSet("concat" + type, ((Integer) e.getValue()).intValue());
			}
		}
	}

	protected void renderPage(PrintWriter out) {
		setInitialChoices();
		List sets = DmhMetaComponentConcatenationSet.getConcatenationSets();
		out.println("<table cellpadding=\"3\" cellspacing=\"0\">");
		for (int i = 0; i < ALL_TYPES.length; i++) {
			boolean offered = false;
			for (int j = 0; j < types.length; j++) {
				offered |= types[j].equals(ALL_TYPES[i]);
			}
			if (!offered) {
				continue;
			}
			String name = "concat" + ALL_TYPES[i];
			int chosen = getPropertyInt(name, 0);
			out.println("<tr><td class=\"wiz_input_text\"><label for=\"" + name + "\">"
				+ DmhMessageText.getText(TYPE_TEXTS[i]) + "</label></td>");
			out.println("<td><select class=\"selectlist\" id=\"" + name + "\" name=\"" + name + "\">");
			out.println("<option value=\"0\">" + DmhMessageText.getText("metaComponent_none") + "</option>");
			for (Iterator it = sets.iterator(); it.hasNext();) {
				DmhComponentConcatenationSet set = (DmhComponentConcatenationSet) it.next();
				int id = set.getKey().getId1();
				out.println("<option value=\"" + id + "\"" + (id == chosen ? " selected" : "") + ">"
					+ set.getName() + "</option>");
			}
			out.println("</select></td></tr>");
		}
		out.println("</table>");
		if (getRequest().isUserAdministrator()) {
			renderSameButton(out, "newConcat", DmhMessageText.getText("inventoryBean_new"));
		}
	}
}
