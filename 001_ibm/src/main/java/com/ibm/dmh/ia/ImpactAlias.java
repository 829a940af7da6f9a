/*
 * Records one impacted byte range (impacted offset and length) inside the physical storage of an
 * alias impact asset, together with the impact that produced it; the constructor registers the new
 * alias with its asset. The main work is getUsageRelatedAliasImpacts, which takes another asset
 * used in a statement and dispatches on its runtime type to one of three private overloads. Each
 * overload collects new impacts in a list, records a statement-level impact first when the
 * analysis asks for it, and returns the list as an array. The data-element overload maps this
 * range onto the used element's storage, decides whether it fits, picks an impact type and a
 * clipped length, and adds a new alias through the context project unless a matching one already
 * exists. All logging goes through the asset's context project and runs only while logging is on.
 */
package com.ibm.dmh.ia;

import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.zos.DataElementDO;
import com.ibm.dmh.dataobj.zos.StatementDO;
import com.ibm.dmh.ia.assets.DataElementIA;
import com.ibm.dmh.ia.assets.LiteralIA;
import com.ibm.dmh.ia.assets.SqlColumnRefIA;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An Impact Alias defines a region of storage occupied by a data element that is impacted.
 */
public class ImpactAlias
{
	static final String copyright =
     "Licensed Material - Property of Example Corp\n"   +
     "5655-D92\n"                              +
     "(C) Copyright Example Corp. 2004\n" +
     "The source code for this program is not published or otherwise\n" +
     "divested of its trade secrets, irrespective of what has been\n" +
     "deposited with the U.S. Copyright Office.";
    
    /**
     * Asset whose storage this alias covers; the constructor asserts it is non-null, so it is
     * never null after construction.
     */
    private AliasImpactAsset _aliasAsset = null;
    /**
     * Impact that created this alias; it is not checked and may be null.
     */
    private Impact _srcImpact = null;
    
    private int _impactedOffset = -1;  // offset to start of impacted area
    private int _impactedLength = -1;  // length of impacted area
    
    private int _physicalOffset = -1;  // starting position in physical storage area
    private int _physicalLength = -1;  // physical storage length of impact alias area
    private int _memberId = -1;   // member id associated with impact alias
    
    /**
     * Starts true, so hasChanged reports true for a new alias until changed(false) is called.
     */
    private boolean _changed = true;
    
    private  boolean _checkedToCUBoundary = false;
    /**
     * Set on each usage alias created by the data-element overload below, from its own suppression
     * decision.
     */
    private  boolean _suppressTracing = false;
    
    /**
     * Physical offset and length are copied from the asset here, and callers may overwrite them
     * later through the setters. The member id stays -1 until setMemberId is called.
     */
    public ImpactAlias(AliasImpactAsset asset, int offset, int length, Impact srcImpact )
    {
    	AssertUtil.pre(asset != null);
    	_aliasAsset = asset;
    	_impactedOffset = offset;
    	_impactedLength = length;
 
    	_physicalOffset = asset.getPhysicalOffset();
   		_physicalLength = asset.getPhysicalLength();
    	
    	_srcImpact = srcImpact;
    	// Runs last, so the asset is handed an alias whose fields are already set.
    	_aliasAsset.setAlias(this);
    }
    
    /**
     * return the AliasImpactAsset for this Alias.
     */
    public AliasImpactAsset getAsset()
    {
    	return _aliasAsset;
    }
    
     
    /**
     * return DataType code for underlying impact asset for this Alias
     */
    public String getDataTypeCode() throws ImpactAnalysisException
    {
    	return _aliasAsset.getDataTypeCode();
    }
    
    public int getImpactedLength()
    {
    	return _impactedLength;
    }
    
    public int getImpactedOffset()
    {
    	return _impactedOffset;
    }
    
    public int getPhysicalLength()
    {
    	return _physicalLength;
    }
    
    public int getPhysicalOffset()
    {
    	return _physicalOffset;
    }
    
    public int getMemberId()
    {
    	return _memberId;
    }
    
    public Impact getSourceImpact()
    {
    	return _srcImpact;
    }
    
   
  	public boolean checkedToCUBoundary()
	{
  		return _checkedToCUBoundary;
	}
  	
