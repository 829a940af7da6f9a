/*
 * Presents the WorkProcessor's queued work units as a searchable, sortable, pageable list and runs
 * list actions on them. getResults copies the queue into a CustomResultSet, filters, optionally
 * groups, sorts and pages it in that order, then copies the remaining rows into a DataSet.
 * performAction picks a branch by the action string: it queues test tasks, cancels or deletes
 * units by id, sets a flag, or reloads work rules. A WsaaException from any branch becomes the
 * returned message.
 */
package com.ibm.dmh.ui.custom.listview;

import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.qp.AbstractWork;
import com.ibm.dmh.qp.WorkFlag;
import com.ibm.dmh.qp.WorkProcessor;
import com.ibm.dmh.qp.WorkRules;
import com.ibm.dmh.qp.work.LongRunningTask;
import com.ibm.dmh.ui.DataSet;
import com.ibm.dmh.ui.ListViewInput;
import com.ibm.dmh.ui.Prop;
import com.ibm.wsaa.util.StringUtils;

import java.sql.Types;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletRequest;

public class WorkProcessorListView extends ACustomListView {

	public DataSet getResults(ListViewInput lvi) throws WsaaException {
		AbstractWork[] wws = WorkProcessor.viewWorkUnitsInQueue();

		// make a ResultSet from the current working queue contents
		CustomResultSet crs = new CustomResultSet(12, wws.length);
		// Column order fixes the indexes used by addValue below, so a new column must be added
		// here and filled at the matching index.
		crs.addColumn("WorkId", Types.INTEGER);
		crs.addColumn("Name", Types.CHAR);
		crs.addColumn("SubmitUserId", Types.CHAR);
		crs.addColumn("DbUserId", Types.CHAR);
		crs.addColumn("Status", Types.INTEGER);
		crs.addColumn("WorkManager", Types.CHAR);
		crs.addColumn("UpdateTimestamp", Types.TIMESTAMP);
		crs.addColumn("TimeToDelete", Types.TIMESTAMP);
		crs.addColumn("IsCanceled", Types.CHAR);
		crs.addColumn("Exceptions", Types.CHAR);
		crs.addColumn("PersistOnShutdown", Types.CHAR);
		crs.addColumn("CurrentActivity", Types.CHAR);
		crs.addColumn("Info", Types.CHAR);
		crs.addColumn("FlagsSet", Types.ARRAY);
		crs.addColumn("SetFlags", Types.ARRAY);
		crs.addColumn("RunTime", Types.INTEGER);
		crs.addColumn("Messages", Types.ARRAY);
		crs.addColumn("Warnings", Types.ARRAY);
		crs.addColumn("WorkRules", Types.ARRAY);
		crs.addColumn("WorkManagerClass", Types.CHAR);
		crs.addColumn("InfoUrl", Types.CHAR);
		for (int i = 0; i < wws.length; i++) {
			AbstractWork w = wws[i];
			WorkRules wr = w.getWorkRules();
			crs.addRow();
			crs.addValue(0, new Integer(w.getWorkId()));
			crs.addValue(1, w.getWorkName());
			crs.addValue(2, w.getSubmitUser());
			// A null database user becomes "N/A", so the column holds a String for search and
			// sort.
			crs.addValue(3, w.getDbUser() == null ? "N/A" : w.getDbUser());
			crs.addValue(4, new Integer(w.getStatus()));
			crs.addValue(5, wr.workManager);
			crs.addValue(6, w.getUpdateTimestamp());
			crs.addValue(7, w.deleteAfter());
			// Concatenating with "" turns the value into a String, because addValue rejects
			// anything but a String or null in a CHAR column.
			crs.addValue(8, "" + w.getCancelFlag().value);
			crs.addValue(9, StringUtils.join(w.getExceptions(),
					',', true));
			crs.addValue(10, "" + wr.persistOnShutdown);
			crs.addValue(11, w.getCurrentActivity());
			crs.addValue(12, w.getDescription());
			crs.addValue(13, getFlagsSet(w));
			crs.addValue(14, getSetFlags(w));
			// RunTime is end minus start in milliseconds, cut to an int, or null while either time
			// is missing; a start of 1000 and an end of 4500 give 3500.
			crs.addValue(15, (w.getStartTime() == null || w.getEndTime() == null)? 
					 null
					: new Integer(
							(int) (w.getEndTime().getTime() - w.getStartTime()
									.getTime())));
			crs.addValue(16, StringUtils.join(w.getMessages(),
					',', true));
			crs.addValue(17, StringUtils.join(w.getWarnings(),
					',', true));
			crs.addValue(18, wr.toString());
			// Records the runtime class name of the entry that WorkProcessor.workManagers returns
			// for wr.workManager.
			crs.addValue(19, WorkProcessor.workManagers.get(wr.workManager)
					.getClass().getName());
			crs.addValue(20, w.getUrlInfo());
		}

		// modify the ResultSet
		crs.search(lvi.allSearchCols, lvi.allSearchVals, lvi.isCaseInsensitive);
		// Searching runs first, so the group-by counts only matching rows; grouping then replaces
		// all columns with viewCols plus "Count".
		if (lvi.isGroupByQuery)
			crs.groupBy(lvi.viewCols);
		crs.sort(lvi.sortTokens);
		// The size is taken before paging, so it is the total number of matching rows, not the
		// page length.
		int resultSetSize = crs.getSize();
		// With pageSize 10 and pageNum 2, rows 11 to 20 are kept, fewer if the list is shorter.
		crs.page(lvi.pageSize, lvi.pageNum);
		// reset moves the cursor before the first row, so the first next() call reads row 0.
		crs.reset();

		// make the DataSet from the CRS
		Prop[] viewProps = Prop.lookup("WorkProcessor",
				lvi.viewCols, true);
		Prop[] hiddenProps = new Prop[0];
		if (lvi != null && lvi.lvc != null && lvi.lvc.hiddenSearchProps != null)
			hiddenProps = lvi.lvc.hiddenSearchProps;
		// The DataSet fields are the view properties followed by the hidden search properties.
		Prop[] dsetProps = new Prop[viewProps.length + hiddenProps.length];
		for (int i = 0; i < viewProps.length; i++)
			dsetProps[i] = viewProps[i];
		for (int i = 0; i < hiddenProps.length; i++)
			dsetProps[i + viewProps.length] = hiddenProps[i];
		DataSet dset = new DataSet(AssetType
				.lookup("WorkProcessor"), DataSet.LIST,
				true, dsetProps, (lvi.isGroupByQuery ? new String[] { "Count" }
						: null), lvi.pageSize, lvi.pageNum, lvi.sortTokens);
		dset.setResultSetSize(resultSetSize);
		while (crs.next()) {
			// The row key is the first column: WorkId, or the first group-by column after
			// grouping.
			dset.addRow(crs.getObject(0).toString());
			for (int j = 0; j < dsetProps.length; j++) {
				Prop p = dsetProps[j];
				// getObject(String) throws a RuntimeException when the result set has no column
				// with this property name.
				dset.setField(p.name, crs.getObject(p.name));
			}
			if (lvi.isGroupByQuery)
				dset.setField("Count", crs.getObject("Count"));
		}
		dset.postFormat();
		dset.reset();

		return dset;
	}

