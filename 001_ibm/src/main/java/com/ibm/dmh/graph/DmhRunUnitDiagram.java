package com.ibm.dmh.graph;

import com.ibm.dmh.model.DmhComponentRunUnit;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.uiview.DmhViewCheckbox;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhURL;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Diagram of a run unit and its related components.
 */
public class DmhRunUnitDiagram extends DmhAssetDiagram implements DmhIDiagramFilter {
	private boolean initialized = false;
	
    private DmhPersistentDiagramNode ruNode = null;
    private Boolean showDataStores;
    private Boolean showUtilities;

    public DmhRunUnitDiagram(DmhComponentRunUnit ru) {
		setComponent(ru);
	}
	//-----------------------------------------------------
	// Protected (package)-level methods 
	//-----------------------------------------------------
	/**
	 * This method retrieves and add related nodes for this run unit 
	 */
	protected void addNodesAndRels() {
		// Builds a SQL condition fragment. For example, run unit 42 gives "= 42".
		String ruSQL = "= " + getRunUnitId();
		
		getDiagram().addNode(getRunUnitNode());
		addBatchJobsAndTransactions4RUs(ruSQL);

		// The utilities flag must be set before the component hierarchy is added, or it does not
		// affect that step.
		setHideUtilities(!isShowUtilities());
		addCUHierarchy4RunUnits(ruSQL);

		StringBuffer ids = new StringBuffer();
		// The ids are collected only after the hierarchy is added, so the data store query covers
		// every node that step added.
		List cuList = getDiagram().getNodes(1, -1, -1, -1);
		
		Iterator it = cuList.iterator();
		// Seeding with "-1" keeps the IN list from being empty. For example, with no nodes the
		// condition is "IN (-1)", and with nodes 7 and 9 it is "IN (-1, 7, 9)".
		ids.append("-1");
		while (it.hasNext()) {
			DmhPersistentDiagramNode cuNode = (DmhPersistentDiagramNode)it.next();
			int id = cuNode.getId1();
			if (ids.length() != 0) {
				ids.append(", ");
			}
			ids.append(id);
		}
		
		if (isShowDataStores()) {
			addDataStoreUse4CUs("IN (" + ids + ")");
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dmh.graph.DmhAbstractDiagram#getActionText()
	 */
	public String getActionText() {
		String container = DmhComponentType.PROGRAM.getDescription(getRequest());

		String actionStr = DmhMessageText.getText("component_basic_diagram_link", container);

		return actionStr;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dmh.graph.DmhAbstractDiagram#getPageTitle()
	 */
	public String getPageTitle() {
		String type = DmhComponentType.RUN_UNIT.getDescription(getRequest());
		return DmhMessageText.getText("component_basic_diagram_title", type);
	}
	
	public DmhComponentRunUnit getRunUnit() {
		return (DmhComponentRunUnit)getComponent();
	}

	int getRunUnitId() {
		return getRunUnit().getKey().getId1();
	}
	/**
	 * Gets the Run Unit node for this diagram
	 * @return DmhPersistentDiagramNode
	 */
	DmhPersistentDiagramNode getRunUnitNode() {
		// Cached per instance. A matching node already in the diagram is reused; otherwise a new
		// one is created and added.
		if (ruNode == null) {
			ruNode =  getDiagram().getNode(5, getRunUnitId(), 0, 0);
			if (ruNode == null) {
				ruNode = new DmhPersistentDiagramNode(getComponent().getType().getId(),
								 getComponent().getKey().getId1(),
								 getComponent().getName().trim());
				getDiagram().addNode(ruNode);
			}
		}
		return ruNode;
	}

	void initialize() {
		// Runs its body at most once per instance.
		if (initialized) {
			return;
		}
		initialized = true;

		if (DmhLog.isEnabled) {
			DmhLog.write("run unit=" + getRunUnit());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dmh.graph.DmhAbstractDiagram#isActionAvailable()
	 */
	public boolean isActionAvailable() {
		boolean available = false;

		initialize();

		available = true;
		
		if (DmhLog.isEnabled) {
			DmhLog.write("isActionAvailable=" + available + " run unit=" + getRunUnit());
		}

		return available;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.dmh.graph.DmhAbstractDiagram#isCachingEnabled()
	 */
	public boolean isCachingEnabled() {
		return false;
	}
	
    /**
     * @return boolean flag to show/hide data stores on run unit diagram.
     */
    public boolean isShowDataStores() {
        // Read lazily from the hideDS URL parameter and then cached. Only the value 0 shows data
        // stores.
        if (showDataStores == null) {
            int hideDS = getRequest().getUrlParameterInt("hideDS");
            setShowDataStores (hideDS == 0);
        }
        
        return showDataStores.booleanValue();
    }
    
    /**
     * @param showDS boolean to show/hide data stores on run unit diagram.
     */
    public void setShowDataStores(boolean showDS) {
        if (showDS) {
            showDataStores = Boolean.TRUE;
        } else {
            showDataStores = Boolean.FALSE;
        }
    }
    
    /**
     * @return boolean flag to show/hide utilities on run unit diagram.
     */
    public boolean isShowUtilities() {
        // Read lazily from the hideUtils URL parameter and then cached. Only the value 0 shows
        // utilities.
        if (showUtilities == null) {
            int hideUtil = getRequest().getUrlParameterInt("hideUtils");
            setShowUtilities (hideUtil == 0);
        }
        
        return showUtilities.booleanValue();
    }

    /**
     * @param showDS boolean to show/hide utilities on run unit diagram.
     */
    public void setShowUtilities(boolean showDS) {
        if (showDS) {
            showUtilities = Boolean.TRUE;
        } else {
            showUtilities = Boolean.FALSE;
        }
    }
	
	//-----------------------------------------------------
	// Implementation of DmhIDiagramFilter
	//-----------------------------------------------------
	/* (non-Javadoc)
	 * @see com.ibm.dmh.graph.DmhIDiagramFilter#getFilterSummary()
	 */
	public List getFilterSummary() {
		List filterList = new ArrayList();

		return filterList;
	}

	public List getFilterFields() {
		// Show checkboxes for removing data stores and utilities from diagram
		
		List showList = new ArrayList();

	    // The form posts back to the current URL without the hideDS and hideUtils values from the query

        DmhURL url = DmhURL.getRequestURL();
        // Removing hideDS and hideUtils from the action URL stops an old value from coming back
        // alongside the checkbox that is posted. When a box is unchecked, nothing is sent for it.
        url.removeQueryItem("hideDS");
        url.removeQueryItem("hideUtils");

        String htmlTag = "<FORM name=\"filterForm\" method=\"POST\" style=\"margin: 0; padding: 0;\" action=\"" + url.toString() + "\">";
        showList.add(htmlTag);
        DmhViewCheckbox cb2 = null;
	    StringBuffer cbString = new StringBuffer();
        
        String cbName = "hideDS";
        
        cb2 = new DmhViewCheckbox(cbName);
        // Value "1" is nonzero, so a checked box hides the item on the next request. The box is
        // pre-checked when the item is currently hidden.
        cb2.setValue("1");
        cb2.setLabel(DmhMessageText.getText("diagram_hide_data_stores"));
        cb2.setAutoLabel(true);
        cb2.setChecked(!isShowDataStores());
        cbString.append(cb2.toString());
        cbString.append("<BR>");
        
        cbName = "hideUtils";
        
        cb2 = new DmhViewCheckbox(cbName);
        cb2.setValue("1");
        cb2.setLabel(DmhMessageText.getText("diagram_hide_utilities"));
        cb2.setAutoLabel(true);
        cb2.setChecked(!isShowUtilities());
        cbString.append(cb2.toString());
        
        // The list holds both String and StringBuffer items, so callers should render its entries
        // with toString.
        showList.add(cbString);
        
        String redraw = "<INPUT type=\"submit\" class=\"button\" value=\"" + DmhMessageText.getText("view_redrawDiagram") + "\"</>";
	    showList.add(redraw);

	    htmlTag = "</FORM>";
		showList.add(htmlTag);
		
		return showList;
	}

	public DmhIDiagramFilter getDiagramFilter() {
		return this;
	}

}
