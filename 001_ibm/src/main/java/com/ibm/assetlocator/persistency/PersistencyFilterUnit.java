package com.ibm.assetlocator.persistency;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A single check of one column against a value.
 * Instances of this class are used as filter units
 * in the {@link PersistencyFilter} class.
 */
public class PersistencyFilterUnit {
	/**
	 * Operator used by the filter to check if the value
	 * in a column is equal to a given value.
	 */
	public static final String EQ_OP = "=";
	/**
	 * Operator used by the filter to check if the value
	 * in a column is grater then a given value.
	 */
	public static final String GR_OP = ">";
	/**
	 * Operator used by the filter to check if the value
	 * in a column is smaller then a given value.
	 */
	public static final String LS_OP = "<";
	/**
	 * Operator used by the filter to check if the value
	 * in a column is similar to a given value.
	 */
	public static final String LIKE_OP = "LIKE";
	/**
	 * Operator used by the filter to check if the value
	 * in a column is not equal to a given value.
	 */
	public static final String NEQ_OP = "<>";
	/**
	 * Prefix that negates another operator (e.g. NOT_OP + IN_OP).
	 */
	public static final String NOT_OP = "NOT ";	
	/**
	 * Operator used by the filter to check if the value
	 * in a column is beloning to a given list of values.
	 */
	public static final String IN_OP = "IN";
	/**
	 * Operator used by the filter to check if the value
	 * in a column is NULL. 
	 */
	public static final String IS_OP = "IS";
	

	
	/**
	 * Create a filter unit.
	 * @param columName name of the column to check.
	 * @param op operator used to check types of filters can be checked using a pre-defined constant. it is the the same op used in sql.
	 * The constants for different checks are:
	 * <ul>
	 * <li>{@link #EQ_OP}
	 * <li>{@link #LIKE_OP}
	 * <li>{@link #GR_OP}
	 * <li>{@link #LS_OP}
	 * <li>{@link #NEQ_OP}
	 * <li>{@link #NOT_OP}
	 * <li>{@link #IN_OP}
	 * </ul>
	 * Note that if the value is null the IS_OP is used. 
	 * @param value value that is checked to be in the given
	 * column. For {@link #LIKE_OP} the value must be a {@link String}.
	 * For the {@link #IN_OP} filter, the value must be a non empty collection 
	 * or array of values to look for in the given column.
	 */
	public PersistencyFilterUnit(String columName,String op,Object value) {
		columnName = columName;
		this.value = value;
		// A null value always turns the operator into IS_OP, whatever op was passed, including
		// NOT_OP + IS_OP.
		if(this.value == null )
			this.op = PersistencyFilterUnit.IS_OP;
		else
			this.op = op;
	}
	/**
	 * Gets the column name checked by this instance.
	 * @return the column name.
	 */
	public String getColumnName() {
		return columnName;
	}
	/**
	 * @return operator used for the check.
	 */
	public String getOp() {
		return op;
	}
	/**
	 * Gets the value used by this instance.
	 * @return value (see {@link #PersistencyFilterUnit(String,String,Object)} for details...
	 * @see #PersistencyFilterUnit(String,String,Object)
	 */
	public Object getValue() {
		return value;
	}
	/**
	 * @return wether the operator and value form a valid check.
	 */
	public boolean isReal() {
		//see javadoc for PersistencyFilterUnit() for what is valid...
		if(value == null)
			return ((this.op.equals(PersistencyFilterUnit.IS_OP))
					|| (this.op.equals(PersistencyFilterUnit.NOT_OP + PersistencyFilterUnit.IS_OP)));
		else if((this.op.equals(PersistencyFilterUnit.LIKE_OP)) || 
				(this.op.equals(PersistencyFilterUnit.NOT_OP + PersistencyFilterUnit.LIKE_OP)))
			return (this.value instanceof String);
		else if((this.op.equals(PersistencyFilterUnit.IN_OP)) || 
				(this.op.equals(PersistencyFilterUnit.NOT_OP + PersistencyFilterUnit.IN_OP))) {
			// IN and NOT IN need a non-empty Collection or Object[]. A single value, or a
			// primitive array such as int[], is rejected.
			if(value  instanceof Collection) {
				if(((Collection)value).size() == 0)
					return false;
				else
					return true;
			} 
			if(value  instanceof Object[]) {
				if(((Object[])value).length == 0)
					return false;
				else
					return true;
			} 
			// Any other operator accepts any non-null value, because the null case was handled
			// first.
			return false;
		}
		else
			return true;
	}
	
	/**
	 * If the filter was an IN filter that checks that the column value is found
	 * in a given collection, this method will split that collection into collections
	 * short enough to allow long lists (list longer then threshold size will be split).
	 * This method will split the filter into several filters, each one uses a smaller set
	 * of values per one list (all theese filters will refer to the same column).
	 * @return alist of the same type of PersistencyFilterUnits but each list is short enough 
	 */
	public PersistencyFilterUnit[] getMultipleFilterUnits() {
	
		// Only plain IN is split. NOT IN and every other operator come back unchanged as a
		// one-element array. For example, 1200 values give units of 500, 500 and 200. Exactly 1000
		// values give two units, because an empty last bucket is not added.
		if(this.op.equals(IN_OP)) {
			Collection results = new LinkedList();
			Collection bucket = new LinkedList();
			
			if(value  instanceof Collection) {
				Iterator iter = ((Collection)value).iterator();
				while(iter.hasNext()) {
					bucket.add(iter.next());
					if(bucket.size() == MAX_VALUE_LEN) {
						// A new list is started after each full bucket, so the split units never
						// share a value list. Each new unit's value is a LinkedList, even when the
						// original value was an array.
						results.add(new PersistencyFilterUnit(this.columnName, this.op, bucket));
						bucket = new LinkedList();
					}
				}
			}
			
			if(value  instanceof Object[]) {
				for(int i = 0; i < ((Object[])value).length; i++) {
					bucket.add(((Object[])value)[i]);
					if(bucket.size() == MAX_VALUE_LEN) {
						results.add(new PersistencyFilterUnit(this.columnName, this.op, bucket));
						bucket = new LinkedList();
					}
				}
			}
			
			//add last bucket:
			if(bucket.size() > 0) 
				results.add(new PersistencyFilterUnit(this.columnName, this.op, bucket));
			
			// If the value is neither a Collection nor an Object[], nothing is bucketed and the
			// result is an empty array.
			return (PersistencyFilterUnit[])results.toArray(new PersistencyFilterUnit[0]);
		}
		else
			return new PersistencyFilterUnit[] {this};
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// The value is printed through its own toString. A null value prints as "null", e.g. "NAME
		// IS null".
		return new StringBuffer().
		append(this.columnName).
		append(" ").
		append(this.op).
		append(" ").
		append(this.value).
		toString();
	}
	/**
	 * Name of column that is checked by this filter unit.
	 */
	private String columnName = null;
	/**
	 * Operator that is used to check the given value.
	 * (e.g. one of the pre-defined constants in {@link PersistencyFilterUnit})
	 */
	private String op = null;
	/**
	 * Value that is checked by filter (using op).
	 */
	private Object value = null;
	/*
	 * Maximum length of values to pass at a time to the DB (using IN)
	 */
	private static final int MAX_VALUE_LEN = 500;
}
