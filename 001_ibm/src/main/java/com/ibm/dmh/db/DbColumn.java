/*
 * Holds metadata for one database column (name, JDBC type code, size, nullability and a typed
 * default value), built by DbMetaData from catalog rows or from a saved file. The constructor
 * turns the raw default text into an object chosen by the java.sql.Types code.
 * getGeneratedDefaultValue supplies a separate per-type fallback value.
 */
package com.ibm.dmh.db;

import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.wsaa.util.StringUtils;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

public class DbColumn {
	
	private String	name			= null;
	/**
	 * -1 is a sentinel that getType reports as VARCHAR; the constructor stores whatever code it is
	 * given, so -1 appears only if it is passed in.
	 */
	private int		type			= -1;
	private boolean	allowNull		= false;
	private long	size			= -1;

    /**
     * column's default value (or null if no default value)
     */
    public	 Object	defaultValue	= null;
	
	public String getName() {
		return name;
	}
	
	public int getType() {
		if( type == -1 )
			return Types.VARCHAR;
		return type;
	}

	public long getSize() {
		return size;
	}

	public boolean isAllowNull() {
		return allowNull;
	}

    /**
     * @return column's default value (or null if no default value)
     */
    public Object getDefaultValue() {
        return defaultValue;
    }

    /**
	 * Constuct column metadata
	 */
	public DbColumn( DbTable table, String name, int type, int size, String defaultValue, String canBeNullStr ) throws WsaaException {
		this.name = name;
		this.type = type;
		this.size = size;

		// Only the exact string "YES" marks the column nullable; "NO", "", "yes" and null all give
		// false.
		if( canBeNullStr != null && canBeNullStr.equals("YES") )
			allowNull = true;
		else
			allowNull = false;
        
        // Blank text, or the literal NULL in any case and with any padding, means no default. For
        // example, " null " leaves defaultValue null.
        if( defaultValue != null  &&  !defaultValue.trim().equals("")  &&  !defaultValue.trim().equalsIgnoreCase("NULL") ) {
            defaultValue = defaultValue.trim();
            
			try {
				switch( type ) {
					case Types.LONGVARCHAR: 
					case Types.VARCHAR:{
						// Strips the first and last characters, so "'ABC'" becomes "ABC". Text of
						// two characters or fewer is kept unchanged.
						if( defaultValue.length() > 2 ) {
							this.defaultValue = defaultValue.substring(1, defaultValue.length()-1);
						} else {
							this.defaultValue = defaultValue;
						}
						break;
					}
					case Types.CHAR:{
						// Keeps only the first character, so "AB" becomes "A".
						if( defaultValue.length() > 1 ) {
							this.defaultValue = defaultValue.substring(0, 1);
						} else {
							this.defaultValue = defaultValue;
						}
						break;
					}
					case Types.INTEGER:{
						this.defaultValue = new Integer( StringUtils.getInt(defaultValue,0) );
						break;
					}
					case Types.SMALLINT:{
						// The cast to short keeps only the low 16 bits, so a default of 40000 is
						// stored as -25536.
						this.defaultValue = new Short( (short)StringUtils.getInt(defaultValue,0) );
						break;
					}
					case Types.FLOAT:{
						// Non-numeric text throws NumberFormatException here. The first catch
						// below handles it, logging a warning and leaving the default null.
						this.defaultValue = new Float(defaultValue);
						break;
					}
					case Types.DOUBLE:{
						this.defaultValue = new Double(defaultValue);
						break;
					}
					// TIME, DATE and TIMESTAMP defaults stay as trimmed text, unlike
					// getGeneratedDefaultValue, which returns java.sql objects.
					case Types.TIME:{
						this.defaultValue = defaultValue;
						break;
					}
					case Types.DATE:{
						this.defaultValue = defaultValue;
						break;
					}
					case Types.TIMESTAMP:{
						this.defaultValue = defaultValue;
						break;
					}
					default:{
						this.defaultValue = defaultValue;
						break;
					}
				}
			} catch( NumberFormatException e ) {
				LoggerMgr.getMainLogger().logErr(1, new StringBuffer().append("WARNING:  Number format exception attempting to retrieve default value for column [").append(name).append("].  Default value was [").append(defaultValue).append("].").toString(), e);
				this.defaultValue = null;
			} catch( Exception e ) {
				// Any other failure aborts construction with a WsaaException carrying
				// "TABLE.COLUMN", the type code and the default text.
				throw new WsaaException(MsgMgr.dmh7885e(new StringBuffer().append(table.getName()).append(".").append(name).toString(), type + "", defaultValue), e);
			}
        } else {
            this.defaultValue = null;
        }
	}        
    
    /**
     * Determine a default value for this column
     */
    public Object getGeneratedDefaultValue() {
        // Switches on the raw type field rather than getType, so a column with type -1 gets null
        // here, not "". The time types take the clock at the moment of the call, and any type not
        // listed also yields null.
        switch( type ) {
            case Types.LONGVARCHAR: 
            case Types.VARCHAR:{
                return "";
            }
            case Types.CHAR:{
                return "_";
            }
            case Types.INTEGER:{
                return new Integer(0);
            }
            case Types.SMALLINT:{
                return new Short((short)0);
            }
            case Types.FLOAT:{
                return new Float(0);
            }
            case Types.DOUBLE:{
                return new Double(0);
            }
            case Types.TIME:{
                return new Time( new java.util.Date().getTime() );
            }
            case Types.DATE:{
                return new Date( new java.util.Date().getTime() );
            }
            case Types.TIMESTAMP:{
                return new Timestamp( new java.util.Date().getTime() );
            }
        }
        return null;
    }

	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("Field \"").append(name).append("\" [").append(type).append("] - ");
		s.append(" {").append(allowNull ? "Nullable" : "Not Nullable");
		s.append(", ").append("}");
		return s.toString();
	}
}
