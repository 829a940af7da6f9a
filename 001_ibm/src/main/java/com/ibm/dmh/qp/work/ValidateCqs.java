package com.ibm.dmh.qp.work;

import com.ibm.dmh.cq.Cq;
import com.ibm.dmh.qp.AbstractWork;
import com.ibm.dmh.ui.DataSet;
import com.ibm.dmh.ui.DetailViewConfig;
import com.ibm.dmh.ui.ListViewConfig;
import com.ibm.dmh.ui.ListViewInput;
import com.ibm.dmh.ui.ListViewMgr;
import com.ibm.dmh.ui.QueryService;
import com.ibm.dmh.ui.custom.detailview.CustomQueryDetailView;
import com.ibm.dmh.ui.vars.VarResolver;

/**
 * Validates a set of custom queries by retrieving the contents of each
 * query's list view.
 * <p>
 * This particular example has very little flag and context info associated with the work.
 */
public class ValidateCqs extends AbstractWork {
	private int[] cqIds;
	private VarResolver vr;
	
	
	
	public ValidateCqs (int[] cqIds, VarResolver vr) {
		this.cqIds = cqIds;
		this.vr = vr;
	}
	
	
	
	public void run () {
		// cqIds must be non-null; this line is outside the per-query catch.
		setDescription("Validating " + cqIds.length + " custom queries.");
		Cq cq = null;
		int numPassed = 0;
		
		for (int i=0; i<cqIds.length; i++) {
			int cqId = cqIds[i];
			
			try {
				cq = new Cq(cqId);
				// Set first so that any exception later in the loop leaves this query marked 'N'.
				cq.setIsValid('N');  // presume failure
				setCurrentActivity("Validating CQ " + (i+1) + " of " + cqIds.length + ".");
				
				cq.retrieveFromDb();
				
				// Generate the detail view config and listview config on the fly.
				DetailViewConfig dvc = DetailViewConfig.lookup("CustomQuery", 
																(DetailViewConfig) null);
				((CustomQueryDetailView) dvc.viewClass).createListViewConfig(cqId);
				
				// Validate the CQ by retrieving the contents of its list view 
				ListViewMgr.lookup("CustomQuery" + cqId, (ListViewConfig) null);
				ListViewInput lvi = new ListViewInput("CustomQuery" + cqId, 
														"", "", "", "", "",
														false,
														false,
														15,
														1,
														"");

				// The rows are not inspected; a query passes only when errorsOccurred() is false.
				DataSet dset = QueryService.doListViewQuery(lvi, vr);
				
				if (!dset.errorsOccurred()) {
					cq.setIsValid('Y');
					numPassed++;
				}
			} catch (Exception e) {
				// If an exception occurs, the CQ is probably broken and 
				// stays marked invalid 
			}		
		}
		
		// For example, 3 of 5 means two queries had errors or threw.
		setCurrentActivity("Validation complete.  " + numPassed + " of " + cqIds.length + " passed.");
	}
}
