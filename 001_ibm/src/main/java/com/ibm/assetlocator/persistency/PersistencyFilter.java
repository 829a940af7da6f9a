package com.ibm.assetlocator.persistency;

import com.ibm.dmh.msg.MsgMgr;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class implements a filter that allows the logical
 * and/or of filter units.<br>
 * The filter units name must be unique for a given filter.<br>
 * Sample use:<br>
 * <code>
 * PersistencyFilter f = new PersistencyFilter(PersistencyFilter.AND_OP);
 * f.add(new PersistencyFilterUnit(FIELD_USERNAME,PersistencyFilterUnit.EQ_OP,username);<br>
 * f.add(new PersistencyFilterUnit(FIELD_AGE,PersistencyFilterUnit.GR_OP,new Integer(age));<br>
 * ...
 * PersistencyHelper helper = ...;<br>
 * Iterator iter = helper.getAllTableValues(table,f,fieldsName,false);<br>
 * ...
 * <code>
 * The above example will retrieve all the records that has
 * a fild username equal (alphabetical) 'username' and a field age 
 * larger then 'age'.
 * @see PersistencyFilterUnit
 */
public class PersistencyFilter {
	/**
	 * This constant is used when creating instances of {@link PersistencyFilter}
	 * it means that the filter units that take part in the filter are or'ed together. 
	 */
	public static final String OR_OP = "OR";
	/**
	 * This constant is used when creating instances of {@link PersistencyFilter}
	 * it means that the filter units that take part in the filter are and'ed together. 
	 */
	public static final String AND_OP = "AND";

	/**
	 * Creates a persistency filter with a given concatenation operation.
	 * To choose between the different concatenation method use the
	 * constants {@link #AND_OP} and {@link #OR_OP}.
	 */
	public PersistencyFilter(String concatOp) {
		// Units are keyed by column name, so a filter holds at most one unit per column. Adding a
		// second unit for the same column replaces the first, and Hashtable rejects a null column
		// name.
		this.filterUnits = new Hashtable();
		this.concatOp = concatOp;
	}
	
	/**
	 * @param columnName field name
	 * @return wether the PersistencyFilter contains a PersistencyFilterUnit which
	 * checks the given column. 
	 */
	public boolean containsColumn(String columnName) {
		PersistencyFilterUnit filter = (PersistencyFilterUnit)this.filterUnits.get(columnName);
		if(filter == null)
			return false;
		else
			return true;
	}
	
	/**
	 * @param columnName field name
	 * @return the PersistencyFilterUnit which checks the given column,
	 * or null if there is none. 
	 */
	public PersistencyFilterUnit get(String columnName) {
		return (PersistencyFilterUnit)this.filterUnits.get(columnName);
	}
	
	/**
	 * @param columnName field name
	 * @return the value of PersistencyFilterUnit which
	 * checks the given column. 
	 */
	public Object getValue(String columnName) {
		PersistencyFilterUnit filter = (PersistencyFilterUnit)this.filterUnits.get(columnName);
		if(filter == null)
			return null;
		else
			return filter.getValue();
	}
	/**
	 * @return wether the filter contains any {@link PersistencyFilterUnit}
	 */
	public boolean isEmpty() {
		return filterUnits.size() == 0;
	}
	
	/**
	 * Gets the concatenation operation {@link #OR_OP} or {@link #AND_OP}
	 * See documentation of {@link #PersistencyFilter(String)} for definition
	 * of concatenation operations.
	 * @see #PersistencyFilter(String)
	 * @return the concatenation operation used by this filter
	 */
	public String getConcatOp() {
		return this.concatOp;
	}
	
	/**
	 * Add a filter unit that will be used when
	 * the full persistency filter will be passed into another object.
	 */
	public void add(PersistencyFilterUnit filter) throws PersistencyFilterException {
		// Only units that pass isReal() are stored. An invalid unit throws and leaves the filter
		// unchanged.
		if(filter.isReal())
			filterUnits.put(filter.getColumnName(),filter);
		else {
			throw new PersistencyFilterException(MsgMgr.dmh6058e(filter.toString()));
		}
	}
	
	/**
	 * Clears the filter units.
	 */
	public void clear() {
		filterUnits.clear();
	}

	/**
	 * Create {@link PersistencyFilter}(s) for each PersistencyFilterUnit
	 * combination possible.
	 * @param filters the filter arrays to concatenate.
	 * @return list of PersistencyFilters.
	 */
	private PersistencyFilter[] getMultiFiltersRec(List filters) throws PersistencyFilterException{
		// An empty list still yields one empty filter, so callers always get at least one filter
		// back.
		if(filters.size() == 0)
			return new PersistencyFilter[]{new PersistencyFilter(this.concatOp)};
		// This removes the first array from the caller's list, so the list passed in is consumed.
		PersistencyFilterUnit[] units = (PersistencyFilterUnit[])filters.remove(0);
		if(filters.size() == 0)
		{	
			// With a single column left, each of its units becomes its own one-unit filter.
			PersistencyFilter[] result = new PersistencyFilter[units.length];
			for(int i = 0; i < units.length; i++) {
				result[i] = new PersistencyFilter(this.concatOp);
				result[i].add(units[i]);
			}
			return result;
		}
		else {
			// This builds every combination of one unit per column. For example, 2 units for
			// column A and 3 for column B give 6 filters.
			List result = new ArrayList();
			PersistencyFilter[] nextFilters;
			for(int i = 0; i < units.length; i++) {
				// the recursion consumes its list, so each unit gets its own copy
				nextFilters = getMultiFiltersRec(new ArrayList(filters));
				for(int j = 0; j < nextFilters.length; j++) {
					// nextFilters are fresh objects from the recursive call, so adding a unit here
					// never changes a filter held by another combination.
					nextFilters[j].add(units[i]);
					result.add(nextFilters[j]);
				}
			}
			return (PersistencyFilter[])result.toArray(new PersistencyFilter[0]);
		}
	}
	
	/**
	 * Get a combination of PersistencyFilters where each filter contains all the PersistencyFilterUnit of the original after it was spilt (e.g. filter units that check fields
	 * against IN() ... sql statement that are too big).
	 * @return array of {@link PersistencyFilter}
	 */
	public PersistencyFilter[] getMultiFilters() throws PersistencyFilterException {
		List multiPFUs = new ArrayList();
		Iterator iter = this.filterUnits.keySet().iterator();
		PersistencyFilterUnit pfu;
		PersistencyFilterUnit[] multiPFU;
		while(iter.hasNext()) {
			pfu = (PersistencyFilterUnit)this.filterUnits.get((String)iter.next());
			// Units that are not split come back as a one-element array, so they appear in every
			// combination. Hashtable key order is unspecified, so the order of the result is too.
			multiPFU = pfu.getMultipleFilterUnits();
			multiPFUs.add(multiPFU);
		}
		return getMultiFiltersRec(multiPFUs);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Iterator iter = this.filterUnits.keySet().iterator();
		String columnName;
		while(iter.hasNext()) {
			columnName = (String)iter.next();
			sb.append(((PersistencyFilterUnit)this.filterUnits.get(columnName)).toString());
			// The operator is placed only between units, e.g. "A = 1 AND B > 2". An empty filter
			// gives "".
			if(iter.hasNext())
				sb.append(" ").append(this.concatOp).append(" ");
		}
		return sb.toString();
	}
	/**
	 * This hash-map contains the filter units indexed by the column
	 * they check. They are concatenated using concatOp.
	 */
	private Map filterUnits = null;
	/**
	 * Determines how the filter units are concatinated.
	 * I.E. either AND or OR of OR_OP and AND_OP
	 * @see #AND_OP
	 * @see #OR_OP
	 */
	private String concatOp = null;
}