	public WsaaMessage performAction(String userId, String password,
			String action, String[] data, ServletRequest req) {
		try {
			// Both test actions queue three LongRunningTask units under one name and return the
			// same message keyed by that name.
			if (action.equals("ConcurrentTest")) {
				AbstractWork w = new LongRunningTask(
						"Concurrent test message 1", 30, 1000);
				WorkProcessor.addWork("ConcurrentTest", w, userId,
						password);
				w = new LongRunningTask("Concurrent test message 2",
						30, 1000);
				WorkProcessor.addWork("ConcurrentTest", w, userId,
						password);
				w = new LongRunningTask("Concurrent test message 3",
						30, 1000);
				WorkProcessor.addWork("ConcurrentTest", w, userId,
						password);
				return MsgMgr.dmh7902i("ConcurrentTest");
			} else if (action.equals("SerialTest")) {
				AbstractWork w = new LongRunningTask(
						"Serial test message 1", 30, 1000);
				WorkProcessor.addWork("SerialTest", w, userId,
						password);
				w = new LongRunningTask("Serial test message 2", 30,
						1000);
				WorkProcessor.addWork("SerialTest", w, userId,
						password);
				w = new LongRunningTask("Serial test message 3", 30,
						1000);
				WorkProcessor.addWork("SerialTest", w, userId,
						password);
				return MsgMgr.dmh7902i("SerialTest");
			} else if (action.equals("Cancel")) {
				int numCanceled = 0;
				// Only units for which cancelWork returns true are counted in the message.
				for (int i = data.length - 1; i >= 0; i--) {
					int workUID = StringUtils.getInt(data[i], -1);
					AbstractWork w = WorkProcessor.peekWorkUnit(workUID);
					if (WorkProcessor.cancelWork(w))
						numCanceled++;
				}
				return MsgMgr.dmh7903i(numCanceled + "");
			} else if (action.equals("Delete")) {
				int numRemoved = 0;
				for (int i = 0; i < data.length; i++) {
					int workUID = StringUtils.getInt(data[i], -1);
					AbstractWork w = WorkProcessor.peekWorkUnit(workUID);
					if (WorkProcessor.deleteWork(w))
						numRemoved++;
				}
				return MsgMgr.dmh7904i(numRemoved + "");
			} else if (action.equals("SetFlag")) {
				String id = req.getParameter("_Id");
				String flagName = req.getParameter("_FlagName");
				// A non-numeric _Id gives an error message; a successful set returns no message.
				if (!StringUtils.isNumeric(id))
					return MsgMgr.dmh7905e();
				WorkProcessor.setFlag(Integer.parseInt(id), flagName);
				return null;
			} else if (action.equals("ReloadWorkRules")) {
				WorkRules.init();
				return MsgMgr.dmh7906i();
			}
			// An unknown action returns no message.
			return null;
		} catch (WsaaException e) {
			LoggerMgr.getMainLogger().logErr(1, e);
			return e.getWsaaMessage();
		}

	}

	/**
	 * Joins with commas the names of the flags whose isSet value is false.
	 */
	private String getSetFlags(AbstractWork w) {
		WorkFlag[] workFlags = w.getFlags();
		List l = new LinkedList();
		for (int i = 0; i < workFlags.length; i++) {
			if (!workFlags[i].isSet.value)
				l.add(workFlags[i].name);
		}
		return StringUtils.join(l.iterator(), ',', true);
	}

	/**
	 * Joins with commas the names of the flags whose isSet value is true.
	 */
	private String getFlagsSet(AbstractWork w) {
		WorkFlag[] workFlags = w.getFlags();
		List l = new LinkedList();
		for (int i = 0; i < workFlags.length; i++) {
			if (workFlags[i].isSet.value)
				l.add(workFlags[i].name);
		}
		return StringUtils.join(l.iterator(), ',', true);
	}

}
