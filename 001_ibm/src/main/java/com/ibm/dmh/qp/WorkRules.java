/*
 * Loads and holds per-work-name processing rules: init() rebuilds a shared static map from the
 * sections of the WorkRules config file, and getWorkRules() looks a rule up by work name. The
 * private constructor turns each section's text settings into integer codes, matching keywords
 * case-insensitively and throwing a RuntimeException that names the setting and work name on a bad
 * value. State lists are stored as sorted arrays of WorkStatus codes, which can be tested with
 * WorkStatus.statusIsIn. toString renders a rule back to text.
 */
package com.ibm.dmh.qp;

import com.ibm.wsaa.util.ConfigFile;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WorkRules implements Serializable
{
	
	/**
	 * Keyed by work name, which is the config section name; both static methods lock on the class,
	 * so a lookup waits while init is rebuilding the map.
	 */
	private static Map workRulesMap = new HashMap();
	
	public static synchronized void init()
	{
		WorkRules wr;
		String workName, prefix;
		
		// The map is cleared before any section is parsed, so if one section's constructor throws,
		// init ends with only the sections parsed before it in the map.
		workRulesMap.clear();
		ConfigMgr.reload();
		ConfigFile cf = ConfigMgr.getConfigFile("WorkRules");
		Iterator i = cf.getSectionNames().iterator();
		while (i.hasNext())
		{
			workName = (String)i.next();
			if (workName != null)
			{
				// Each setting is read as WorkRules.<section>.<key>; for example, section Foo's
				// duplicate policy comes from WorkRules.Foo.dupAction.
				prefix = "WorkRules." + workName + ".";
				wr = new WorkRules(
					workName,
					ConfigMgr.get(prefix + "workManager"),
					ConfigMgr.get(prefix + "dupAction"),
					ConfigMgr.getBoolean(prefix + "persistOnShutdown"),
					ConfigMgr.get(prefix + "persistRestartState"),
					ConfigMgr.get(prefix + "persistIfStateIn"),
					ConfigMgr.getBoolean(prefix + "cancelOnShutdown"),
					ConfigMgr.getTime(prefix + "deleteAfter"),
					ConfigMgr.getBoolean(prefix + "deleteIfCanceled"),
					ConfigMgr.get(prefix + "deleteIfStateIn"),
					ConfigMgr.get(prefix + "dbAuth")
		        );
				// A repeated work name replaces the earlier entry.
				workRulesMap.put(workName, wr);
			}
		}
	}
	
	public static synchronized WorkRules getWorkRules(String workName)
	{
		// Returns null for a work name that has no section, or before init has run.
		return (WorkRules)workRulesMap.get(workName);
	}
	
	/**
	 * The three code groups reuse the values 1 to 3, so a code only has meaning together with the
	 * field that holds it.
	 */
	public static final int DUP_ADD = 1;
	public static final int DUP_REQUEUE = 2;
	public static final int DUP_REJECT = 3;
	public static final int RESTART_REQUEUE = 1;
	public static final int RESTART_MARK_INDETERMINATE = 2;
	public static final int RESTART_DONT_CARE = 3;
	public static final int DBAUTH_NONE = 1;
	public static final int DBAUTH_REQUEST = 2;
	public static final int DBAUTH_INIT = 3;
	public String workName, workManager;
	public int dupAction;
	public int persistRestartAction;
	public int dbAuth;
	public long deleteAfter;
	public boolean persistOnShutdown, cancelOnShutdown, deleteIfCanceled;
	/**
	 * The config-driven constructor stores these sorted ascending; the public constructor stores
	 * the passed arrays as given, unsorted.
	 */
	public int persistIfStateIn[], deleteIfStateIn[];

	/**
	 * Takes codes that are already decoded and stores them without range checks; only workManager
	 * is validated, after every field is set, so an unknown manager still throws.
	 */
	public WorkRules(
		String workName,
		String workManager,
		int dupAction,
		boolean persistOnShutdown,
		int persistRestartAction,
		int[] persistIfStateIn,
		boolean cancelOnShutdown,
		long deleteAfter,
		boolean deleteIfCanceled,
		int[] deleteIfStateIn,
		int dbAuth
	)
	{
		this.workName = workName;
		this.workManager = workManager;
		this.dupAction = dupAction;
		this.persistOnShutdown = persistOnShutdown;
		this.persistRestartAction = persistRestartAction;
		this.persistIfStateIn = persistIfStateIn;
		this.cancelOnShutdown = cancelOnShutdown;
		this.deleteAfter = deleteAfter;
		this.deleteIfCanceled = deleteIfCanceled;
		this.deleteIfStateIn = deleteIfStateIn;
		this.dbAuth = dbAuth;
		
		if (!WorkProcessor.workManagers.containsKey(this.workManager))
			throw new RuntimeException(
				"Invalid setting [workManager] " +
				"specified on work rule for work name [" + workName + "]" + ":  " +
				workManager
			);
	}
    
	/**
	 * Decodes one section's string settings; if a string that reaches an equalsIgnoreCase call is
	 * null, it throws NullPointerException instead of the setting's RuntimeException.
	 */
	private WorkRules(
		String workName,
		String workManager,
		String dupAction,
		boolean persistOnShutdown,
		String persistRestartAction,
		String persistIfStateIn,
		boolean cancelOnShutdown,
		long deleteAfter,
		boolean deleteIfCanceled,
		String deleteIfStateIn,
		String dbAuth
	)
	{
		this.workName = workName;
		this.workManager = workManager;
		// Checked before any other setting is parsed, so a bad manager is reported first.
		if (!WorkProcessor.workManagers.containsKey(this.workManager))
			throw new RuntimeException(
				"Invalid setting [workManager] " +
				"specified on work rule for work name [" + workName + "]" + ":  " +
				workManager
			);
        if (dupAction.equalsIgnoreCase("ADD"))
        {
            this.dupAction = DUP_ADD;
        }
        else if (dupAction.equalsIgnoreCase("REQUEUE"))
        {
            this.dupAction = DUP_REQUEUE;
        }
        else if (dupAction.equalsIgnoreCase("REJECT"))
        {
            this.dupAction = DUP_REJECT;
        }
        else
        {
			throw new RuntimeException(
				"Invalid setting [dupAction] " +
				"specified on work rule for work name [" + workName + "]" + ":  " +
				dupAction
			);
		}
        
		this.persistOnShutdown = persistOnShutdown;
		// When persisting is off, the persistRestartAction and persistIfStateIn strings are not
		// parsed at all; the rule gets RESTART_DONT_CARE and an empty state list.
		if (this.persistOnShutdown)
		{
	        if (persistRestartAction.equalsIgnoreCase("REQUEUE"))
	        {
	            this.persistRestartAction = RESTART_REQUEUE;
	        }
	        else if (persistRestartAction.equalsIgnoreCase("MARK_INDETERMINATE"))
	        {
	            this.persistRestartAction = RESTART_MARK_INDETERMINATE;
	        }
	        else
	        {
				throw new RuntimeException(
					"Invalid setting [persistRestartAction] " +
					"specified on work rule for work name [" + workName + "]" + ":  " +
					persistRestartAction
				);
	        }

	        // Only the whole value ANY selects every state; any other value is split on commas,
	        // each token must name a state, and duplicate tokens are kept.
	        if (!persistIfStateIn.equalsIgnoreCase("ANY"))
	        {
		        String s[] = StringUtils.split(persistIfStateIn, ',');
		        this.persistIfStateIn = new int[s.length];
	            for (int i=0; i<s.length; i++)
	            {
	    			if (s[i].equalsIgnoreCase("UNKNOWN"))
	    				this.persistIfStateIn[i] = WorkStatus.UNKNOWN;
	    			else if (s[i].equalsIgnoreCase("ACCEPTED"))
	    				this.persistIfStateIn[i] = WorkStatus.ACCEPTED;
	    			else if (s[i].equalsIgnoreCase("STARTED"))
	    				this.persistIfStateIn[i] = WorkStatus.STARTED;
	    			else if (s[i].equalsIgnoreCase("COMPLETED"))
	    				this.persistIfStateIn[i] = WorkStatus.COMPLETED;
	    			else if (s[i].equalsIgnoreCase("REJECTED"))
	    				this.persistIfStateIn[i] = WorkStatus.REJECTED;
	    			else if (s[i].equalsIgnoreCase("ABORTED"))
	    				this.persistIfStateIn[i] = WorkStatus.ABORTED;
	    			else if (s[i].equalsIgnoreCase("INDETERMINATE"))
	    				this.persistIfStateIn[i] = WorkStatus.INDETERMINATE;
	    			else
	    				throw new RuntimeException(
	    					"Invalid setting [persistIfStateIn] " +
	    					"specified on work rule for work name [" + workName + "]" + ":  " +
	    					"[" + s[i] + "]");
	            }	        	
	        }
	        else
	        {
	        	this.persistIfStateIn = new int[] {
	        			WorkStatus.UNKNOWN,
	        			WorkStatus.ACCEPTED,
	        			WorkStatus.STARTED,
	        			WorkStatus.COMPLETED,
	        			WorkStatus.REJECTED,
	        			WorkStatus.ABORTED,
	        			WorkStatus.INDETERMINATE
	        	};
	        }
	        // Sorting puts codes in numeric order, not config order: "COMPLETED,ACCEPTED" first
	        // gives {4,1}, which is stored as {1,4}.
	        Arrays.sort(this.persistIfStateIn);
        }
        else
        {
        	this.persistRestartAction = RESTART_DONT_CARE;
        	this.persistIfStateIn = new int[0];
        }

		this.cancelOnShutdown = cancelOnShutdown;
		this.deleteAfter = deleteAfter;
		this.deleteIfCanceled = deleteIfCanceled;

        {
	        // Unlike persistIfStateIn, this list has no ANY, is parsed whatever deleteIfCanceled
	        // is, and accepts only COMPLETED, REJECTED, ABORTED and INDETERMINATE.
	        String s[] = StringUtils.split(deleteIfStateIn, ',');
	        this.deleteIfStateIn = new int[s.length];
            for (int i=0; i<s.length; i++)
            {
    			if (s[i].equalsIgnoreCase("COMPLETED"))
    				this.deleteIfStateIn[i] = WorkStatus.COMPLETED;
    			else if (s[i].equalsIgnoreCase("REJECTED"))
    				this.deleteIfStateIn[i] = WorkStatus.REJECTED;
    			else if (s[i].equalsIgnoreCase("ABORTED"))
    				this.deleteIfStateIn[i] = WorkStatus.ABORTED;
    			else if (s[i].equalsIgnoreCase("INDETERMINATE"))
    				this.deleteIfStateIn[i] = WorkStatus.INDETERMINATE;
    			else
    				throw new RuntimeException(
    					"Invalid setting [deleteIfStateIn] " +
    					"specified on work rule for work name [" + workName + "]" + ":  " +
    					"[" + s[i] + "]");
            }	        	
        }
        Arrays.sort(this.deleteIfStateIn);
        
    	if (dbAuth.equalsIgnoreCase("NONE"))
    		this.dbAuth = DBAUTH_NONE;
    	else if (dbAuth.equalsIgnoreCase("REQUEST"))
    		this.dbAuth = DBAUTH_REQUEST;
    	else if (dbAuth.equalsIgnoreCase("INIT"))
    		this.dbAuth = DBAUTH_INIT;
    	else
			throw new RuntimeException(
				"Invalid setting [dbAuth] " +
				"specified on work rule for work name [" + workName + "]" + ":  " +
				dbAuth
			);
	}
	
	public String toString()
	{
		// Builds a comma-joined list of key=[value] entries; workName is not included, and a code
		// outside its known constants adds no entry because each default case is empty.
		List l = new LinkedList();
		l.add("workManager=[" + workManager + "]");
		switch (dupAction)
		{
			case DUP_ADD:
				l.add("dupAction=[ADD]");
				break;
			case DUP_REQUEUE:
				l.add("dupAction=[REQUEUE]");
				break;
			case DUP_REJECT:
				l.add("dupAction=[REJECT]");
				break;
			default:
		}
		switch (persistRestartAction)
		{
			case RESTART_REQUEUE:
				l.add("persistRestartAction=[REQUEUE]");
				break;
			case RESTART_MARK_INDETERMINATE:
				l.add("persistRestartAction=[MARK_INDETERMINATE]");
				break;
			case RESTART_DONT_CARE:
				l.add("persistRestartAction=[DONT_CARE]");
				break;
			default:
		}
		l.add("deleteAfter=[" + StringUtils.getTimeString(deleteAfter) + "]");
		l.add("persistOnShutdown=[" + persistOnShutdown + "]");
		l.add("cancelOnShutdown=[" + cancelOnShutdown + "]");
		l.add("deleteIfCanceled=[" + deleteIfCanceled + "]");
		List l2 = new LinkedList();
		// State lists print as numeric WorkStatus codes, not as names.
		for (int i=0; i<persistIfStateIn.length; i++)
			l2.add("" + persistIfStateIn[i]);
		l.add("persistIfStateIn=[" +
			StringUtils.join(l2.iterator(), ',', true) +
			"]"
		);
        // The list is reused for deleteIfStateIn, so it must be cleared first or the persist codes
        // would appear again.
        l2.clear();
		for (int i=0; i<deleteIfStateIn.length; i++)
			l2.add("" + deleteIfStateIn[i]);
		l.add("deleteIfStateIn=[" +
			StringUtils.join(l2.iterator(), ',', true) +
			"]"
		);
		switch (dbAuth)
		{
			case DBAUTH_NONE:
				l.add("dbAuth=[NONE]");
				break;
			case DBAUTH_REQUEST:
				l.add("dbAuth=[REQUEST]");
				break;
			case DBAUTH_INIT:
				l.add("dbAuth=[INIT]");
				break;
			default:
		}
		return StringUtils.join(l.iterator(), ',', true);
	}
	
}