	boolean hasChanged()
	{
		return _changed;
	}
  	
	boolean suppressTracing()
	{
		return _suppressTracing;
	}
	
	void setImpactedLength(int length)
    {
		_impactedLength = length;
    }
    
    void setImpactedOffset(int offset)
    {
		_impactedOffset = offset;
    }
    
    
    public void setPhysicalLength(int length)
    {
    	_physicalLength = length;
    }
    
    public void setPhysicalOffset(int offset)
    {
    	_physicalOffset = offset;
    }
    
    public void setMemberId(int id)
    {
    	_memberId = id;
    }

	public void changed(boolean changed)
	{
		_changed = changed;
	}
    
    public void checkedToCUBoundary(boolean checked)
	{
  		_checkedToCUBoundary = checked;
	}
    
    public void suppressTracing(boolean suppress)
	{
		_suppressTracing = suppress;
	}
    	
  // private functions
	private boolean loggingOn()
	{
		// Reads the flag from the context project on every call and does not cache it, so a change
		// to the project's logging takes effect at once.
		return getAsset().getContextProject().loggingOn();
	}
	
	private void log(String message)
	{
		getAsset().getContextProject().getAnalysis().log(message);
	}
    
    
   /**
    * get Alias Impact Assets related to specified offset and length.
    * @param impactOffset
    * @param impactLength
    * @throws ImpactAnalysisException
    * @throws DataObjectException
    */
    public Map getRelatedAliasAssets(int impactOffset, int impactLength)
      		throws ImpactAnalysisException, DataObjectException
    {
    	// Pure delegation; the offset and length passed in are not tied to this alias's own
    	// impacted range.
    	return _aliasAsset.getRelatedAliasAssets(impactOffset, impactLength);
    }
    
   /**
    * Returns an array of impacts related to this impact alias and the usage of another alias asset.
    * This is a template implementation which dispatches on the asset type.
    * @param relatedSrcImpact
    * @param usageAsset
    * @param statementDO
    * @param impactType
    * @throws DataObjectException
    * @throws ImpactAnalysisException
    */
    public Impact[] getUsageRelatedAliasImpacts(Impact relatedSrcImpact, AliasImpactAsset usageAsset,
    		  						 StatementDO statementDO, ImpactType impactType)
		    throws DataObjectException, ImpactAnalysisException
    {
    	// Each cast makes Java pick the matching private overload by static type. The test order
    	// matters only if an asset matches more than one of the three classes.
    	if (usageAsset instanceof DataElementIA)
    	{
    		DataElementIA usageDEA = (DataElementIA) usageAsset;
    		return getUsageRelatedAliasImpacts(relatedSrcImpact, usageDEA, statementDO, impactType);
    	}
    	else if (usageAsset instanceof SqlColumnRefIA)
        {
    		SqlColumnRefIA usageSqlCol = (SqlColumnRefIA) usageAsset;
   		    return getUsageRelatedAliasImpacts(relatedSrcImpact, usageSqlCol, statementDO, impactType);
        }
    	else if (usageAsset instanceof LiteralIA)
        {
    		LiteralIA usageLiteral = (LiteralIA) usageAsset;
   		    return getUsageRelatedAliasImpacts(relatedSrcImpact, usageLiteral, statementDO, impactType);
        }
    	else
        {
        	// Any other asset type yields an empty array, never null, so callers can iterate the
        	// result without a null check.
        	if (loggingOn())
        		log(" getUsageRelatedAliasImpacts not implemented for " + usageAsset);
       		return new Impact[0];
        }
    	
    }
    
    
    // alias asset is a DataElementIA
    private Impact[] getUsageRelatedAliasImpacts(Impact relatedSrcImpact, DataElementIA usageAsset,
    										 StatementDO statement, ImpactType impactType)
    				throws DataObjectException, ImpactAnalysisException
    {
    	// recordImpact appends to this list, so the returned array holds the statement impact, if
    	// any, ahead of the data-element impact.
    	List impacts = new LinkedList();
    	AliasImpactAsset thisAsset = getAsset();
    	
    	if (loggingOn())
    	{
    		log(" ImpactAlias.getUsageRelatedAliasImpacts for: " + this);
    		log("    usageAlias: " + usageAsset.getDataObject().getName() + " " + usageAsset);
    		log("    statement: " + statement);
    	}
    	
    	// Only these four type codes produce impacts. For any other usage type the method skips
    	// straight to the final log and returns an empty array.
    	if ( usageAsset.getDataTypeCode().equals("CHAR") ||
    		 usageAsset.getDataTypeCode().equals("GRP") ||
    		 usageAsset.getDataTypeCode().equals("NUMB") ||
    		 usageAsset.getDataTypeCode().equals("PTR") )
    	{
    		int startOfImpact = 0;
    		int physLength = 0;
    		int impactedLength = 0;
    		int usageRelatedDEAsOffsetEnd = 0;
    		boolean impactFits = true;
    		
    		
    		// When this alias sits on an SQL column reference, the whole used field counts as
    		// impacted and no fit test runs, so impactFits stays true.
    		if (thisAsset instanceof SqlColumnRefIA)
    		{
    			startOfImpact = usageAsset.getPhysicalOffset();
    			physLength = usageAsset.getPhysicalLength();
    			impactedLength = usageAsset.getPhysicalLength();
    		}
    		else
    		{
    			// Shifts the impacted area's distance from this alias's physical start onto the
    			// used field. Example: physical offset 10 and impacted offset 14 give a distance
    			// of 4; a used field at offset 100 gives startOfImpact 104.
    			startOfImpact = usageAsset.getPhysicalOffset() +
    					(this.getImpactedOffset() - this.getPhysicalOffset());
    			physLength = getPhysicalLength();
    			impactedLength = getImpactedLength();
        		// Last byte of the used field, inclusive. Example: offset 100 and length 8 give
        		// 107.
        		usageRelatedDEAsOffsetEnd =
        					(usageAsset.getPhysicalOffset() + usageAsset.getPhysicalLength() - 1);
        	
        		/* is this impact in the range of the data element? */
        		if ( impactType == ImpactType.REF_IMPACTED_CMPNT )
        		{
        			/* Ref impact always appear to be at the top level because we are
        			   moving the start position to correspond to the usage start position
        			*/
        		}
        		else if ( startOfImpact > usageRelatedDEAsOffsetEnd)
        		{
        			// The impacted area starts past the used field. Example: startOfImpact 104
        			// against a field at offset 100 of length 4, whose last byte is 103.
        			impactFits = false;
        			if (loggingOn())
        				log("   (no fit) startOfImpact>usageRelatedDEAsOffsetEnd: "
   							  + String.valueOf(startOfImpact)
   							  + ">" + String.valueOf(usageRelatedDEAsOffsetEnd));
        		}
        		else if (startOfImpact == usageRelatedDEAsOffsetEnd)
        		{
        			/* If the start of impact is the usage end then the usage must be a single byte */
        			if (usageAsset.getPhysicalLength() != 1)
        			{
        				impactFits = false;
        				
        				if (loggingOn())
        					log("   (no fit) startOfImpact==usageRelatedDEAsOffsetEnd: "
        							  + String.valueOf(startOfImpact)
        							  + " and usageAsset.getPhysicalLength()="
        							  + String.valueOf(usageAsset.getPhysicalLength()));
        			}
        		}
        		else if (startOfImpact < usageRelatedDEAsOffsetEnd)
        		{
        			// When both sides are NUMB, the impact fits whatever their lengths; this
        			// branch only logs.
        			if (usageAsset.getDataTypeCode().equals("NUMB") &&
							getDataTypeCode().equals("NUMB"))
        			{
        				if (loggingOn() &&
							usageAsset.getDataTypeCode().equals("NUMB") &&
        					getDataTypeCode().equals("NUMB") )
        				{
        					log("   (NUM fit) startOfImpact<usageRelatedDEAsOffsetEnd: "
        							  + String.valueOf(startOfImpact) + "<"
        							  + String.valueOf(usageRelatedDEAsOffsetEnd)
        							  + " and usageAsset.dataTypeCd=this.dataTypeCd=NUMB"
        							  + " and usageAsset.getPhysicalLength()="
        							  + String.valueOf(usageAsset.getPhysicalLength())
        							  + " and this.getImpactedLength()="
        							  + String.valueOf(getImpactedLength()));
        				}
        				}
        			else if (impactType == ImpactType.MODIFIED_BY_DATA_ELEMENT &&
    						 getImpactedLength() > usageAsset.getPhysicalLength() )
        			{
        				// An impacted area longer than the used field fits when tracing forward
        				// and fails only when tracing backward.
        				if (relatedSrcImpact.tracingBackward())
        				{
                			impactFits = false;
        					if (loggingOn())
        						log("   (no fit) startOfImpact<usageRelatedDEAsOffsetEnd: "
        								  + String.valueOf(startOfImpact) + "<"
        								  + String.valueOf(usageRelatedDEAsOffsetEnd)
        								  + " and ImpactType.MODIFIED_BY_DATA_ELEMENT"
        								  + " and this.getImpactedLength()>usageAsset.getPhysicalLength() "
        								  + String.valueOf(getImpactedLength()) + ">"
        								  + String.valueOf(usageAsset.getPhysicalLength()));
        				}
        				else
        				{
        					if (loggingOn())
            					log("   (overlap forward fit) startOfImpact<usageRelatedDEAsOffsetEnd: "
            							  + String.valueOf(startOfImpact) + "<"
            							  + String.valueOf(usageRelatedDEAsOffsetEnd)
            							  + " and ImpactType.MODIFIED_BY_DATA_ELEMENT"
            							  + " and this.getImpactedLength()>usageAsset.getPhysicalLength() "
            							  + String.valueOf(getImpactedLength()) + ">"
            							  + String.valueOf(usageAsset.getPhysicalLength()));
        				}
        				}
        			else if (impactType == ImpactType.MODIFIES_DATA_ELEMENT  &&
    						 usageAsset.getPhysicalLength() > getImpactedLength())
        			{
        				// A used field longer than the impacted area fits only when the source
        				// impact traces backward or both ways.
        				if ( !(relatedSrcImpact.tracingBoth())  && !relatedSrcImpact.tracingBackward())
        				{
        					impactFits = false;
        					if (loggingOn())
            					log("   (no fit) startOfImpact<usageRelatedDEAsOffsetEnd: "
            							  + String.valueOf(startOfImpact) + "<"
            							  + String.valueOf(usageRelatedDEAsOffsetEnd)
            							  + " and ImpactType.MODIFIES_DATA_ELEMENT" +
        							    " and usageAsset.getPhysicalLength() > this.getImpactedLength() "
        									+ String.valueOf(usageAsset.getPhysicalLength())
        									+ ">" + String.valueOf(getImpactedLength()));
        				}
        				else
        				{
        					if (loggingOn())
        						log("   (overlap backward fit) startOfImpact<usageRelatedDEAsOffsetEnd: "
        								  + String.valueOf(startOfImpact) + "<"
        								  + String.valueOf(usageRelatedDEAsOffsetEnd)
        								  + " and ImpactType.MODIFIES_DATA_ELEMENT" +
        								    " and usageAsset.getPhysicalLength() > this.getImpactedLength() "
        									+ String.valueOf(usageAsset.getPhysicalLength())
        									+ ">" + String.valueOf(getImpactedLength()));
        				}
        				
        			}

        		}	/* end of (startOfImpact < usageRelatedDEAsOffsetEnd) */
        	} 	/* end of else */	
    		
    		
    		
    		if (impactFits)
    		{
    			if (loggingOn())
    				log("   fits or overlays at iOffset/iLength ="
    						  + String.valueOf(startOfImpact) + "/" + String.valueOf(impactedLength));
        		/* generate a statement-level impact if requested */
    			if (thisAsset.getContextProject().getAnalysis().recordStmtImpacts())
    			{
					if (loggingOn())
						log(" statement where data element is used...");
    				ImpactAsset stmtIA = thisAsset.getContextProject().getSpecifiedImpactAsset(statement);

    				Impact.ImpactInfo impactInfo = new Impact.ImpactInfo(stmtIA, relatedSrcImpact,
    						ImpactType.REF_IMPACTED_CMPNT, relatedSrcImpact.isDirectImpact());
    				impactInfo.setAssetMemberId(statement.getFileId());
    				
    				stmtIA.recordImpact(impactInfo, impacts);
    			} /* end of if recordStmtImpacts */
    			
    			/*  Generate the impact on the data element */
        		
        		boolean usageModifiedByRel = false;
        		boolean usageModifiesRel = false;
        		ImpactType usageImpactType = impactType;

        		// MODIFIES and MODIFIED_BY pass through unchanged and set their flags.
        		// REF_IMPACTED_CMPNT in the listed arithmetic statements becomes
        		// USED_IN_CALCULATION. Every other case, including REF_IMPACTED_CMPNT in other
        		// statements, becomes USED_IN_COMPARISON.
        		if (usageImpactType.equals(ImpactType.MODIFIES_DATA_ELEMENT))
        			usageModifiesRel = true;
        		else
        			if (usageImpactType.equals(ImpactType.MODIFIED_BY_DATA_ELEMENT))
        				usageModifiedByRel = true;
        			/* references in these statement types count as use in a calculation */
        			else if ( (usageImpactType.equals(ImpactType.REF_IMPACTED_CMPNT)) &&
        					( statement.getStmtTypeId() == StatementDO.STMT_TYPE_COBOL_ADD ||
        					  statement.getStmtTypeId() == StatementDO.STMT_TYPE_COBOL_ADD_CORR ||
        					  statement.getStmtTypeId() == StatementDO.STMT_TYPE_COBOL_COMPUTE ||
        					  statement.getStmtTypeId() == StatementDO.STMT_TYPE_COBOL_DIVIDE ||
        					  statement.getStmtTypeId() == StatementDO.STMT_TYPE_COBOL_MULTIPLY ||
        					  statement.getStmtTypeId() == StatementDO.STMT_TYPE_COBOL_SUBTRACT ||
        					  statement.getStmtTypeId() == StatementDO.STMT_TYPE_COBOL_SUBTRACT_CORR ) )
        				usageImpactType = ImpactType.DATA_ELEMENT_USED_IN_CALCULATION;
        			else
        				usageImpactType = ImpactType.DATA_ELEMENT_USED_IN_COMPARISON;


        		// tempLength is the impacted length on the used field, chosen by comparing this
        		// alias's physical length with the used field's length and then by direction and
        		// data types. Equal lengths keep the impacted length as it is.
        		int tempLength = 0;
        		
        		if (physLength == usageAsset.getPhysicalLength())
        		{
        			tempLength = impactedLength;
        		}
        		else if (physLength < usageAsset.getPhysicalLength())
        		{
        			// This alias is shorter than the used field. Example: physical length 4,
        			// impacted length 4, a used field of 8 and CHAR types take the last branch,
        			// giving 4.
        			if (usageModifiesRel)
        			{
            			if ( (getDataTypeCode().equals("NUMB")) &&
            				 (usageAsset.getDataTypeCode().equals("NUMB")) )
            			{
            				tempLength = usageAsset.getPhysicalLength();
            			}
            			else if (physLength < impactedLength)
            			{
            				tempLength = physLength;
            			}
            			else if (usageAsset.getPhysicalLength() < impactedLength)
            			{
            				tempLength = usageAsset.getPhysicalLength() -
            					(startOfImpact - usageAsset.getPhysicalOffset());
            			}
            			else
            			{
            				tempLength = impactedLength;
            			}
        			}
            		else if (usageModifiedByRel)
        			{
        				// When the used field is NUMB and this side is NUMB or CHAR, the whole
        				// used field is impacted.
        				if (usageAsset.getDataTypeCode().equals("NUMB"))
        				{
        					if ( getDataTypeCode().equals("NUMB") )
                			{
        						tempLength = usageAsset.getPhysicalLength();
                			}
                			else if (getDataTypeCode().equals("CHAR"))
                			{
                				tempLength = usageAsset.getPhysicalLength();
                			}
                			else if (	getPhysicalLength() < impactedLength)
                			{
                				tempLength = usageAsset.getPhysicalLength();
                			}
                			else
                			{
                				tempLength = impactedLength;
                			}
        				}
        				else if (usageAsset.getPhysicalLength() < impactedLength)
        				{
        					tempLength = usageAsset.getPhysicalLength();
        				}
        				else
        				{
        					tempLength = impactedLength;
        				}
        			}
            		else if (physLength < impactedLength)
            		{
            			tempLength = physLength;
            		}
            		else
            			tempLength = impactedLength;

        		}
        		else if (usageModifiesRel)
        		{
        			if (getDataTypeCode().equals("NUMB") &&
        				usageAsset.getDataTypeCode().equals("NUMB"))
        			{
        				tempLength = usageAsset.getPhysicalLength();
        			}
        			else if (impactedLength > usageAsset.getPhysicalLength())
        			{
        				tempLength = usageAsset.getPhysicalLength();
        			}
        			else
        			{
        				tempLength = impactedLength;
        			}
        		}
        		else if (usageModifiedByRel)
        		{
        			if (physLength < impactedLength)
        			{
        				tempLength = physLength;
        			}
        			else if (usageAsset.getPhysicalLength() < impactedLength)
        			{
        				if ( (getDataTypeCode().equals("NUMB")) &&
    			             (usageAsset.getDataTypeCode().equals("NUMB")) )
        				{
        					tempLength = usageAsset.getPhysicalLength();
        				}
        				else
        				{
        					// Counts only the bytes left in the used field after startOfImpact.
        					// Example: a field at offset 100 of length 4 with startOfImpact 102
        					// gives 4 - 2 = 2.
        					tempLength = usageAsset.getPhysicalLength() -
        						(startOfImpact - usageAsset.getPhysicalOffset());
        				}
        			}
        			else
        			{
        				tempLength = impactedLength;
        			}
        		}
        		else if (usageAsset.getPhysicalLength() < impactedLength)
        		{
        			tempLength = usageAsset.getPhysicalLength();
        		}
        		else
        			tempLength = impactedLength;
        		
        		// Clips the end so the range stays inside the used field; the start is not
        		// clipped. Example: start 104 and length 6 end at 109 in a field spanning
        		// 100..107, so tempLength becomes 100 + 8 - 104 = 4.
        		int impactedOffsetEnd = startOfImpact + tempLength - 1;
        		if (impactedOffsetEnd > usageAsset.getPhysicalOffset() + usageAsset.getPhysicalLength() - 1)
        			tempLength = usageAsset.getPhysicalOffset() + usageAsset.getPhysicalLength() - startOfImpact;
        				
        		/* self test one */
        		if (loggingOn() && (startOfImpact < usageAsset.getPhysicalOffset()) )
        		{
        			log("self test failed - impact begins before field starts for asset "
        					  + usageAsset.toString() + "; startOfImpact=" + String.valueOf(startOfImpact)
        					  + " but usage related asset has Physical Offset="
        					  + String.valueOf(usageAsset.getPhysicalOffset()));
        				log("   relatedAlias:" + this + "; usageAlias:" + usageAsset.getDataObject().getName());
        		}
        		
        		// When a matching alias comes back, nothing more is recorded for the data element,
        		// so the result may hold only the statement impact.
        		ImpactAlias matchingUsageAlias = thisAsset.getContextProject().getMatchingAliasUpdated(usageAsset, startOfImpact, tempLength );

        		if ( matchingUsageAlias == null)
        		{
        			if (loggingOn())
        				log(" related usage asset " + usageAsset.toString() + " used by data element "
        						  + "(iOffset=" + String.valueOf(startOfImpact)
        						  + " iLength=" + String.valueOf(tempLength) + ")");
        			DataElementDO usageAssetDO = (DataElementDO)usageAsset.getDataObject();
        			
        			// The impact carries the used field's full physical range plus the impacted
        			// subrange, and takes its member id from the element's file id.
        			Impact.ImpactInfo impactInfo = new Impact.ImpactInfo(usageAsset, relatedSrcImpact, usageImpactType,
        					relatedSrcImpact.isDirectImpact());
        			impactInfo.setOffset(usageAsset.getPhysicalOffset());
        			impactInfo.setLength(usageAsset.getPhysicalLength());
        			impactInfo.setImpactedOffset(startOfImpact);
        			impactInfo.setImpactedLength(tempLength);
        			impactInfo.setAssetMemberId(usageAssetDO.getFileId());
        			
    				// Trace direction is 3 with suppression when the use neither modifies nor is
    				// modified, 1 for modified-by, and 2 for modifies.
    				boolean suppressTracing = false;
        			int nextTraceDirection = 0;
        			
        			/*  suppress tracing for a usage alias 
        			 * that is not being modified 
        			 */
        			if ( !usageModifiesRel )
        			{
        				if (!usageModifiedByRel)
            			{
        					suppressTracing = true;
        					nextTraceDirection = 3;
        					if (loggingOn())
            					log(" suppressTracing - related alias not modified by usage of: "
            							  + usageAsset.getDataObject().getName() + ": " + usageAsset);
        				}
            			else
            			{
            				nextTraceDirection = 1;
            			}
        				
        			}
        			else
        			{
    					nextTraceDirection = 2;

        	    		/*  suppress tracing of assets initialized like a literal */
        	    		if ( (relatedSrcImpact.tracingBoth() || relatedSrcImpact.tracingBackward()) 
								  && usageAssetDO.getInitialLiteralId() > 0
								  && usageAsset.likeALiteral() )
						{
							suppressTracing = true;
							if (loggingOn())
								log(" suppressTracing - alias likeALiteral: "
								  + usageAsset.getDataObject().getName() + ": " + usageAsset);
						}
        			}
        		
        			
        			impactInfo.setTraceDirection(nextTraceDirection);
        			// The impact returned here becomes the source impact of the alias added next.
        			Impact usageDEAImpact = usageAsset.recordImpact( impactInfo, impacts);
        			
        			if (loggingOn())
        				log("  usageDEAImpact: " + usageDEAImpact);

        			// The suppression flag, physical range and member id are set from the used
        			// field right after the alias is added, whatever addAlias set.
        			ImpactAlias newUsageAlias = thisAsset.getContextProject().addAlias(usageAsset, startOfImpact, tempLength, usageDEAImpact);
        			newUsageAlias.suppressTracing(suppressTracing);
            		newUsageAlias.setPhysicalOffset(usageAsset.getPhysicalOffset());
            		newUsageAlias.setPhysicalLength(usageAsset.getPhysicalLength());
            		newUsageAlias.setMemberId(usageAssetDO.getFileId());

        			if (loggingOn())
        				log("  usageAlias: " + newUsageAlias);
        		}
    		}

    	}
        
    	if (loggingOn())
    		log(" ImpactAlias.getUsageRelatedAliasImpacts returning " + String.valueOf(impacts.size()) + " impacts.");
    		
    	// An empty list gives an empty array, never null.
    	return (Impact[])impacts.toArray(new Impact[0]);
    }

    
    // the usageAsset is a SqlColumnRefIA
    private Impact[] getUsageRelatedAliasImpacts(Impact relatedSrcImpact, SqlColumnRefIA usageAsset,
    		                                 StatementDO statement, ImpactType impactType)
    	    throws DataObjectException, ImpactAnalysisException
    {
    	// No fit or range logic here. The column reference is always recorded with the incoming
    	// impact type, after the statement impact when that is enabled.
    	List impacts = new LinkedList();
    	AliasImpactAsset thisAsset = getAsset();
    	
    	if (loggingOn())
    	{
    		log(" ImpactAlias.getUsageRelatedAliasImpacts for: " + this);
    		log("    usageAlias: " + usageAsset.getDataObject().getName() + " " + usageAsset);
    		log("    statement: " + statement);
    	}
        
    	/* generate a statement-level impact if requested */
		if (thisAsset.getContextProject().getAnalysis().recordStmtImpacts())
		{
			ImpactAsset stmtIA = thisAsset.getContextProject().getSpecifiedImpactAsset(statement);

			Impact.ImpactInfo impactInfo = new Impact.ImpactInfo(stmtIA, relatedSrcImpact,
					ImpactType.REF_IMPACTED_CMPNT, relatedSrcImpact.isDirectImpact());
			impactInfo.setAssetMemberId(statement.getFileId());
			
			stmtIA.recordImpact(impactInfo, impacts);
			if (loggingOn())
				log(" statement where sqlColRef is used..." + stmtIA);


		} /* end of if recordStmtImpacts */
   
		if (loggingOn())
			log(" sqlColumnRef for related alias..." + usageAsset);
    	
		// This recordImpact form takes the source impact and type directly instead of an
		// ImpactInfo.
		Impact usageSqlColumnRefImpact = usageAsset.recordImpact(relatedSrcImpact, impactType,
				relatedSrcImpact.isDirectImpact(), impacts);

    	if (loggingOn())
    		log("  usageSqlColumnRefImpact: " + usageSqlColumnRefImpact);
    	
    	
    	return (Impact[])impacts.toArray(new Impact[0]);
    }

    
 //  the usageAsset is a LiteralIA
    private Impact[] getUsageRelatedAliasImpacts(Impact relatedSrcImpact, LiteralIA usageAsset,
    		                                 StatementDO statement, ImpactType impactType)
    	    throws DataObjectException, ImpactAnalysisException
    {
    	// Records impacts only when this alias's asset is a DataElementIA; for any other asset
    	// type it returns an empty array.
    	List impacts = new LinkedList();
    	AliasImpactAsset thisAsset = getAsset();
    	
    	if (loggingOn())
    	{
    		log(" ImpactAlias.getUsageRelatedAliasImpacts for: " + this);
    		log("    usageAlias: " + usageAsset.getDataObject().getName() + " " + usageAsset);
    		log("    statement: " + statement);
    	}
        
    	boolean literalReachesImpactedArea = true;
    	
 //   	test that the literal reaches the impacted area
    	if (thisAsset instanceof DataElementIA)
    	{
    		String symbolText = usageAsset.getDataObject().getName();
    		// For a quoted literal, the name length minus the two quote characters gives the
    		// literal's length. Example: 'ABC' has length 3, so an impacted area 3 or more bytes
    		// into this alias's physical storage is not reached and nothing is recorded. Names
    		// without a leading quote keep the default of reaching.
    		if ( symbolText.startsWith("'") || symbolText.startsWith("\""))
    		{
    			int tempLitLength =  symbolText.length() - 2;
    			int tempOffsetDiff = this.getImpactedOffset() - this.getPhysicalOffset();
    			if (tempLitLength <= tempOffsetDiff)
    				literalReachesImpactedArea = false;
    		}
    		
            /* generate a statement-level impact if requested */
    		if (	(literalReachesImpactedArea) &&   
    				(thisAsset.getContextProject().getAnalysis().recordStmtImpacts()))
    		{
    			ImpactAsset stmtIA = thisAsset.getContextProject().getSpecifiedImpactAsset(statement);

    			if (loggingOn())
    				log(" statement where literal is used..." + stmtIA);

    			Impact.ImpactInfo impactInfo = new Impact.ImpactInfo(stmtIA, relatedSrcImpact,
						ImpactType.REF_IMPACTED_CMPNT, relatedSrcImpact.isDirectImpact());
				impactInfo.setAssetMemberId(statement.getFileId());
				
    			stmtIA.recordImpact( impactInfo, impacts);
    		} /* end of if recordStmtImpacts */
    		
    		 if (literalReachesImpactedArea)
			 {
    			if (loggingOn())
					log(" literal for related alias..." + usageAsset);


    			// The literal impact keeps the incoming impact type and takes its member id from
    			// the statement's file id, not from the literal.
    			Impact.ImpactInfo impactInfo = new Impact.ImpactInfo(usageAsset, relatedSrcImpact,
						impactType, relatedSrcImpact.isDirectImpact());
				impactInfo.setAssetMemberId(statement.getFileId());
				
    			usageAsset.recordImpact( impactInfo, impacts );
			 }
    	
    	}  /*  end of if (thisAsset instanceof DataElementIA) */
    	
    	return (Impact[])impacts.toArray(new Impact[0]);
    }

    
   /**
    * Used in the log messages. If getName throws, only the exception message is appended; the
    * asset text and the offsets are skipped, and toString itself does not throw.
    */
   public String toString()
   {
	   StringBuffer s = new StringBuffer();
	   
	   try
	   {
		   s.append(_aliasAsset.getDataObject().getName()).append(" ");
		   s.append(_aliasAsset.toString()).append(" at iOffset/iLength: ")
		      .append(String.valueOf(_impactedOffset)).append("/")
		      .append(String.valueOf(_impactedLength));
	   }
	   catch ( DataObjectException e)
	   {
		   s.append(e.getMessage());
	   }
	   return s.toString();
   }

}
