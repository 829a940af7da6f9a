package com.ibm.dmh.ia;

import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.util.DmhException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *  Analysis data returned information about an impacted related component,
 *  that is affected by a changed component targeted by an impact analysis.
 *
 */

public class Impact {

	static final String copyright =
		"Licensed Material - Property of Acme Software Ltd\n"
			+ "5655-D92\n"
			+ "(C) Copyright Acme Software Ltd 2004\n"
			+ "The source code for this program is not published or otherwise\n"
			+ "divested of its trade secrets, irrespective of what has been\n"
			+ "deposited with the U.S. Copyright Office.";

	/**
	 *  TRUE identifies a direct impact.
	 */
	public final static boolean DIRECT_IMPACT = true;
	/**
	 *  FALSE identifies an indirect impact, through
	 *  an intermediate component.
	 */
	public final static boolean INDIRECT_IMPACT = false;

	/**
	 *  Trace direction: forward only
	 */
	public final static int TRACE_FORWARD = 1;
	/**
	 *  Trace direction: backward only
	 */
	public final static int TRACE_BACKWARD = 2;
	/**
	 *  Trace direction: both forward and backward
	 */
	public final static int TRACE_BOTH = 0;
	/**
	 *  Trace direction: neither forward nor backward
	 */
	public final static int TRACE_NEITHER = 3;

	ImpactProject _project = null;
	private ImpactAsset _targetAsset = null;
	private boolean _directImpact = DIRECT_IMPACT;
	private int _impactId = 0;
	private ImpactType _impactType = null;
	Impact _parentImpact = null;
	private boolean _inScope = true;
	private int _offset = 0;
	private int _length = 0;
	private int _impactedOffset = 0;
	private int _impactedLength = 0;
	private int _sequence = 0;
	private String _dataTypeCd = null;
	private int _assetMemberId = 0;
	private boolean _analyzed = false;
	private boolean _saved = false;

	int _traceDirection = TRACE_BOTH;

	/**
	 * constructor
	 * @param target
	 * @param impactType
	 * @param directIndirect
	 * @param parentImpact
	 */
	public Impact(
		ImpactAsset target,
		ImpactType impactType,
		boolean directIndirect,
		Impact parentImpact) {

		// target must not be null. The log below calls toString, so impactType must not be null
		// while logging is on. Offsets and trace direction are set after construction, so this log
		// entry shows their defaults.
		_project = target.getContextProject(); // always set project context
		_targetAsset = target;
		_impactType = impactType;
		_directImpact = directIndirect;
		_parentImpact = parentImpact;

		if (getProject().loggingOn())
			getProject().getAnalysis().log("  " + "Impact.construct: " + this.toString());
	}

	/**
	 * @return the identifying information for the impacted asset
	 */
	public ImpactAsset getAsset() {
		return _targetAsset;
	}

	/**
	 * @return true if this impact was directly impacted, rather than indirectly
	 */
	public boolean isDirectImpact() {
		return _directImpact;
	}
	/**
	 * For persistence:
	 * @return the impact identifier written when this impact row is persisted.
	 */
	protected int getImpactId() {
		return _impactId;
	}

	/**
	 * @return the impact type that describes the co-relationship between the
	 * changed component impacting this impacted component
	 */
	public ImpactType getImpactType() {
		return _impactType;
	}

	/**
	 * @return the immediate causative impact
	 */
	public Impact getParentImpact() {
		return _parentImpact;
	}

	/**
	 * @return true if this impact is within the analysis scope
	 */
	public boolean inScope() {
		return _inScope;
	}

	ImpactProject getProject() {
		return _project;
	}

	String getDataTypeCd() {
		return _dataTypeCd;
	}

	public int getAssetMemberId() {
		return _assetMemberId;
	}

	public int getImpactedLength() {
		return _impactedLength;
	}

	public int getImpactedOffset() {
		return _impactedOffset;
	}

	public int getLength() {
		return _length;
	}

	public int getOffset() {
		return _offset;
	}

	public int getSequence() {
		return _sequence;
	}

	/**
	 * Set to true once the impacts caused by this impact have been
	 * analyzed, so it is analyzed only once.
	 * @param b
	 */
	protected void setAnalyzed(boolean b) {
		_analyzed = b;
	}

	private void setSaved(boolean b) {
		_saved = b;
	}

	/**
	 * Sets the identifier used when this impact is persisted.
	 * @param newId
	 */
	protected void setImpactId(int newId) {
		_impactId = newId;
	}

	/**
	 * @param newType
	 */
	protected void setImpactType(ImpactType newType) {
		_impactType = newType;
	}

	/** Sets whether this impact is within the analysis scope.
	 * @param inScope
	 */
	void setInScope(boolean inScope) {
		_inScope = inScope;
	}

	/** Define the byte length of a factor in the platform component
	 * that is impacted. */
	public void setLength(int length) {
		_length = length;
	}

	/**Define the byte offset of a factor in the platform component
	 * that is impacted. */
	public void setOffset(int offset) {
		_offset = offset;
	}

	/** Define the byte length of the impacted data.
	 */
	public void setImpactedLength(int length) {
		_impactedLength = length;
	}

	/** Define the byte offset of the impacted data.
	 */
	public void setImpactedOffset(int offset) {
		_impactedOffset = offset;
	}
	/**
	 * @param sequence
	 */
	public void setSequence(int sequence) {
		_sequence = sequence;
	}

	/**
	 * @param assetMemberId
	 */
	public void setAssetMemberId(int assetMemberId) {
		_assetMemberId = assetMemberId;
	}

	/**
	 * @param dataTypeCd
	 */
	public void setDataTypeCd(String dataTypeCd) {
		_dataTypeCd = dataTypeCd;
	}

	/**
	 * @return true if this is the first, root level impact for an impact
	 * analysis.
	 */
	public boolean isRoot() {
		return (getParentImpact() == null);
	}

	/** Returns true if this impact has already been analyzed to reveal impacts
	 * to other components.
	 * @return
	 */
	public boolean alreadyAnalyzed() {
		return _analyzed;
	}

	/** Returns true if this impact has already been saved to the DMH impact table.
	 * @return
	 */
	protected boolean alreadySaved() {
		return _saved;
	}

	/**Recursively analyzes the assets impacted by this impact, up to the
	 *  requested level depth, unless it was already analyzed or a stop
	 *  was requested.
	 *  @return the analysis level depth reached
	 */
	public final int analyzeAsset(int analysisLevel) throws ImpactAnalysisException {
		// When this impact is skipped (already analyzed, stop requested, or analysisLevel past the
		// requested levels), the given level is returned unchanged. So with 3 levels requested,
		// children at level 4 are not analyzed but still report 4, and the returned depth can be
		// one above the request.
		int levelDepth = analysisLevel;

		// The analyzed flag, set before recursing, is what ends cycles: an impact reached again
		// through a loop in the relationships returns at once.
		if (!this.alreadyAnalyzed()
			&& !getProject().getAnalysis().stopRequested()
			&& analysisLevel <= getProject().getAnalysis().levelsRequested()
			) {
			if (getProject().loggingOn())
				getProject().getAnalysis().log(
					"AnalyzeAsset: lvl=" + String.valueOf(analysisLevel) + " "
						+ this.toString());

			int nextLevel = analysisLevel + 1;

			try {
				//Build a list of impacted assets from this asset

				List assetsImpactsList = new ArrayList(Arrays.asList(this.getAsset().getImpacts(this)));
				Impact thisAssetsCompAppImpacts[] = this.getAsset().getCompositeAppImpacts(this);
				for (int i = 0; i < thisAssetsCompAppImpacts.length; i++) {
					if (!assetsImpactsList.contains(thisAssetsCompAppImpacts[i]))
						assetsImpactsList.add(thisAssetsCompAppImpacts[i]);
				}
				// If either lookup above throws, the analyzed flag below is never set and this
				// impact can be analyzed again.
				Impact thisAssetsImpacts[] = (Impact[]) assetsImpactsList.toArray(new Impact[0]);

				//Update this Impact's alreadyAnalyzed flag, to prevent
				//redundant analysis through identical impacts
				this.setAnalyzed(true);

				//Recursively analyze each related asset impacted by this impact:
				for (int i = 0;
					i < thisAssetsImpacts.length
						&& !getProject().getAnalysis().stopRequested();
					i++) {
					// Analyze related assets impacted by this impact:
					Impact anAssetsImpact = thisAssetsImpacts[i];
					// The depth returned is the deepest level reported by any child. The loop also
					// ends early once a stop is requested.
					int thisDepth = anAssetsImpact.analyzeAsset(nextLevel);
					if (thisDepth > levelDepth)
						levelDepth = thisDepth;
				}

			} catch (DataObjectException e) {
				Logger l = LoggerMgr.getLogger("ImpactAnalysis");
				WsaaMessage msg =
					MsgMgr.dmh5308e(
						String.valueOf(analysisLevel),
						this.getAsset().toString(),
						this.getAsset().getType().name);
				l.log(1, msg);
				//transform to typed exception, with explicit level and asset:
				throw new ImpactAnalysisException(msg, e);

			} catch (ImpactAnalysisException e) {
				// Log only when the failure was not caused by a stop request
				if (!getProject().getAnalysis().stopRequested()) {
					Logger l = LoggerMgr.getLogger("ImpactAnalysis");
					WsaaMessage msg =
						MsgMgr.dmh5308e(
							String.valueOf(analysisLevel),
							this.getAsset().toString(),
							this.getAsset().getType().name);
					l.log(1, msg);
				}
				// Rethrown unchanged, so a failure deep in the tree is logged again by every
				// enclosing level on its way up.
				throw e;

			} catch (Throwable e) {
				// Any other failure, including runtime errors, is printed and wrapped, so callers
				// only see ImpactAnalysisException.
				e.printStackTrace();
				System.err.println(e);

				Logger l = LoggerMgr.getLogger("ImpactAnalysis");
				WsaaMessage msg =
					MsgMgr.dmh5308e(
						String.valueOf(analysisLevel),
						this.getAsset().toString(),
						this.getAsset().getType().name);
				l.log(1, msg);
				//transform to typed exception, with explicit level and asset:
				throw new ImpactAnalysisException(msg, e);
			}
		}

		return levelDepth;
	}

	/**
	 * persists this impact in the DMH change impact table
	 * @throws ImpactAnalysisException
	 */
	protected void save() throws ImpactAnalysisException {

		//Save the impact analysis data:

		int toolId = ImpactMngr.IA_TOOL_ID; // create_tool_id recorded with the row

		// Repeated calls after a successful save write nothing.
		if (!alreadySaved()) {
			if (getProject().loggingOn())
				getProject().getAnalysis().log(" Insert DMH_CHANGE_IMPACT row: " + this.toString());

			int id1 = getAsset().getKey().getIntId(1, 0);
			int id2 = getAsset().getKey().getIntId(2, 0);
			int id3 = getAsset().getKey().getIntId(3, 0);
			// Negative key ids are stored as 0.
			if (id1 < 0)
				id1 = 0;
			if (id2 < 0)
				id2 = 0;
			if (id3 < 0)
				id3 = 0;

			int intDirectImpact = 0;
			if (isDirectImpact()) {
				intDirectImpact = 1;
			}
			// The parent's id is read as it stands, so the parent needs its id assigned before
			// this row is written, or 0 is stored.
			int parentImpactId = 0; // 0 when there is no parent impact
			if (getParentImpact() != null) { // this is not the initial impact in a set
				parentImpactId = getParentImpact().getImpactId();
			}
			String inScopeFlag = "T"; // default true
			if (!inScope()) { // inScope flag is false
				inScopeFlag = "F";
			}

			AssetType aType = getAsset().getType();
			int assetTypeId = 0;
			if (aType != null) {
				assetTypeId = aType.id;
			}

			// The order must follow the ten placeholders before CURRENT TIMESTAMP, then the one
			// for create_tool_id.
			Object[] parms = {
				new Integer(getImpactId()),
				new Integer(getProject().getId()),
				new Integer(getImpactType().getId()),
				new Integer(assetTypeId),
				new Integer(id1),
				new Integer(id2),
				new Integer(id3),
				new Integer(parentImpactId),
				new Integer(intDirectImpact),
				inScopeFlag,
				new Integer(toolId)};

			StringBuffer sql = new StringBuffer();

			// Compose the insert of the change impact row
			sql
				.append("INSERT INTO $(SCHEMA).dmh_change_impact")
				.append(" (impact_id, project_id, impact_type_id")
				.append(", cmpnt_type_id, related_id_1, related_id_2, related_id_3")
				.append(", origin_impact_id, direct_impact, in_scope_flag")
				.append(", create_timestamp, create_tool_id, create_user_id)")
				.append(" VALUES")
				.append(" ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?")
				.append(", CURRENT TIMESTAMP, ?, SUBSTR(USER, 1, 8) )");
				
			Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
			if(fl.isLogged(4)){
				fl.log(4, MsgMgr.dmh9999i(" Insert DMH_CHANGE_IMPACT row: " + this.toString()));
			}

			try {
				DmhDatabase.executeReusableUpdate(sql.toString(), parms);
				// The impact is marked saved only after the insert and commit succeed, so a failed
				// save leaves alreadySaved false.
				getProject().commitConditionally(true);
				setSaved(true);

			} catch (DmhException e) {
				Logger l = LoggerMgr.getLogger("ImpactAnalysis");

				WsaaMessage logMsg = MsgMgr.dmh5309e(sql.toString());
				l.log(1, logMsg);

				// The error path rolls back and then always throws, so analysis does not go on
				// past the first failed insert.
				DmhDatabase.rollback();

				WsaaMessage excMsg = null;
				// The SQL code and state are reported when the cause is an SQLException. Otherwise
				// the exception message is reported.
				if (e.getSourceException() instanceof SQLException) {
					SQLException sqlExc = (SQLException) e.getSourceException();
					int sqlCode = sqlExc.getErrorCode();
					String sqlState = sqlExc.getSQLState();
					excMsg = MsgMgr.dmh5264e(String.valueOf(sqlCode), sqlState);
					l.log(1, excMsg);
				} else {
					excMsg = MsgMgr.dmh5313e(e.getMessage());
					l.log(1, excMsg);

				}

				// don't continue after a DB error
				throw new ImpactAnalysisException(excMsg, e);
			}
		}
	}

	/**
	 * Sets the analysis tracing direction to forward.
	 */
	public void traceForward() {
		_traceDirection = TRACE_FORWARD;
	}

	/**
	 * Sets the analysis tracing direction to backward.
	 */
	public void traceBackward() {
		_traceDirection = TRACE_BACKWARD;
	}

	/**
	 * set trace direction in analysis
	 * @param dir
	 */
	public void setTraceDirection(int dir) {
		_traceDirection = dir;
	}

	/**
	 * @return true if tracing either forward or backward or both
	 */
	public boolean tracing() {
		// Only TRACE_NEITHER turns tracing off.
		boolean answer = true;
		if (_traceDirection == TRACE_NEITHER)
			answer = false;
		return answer;
	}

	/**
	 * @return true if tracing forward only
	 */
	public boolean tracingForward() {
		boolean answer = false;
		if (_traceDirection == TRACE_FORWARD)
			answer = true;
		return answer;
	}

	/**
	 * @return true if tracing backward only
	 */
	public boolean tracingBackward() {
		boolean answer = false;
		if (_traceDirection == TRACE_BACKWARD)
			answer = true;
		return answer;
	}

	/**
	 * @return true if tracing processing flow in both directions (default)
	 */
	public boolean tracingBoth() {
		// Any value other than forward, backward or neither counts as both, so an unknown
		// direction behaves like TRACE_BOTH.
		boolean answer = false;
		if (_traceDirection != TRACE_FORWARD
			&& _traceDirection != TRACE_BACKWARD
			&& _traceDirection != TRACE_NEITHER)
			answer = true;
		return answer;
	}

	/**
	 * @return String description containing significant impact attributes
	 */
	public String toString() {
		StringBuffer s = new StringBuffer();

		int parentImpactId = 0; // 0 when there is no parent impact
		if (getParentImpact() != null) { // this is not the initial impact in a set
			parentImpactId = getParentImpact().getImpactId();
		}

		s
			.append("<")
			.append(String.valueOf(getImpactId()))
			.append("><")
			.append(String.valueOf(parentImpactId))
			.append("> ")
			.append(getImpactType().getName())
			.append("(")
			.append(String.valueOf(getImpactType()))
			.append(")");
		if (isDirectImpact())
			s.append(" direct ");
		else
			s.append(" indrct ");
		AssetType assetType = null;
		try {
			// A failed type lookup is shown as UNKNOWN_TYPE, so describing an impact never throws.
			assetType = getAsset().getType();
		} catch (ImpactAnalysisException e) {
			assetType = AssetType.UNKNOWN_TYPE;
		}
		s.append(" target ").append(assetType).append(" <").append(getAsset()).append(
			">");
		// The position details are printed only when at least one of them is positive.
		if (getOffset() > 0
			|| getLength() > 0
			|| getImpactedOffset() > 0
			|| getImpactedLength() > 0
			|| getSequence() > 0) {
			s
				.append(", ")
				.append(String.valueOf(getOffset()))
				.append(", ")
				.append(String.valueOf(getLength()))
				.append(", ")
				.append(String.valueOf(getImpactedOffset()))
				.append(", ")
				.append(String.valueOf(getImpactedLength()))
				.append(", seq=")
				.append(String.valueOf(getSequence()))
				.append(", assetMember id=")
				.append(getAssetMemberId())
				.append(", dataTypeCd=")
				.append(getDataTypeCd());
		}
		s.append(" tracing direction:");
		if (tracingForward())
			s.append(" forward ");
		if (tracingBackward())
			s.append(" backward ");
		if (tracingBoth())
			s.append(" both ");
		if (!tracing())
			s.append(" neither ");
		if (inScope())
			s.append(" in scope ");
		else
			s.append(" outside scope ");
		return s.toString();
	}

	/**
	 * @return true if both are the same object or have the same positive
	 * impact id, or if they have equal target assets, direct/indirect
	 * status, parent impacts and projects.
	 */
	public boolean equals(Object obj) {
		boolean equal = false;
		if (obj instanceof Impact) {
			Impact impact = (Impact) obj;
			// Ids count only when both are positive, since 0 means no id has been assigned.
			// Otherwise equality compares target, direct status, project and parent, and the
			// parent's equals walks up the whole ancestor chain.
			if (this == impact
				|| (_impactId > 0 && impact._impactId > 0 && _impactId == impact._impactId)) {
				equal = true;
			} else if (
				_targetAsset.equals(impact._targetAsset)
					&& _directImpact == impact._directImpact
					&& ((_parentImpact == null && impact._parentImpact == null)
						|| (_parentImpact != null
							&& _parentImpact.equals(impact._parentImpact)))
					&& ((_project == null && impact._project == null)
						|| (_project != null && _project.equals(impact._project)))) {
				equal = true;
			}
		}
		return equal;
	}

	/**
	 * As per interface definition, uses only portion of
	 * identifying data that corresponds to equals().
	 */
	public int hashCode() {
		// Direct status and id are left out. The parent's hash recurses up the ancestor chain.
		return (_targetAsset.hashCode()
			+ (_project == null ? 0 : _project.hashCode())
			+ (_parentImpact == null ? 0 : _parentImpact.hashCode()));
	}

	/**
	 *
	 * Encapsulates identifying data attributes of an Impact object.
	 * Used to organize data prior to creating an Impact, to decide
	 * whether an equivalent, existing Impact can be used instead.
	 */
	public static class ImpactInfo {

		ImpactProject _project = null;
		ImpactAsset _targetAsset = null;
		private boolean _directImpact = DIRECT_IMPACT;
		private boolean _inScope = true;

		ImpactType _impactType = null;
		Impact _parentImpact = null;

		int _traceDirection = Impact.TRACE_BOTH;
		int _offset = 0;
		int _length = 0;
		int _impactedOffset = 0;
		int _impactedLength = 0;
		int _sequence = 0;
		String _dataTypeCd = null;
		int _assetMemberId = 0;

		/**
		 * Collects the attributes of an impact derived from another impact.
		 */
		public ImpactInfo(
			ImpactAsset target,
			Impact parentImpact,
			ImpactType impactType,
			boolean directIndirect) {

			_project = target.getContextProject(); // always set project context
			_targetAsset = target;

			_impactType = impactType;
			_directImpact = directIndirect;
			_parentImpact = parentImpact;
		}

		/**
		 * @return Impact object built from these attributes, and explicitly
		 * identified parent impact (i.e. preceding causative impact).
		 */
		Impact createImpact() {
			// The parent is passed explicitly and the impact id is not carried over. The other
			// attributes are copied after construction, so the constructor's log entry does not
			// show them.
			Impact newImpact =
				_targetAsset.createImpact(_parentImpact, _impactType, _directImpact);
			newImpact.setTraceDirection(_traceDirection);
			newImpact.setInScope(_inScope);
			newImpact.setLength(_length);
			newImpact.setOffset(_offset);
			newImpact.setImpactedLength(_impactedLength);
			newImpact.setImpactedOffset(_impactedOffset);
			newImpact.setAssetMemberId(_assetMemberId);
			newImpact.setSequence(_sequence);
			newImpact.setDataTypeCd(_dataTypeCd);

			return newImpact;
		}

		/**
		 * Used for logging in this class.
		 * @return text description including significant impact attributes
		 */
		private String asString() {
			StringBuffer s = new StringBuffer();

			int parentImpactId = 0;
			if (_parentImpact != null)
				parentImpactId = _parentImpact.getImpactId();

			// An ImpactInfo carries no impact id, so no number is printed in the first field.
			s
				.append("<")
				.append("tbd")
				.append("><")
				.append(String.valueOf(parentImpactId))
				.append("> ")
				.append(_impactType.getName())
				.append("(")
				.append(String.valueOf(_impactType))
				.append(")");
			if (isDirectImpact())
				s.append(" direct ");
			else
				s.append(" indrct ");
			AssetType assetType = null;
			try {
				assetType = _targetAsset.getType();
			} catch (ImpactAnalysisException e) {
				assetType = AssetType.UNKNOWN_TYPE;
			}
			s.append(" target ").append(assetType).append(" <").append(_targetAsset).append(
				">");
			if (_offset > 0
				|| _length > 0
				|| _impactedOffset > 0
				|| _impactedLength > 0
				|| _sequence > 0) {
				s
					.append(", ")
					.append(String.valueOf(_offset))
					.append(", ")
					.append(String.valueOf(_length))
					.append(", ")
					.append(String.valueOf(_impactedOffset))
					.append(", ")
					.append(String.valueOf(_impactedLength))
					.append(", seq=")
					.append(String.valueOf(_sequence));
			}
			s.append(" tracing direction:");
			if (_traceDirection == TRACE_FORWARD)
				s.append(" forward ");
			if (_traceDirection == TRACE_BACKWARD)
				s.append(" backward ");
			if (_traceDirection != TRACE_FORWARD
				&& _traceDirection != TRACE_BACKWARD
				&& _traceDirection != TRACE_NEITHER)
				s.append(" both ");
			if (_traceDirection == Impact.TRACE_NEITHER)
				s.append(" neither ");
			if (inScope())
				s.append(" in scope ");
			else
				s.append(" outside scope ");
			return s.toString();
		}

		/**
		 * Determines equivalence of the impact about to be created
		 * with an existing impact. Checks the parent impact too,
		 * unless multiple incoming impacts are disabled.
		 * @return true if this impact has identical assets, impact type,
		 * direct/indirect status, tracing direction, and project,
		 * with equivalent attributes of an AliasImpactAsset when applicable.
		 */
		boolean equivalentTo(Impact impact) {
			// Besides answering, a match copies the existing impact's direct status into this
			// instance, so a later createImpact or comparison uses it. An indirect request matches
			// an existing direct impact, but not the other way round.
			boolean equal = false;
			// With multiple incoming impacts disabled the parent is ignored, so one impact per
			// asset, type, direction and project is shared whatever path led to it.
			if (!IAConfiguration.multiIncomingImpacts()) {
				equal = equivalentToExceptParent(impact);
			} else if (
				_targetAsset.equals(impact.getAsset())
					&& _impactType.equals(impact.getImpactType())
					&& (isDirectImpact() == impact.isDirectImpact()
						|| impact.isDirectImpact())
					&& _traceDirection == impact._traceDirection
					&& ((_parentImpact == null && impact._parentImpact == null)
						|| (_parentImpact != null
							&& _parentImpact.equals(impact._parentImpact)))
					&& ((_project == null && impact._project == null)
						|| (_project != null && _project.equals(impact._project)))) {
				if (_targetAsset instanceof AliasImpactAsset) {
					if (impact.getLength() == _length
						&& impact.getOffset() == _offset
						&& impact.getImpactedLength() == _impactedLength
						&& impact.getImpactedOffset() == _impactedOffset
						&& impact.getSequence() == _sequence
						&& (impact.getDataTypeCd() == null
							? _dataTypeCd == null
							: impact.getDataTypeCd().equals(_dataTypeCd))) {
						// An asset member id of 0 or less counts as unset and matches any id. Only
						// two different positive ids prevent the match, and that case is only
						// logged.
						if (impact.getAssetMemberId() > 0
							&& _assetMemberId > 0
							&& impact.getAssetMemberId() != _assetMemberId) {
							Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
							if(fl.isLogged(4)){
								fl.log(4, MsgMgr.dmh9999i(
									"ImpactInfo.equivalent: found existing impacted AliasImpactAsset, with different Alias properties"));
								fl.log(4, MsgMgr.dmh9999i(
									"looking for this:       " + this.toString()));
								fl.log(
										4, MsgMgr.dmh9999i("           found: " 
										+ impact));
							}
						} else {
							equal = true;
						}
					}
				} else {
					equal = true;
				}
			}
			if (equal) {
				// take over the direct impact status of the existing impact
				_directImpact = impact.isDirectImpact();
			}
			return equal;
		}

		/**
		 * Same rules as equivalentTo without the parent comparison. It also copies the direct
		 * status on a match.
		 */
		private boolean equivalentToExceptParent(Impact impact) {
			boolean equal = false;
			if (_targetAsset.equals(impact.getAsset())
				&& _impactType.equals(impact.getImpactType())
				&& (isDirectImpact() == impact.isDirectImpact() || impact.isDirectImpact())
				&& _traceDirection == impact._traceDirection
				&& ((_project == null && impact._project == null)
					|| (_project != null && _project.equals(impact._project)))) {
				if (_targetAsset instanceof AliasImpactAsset) {
					if (impact.getLength() == _length
						&& impact.getOffset() == _offset
						&& impact.getImpactedLength() == _impactedLength
						&& impact.getImpactedOffset() == _impactedOffset
						&& impact.getSequence() == _sequence
						&& (impact.getDataTypeCd() == null
							? _dataTypeCd == null
							: impact.getDataTypeCd().equals(_dataTypeCd))) {
						if (impact.getAssetMemberId() > 0
							&& _assetMemberId > 0
							&& impact.getAssetMemberId() != _assetMemberId) {
							Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
							if(fl.isLogged(4)){
								fl.log(4, MsgMgr.dmh9999i(
									"ImpactInfo.equivalentXP: found existing impacted AliasImpactAsset, with different Alias properties"));
								fl.log(4, MsgMgr.dmh9999i(
									"looking for this:       " + this.toString()));
								fl.log(
										4, MsgMgr.dmh9999i("           found: " 
										+ impact));
							}
						} else {
							equal = true;
						}
					}
				} else {
					equal = true;
				}
			}
			if (equal) {
				// take over the direct impact status of the existing impact
				_directImpact = impact.isDirectImpact();
			}
			return equal;
		}

		/**
		 * Looks among the ancestors of the impact defined by this instance
		 * for an impact on the given asset that is equivalent except for its parent.
		 * @param impactAsset
		 * @return the nearest such ancestor impact, and null otherwise
		 */
		Impact findParentImpact(ImpactAsset impactAsset) {

			// The asset is compared first, so the fuller test, which can change this instance's
			// direct status, runs only on ancestors of the same asset. Without a parent the result
			// is null.
			Impact foundParentImpact = null;

			// Walk up from the immediate parent, so the nearest ancestor is found first
			if (_parentImpact != null) {
				Impact parentImpact = _parentImpact;
				while (parentImpact != null && foundParentImpact == null) {
					if (parentImpact.getAsset().equals(impactAsset)) {
						if (equivalentToExceptParent(parentImpact)) {
							foundParentImpact = parentImpact;
						}
					}
					parentImpact = parentImpact.getParentImpact();
				}
			}

			if ((foundParentImpact != null) && _project.loggingOn()) {
				_project.getAnalysis().log(" (ImpactInfo.findParentImpact for asset found equivalent impact: ");
				_project.getAnalysis().log("  parentImpact: " + foundParentImpact);
				_project.getAnalysis().log("  compared to:  " + asString() + ")");
			}

			return foundParentImpact;
		}

		/**
		 * @return true if the target asset of this instance is the asset
		 * of one of the ancestor impacts, and false otherwise
		 */
		public boolean hasTargetAssetInParentImpacts() {

			// Only the asset is compared, not type or direction, so any ancestor on the same asset
			// counts. The walk stops at the first hit or at the root impact.
			Impact foundParentImpact = null;
			boolean foundTargetAssetInParentImpact = false;

			// Walk up from the immediate parent, so the nearest ancestor is found first
			if (_parentImpact != null) {
				Impact parentImpact = _parentImpact;
				while (parentImpact != null
					&& !foundTargetAssetInParentImpact
					&& foundParentImpact == null) {
					if (parentImpact.getAsset().equals(_targetAsset)) {
						foundTargetAssetInParentImpact = true;
						foundParentImpact = parentImpact;
					}
					parentImpact = parentImpact.getParentImpact();
				}
			}

			if ((foundParentImpact != null) && _project.loggingOn()) {
				_project.getAnalysis().log(" (ImpactInfo.hasTargetAssetInParentImpacts: ");
				_project.getAnalysis().log("  parentImpact: " + foundParentImpact);
				_project.getAnalysis().log("  compared to:  " + asString() + ")");
			}

			return foundTargetAssetInParentImpact;
		}

		/**
		 * Determines, for traversal, whether an impact being
		 * assessed for creation can use an existing impact for the asset.
		 * It must match the identity attributes,
		 * except parent impact and a more inclusive direct/indirect status,
		 * and in the case of alias its impacted data must overlap or be adjacent.
		 * Impact types must match or both be input/output types.
		 */
		boolean canUseForTraversal(Impact impact) {
			// This is not a pure test. For an alias target a positive answer comes from
			// updateForReuse, which may widen the existing impact's impacted span, alias and type.
			// Offset, length and sequence must be equal, but the impacted span only needs to meet
			// or touch. Type codes 37, 38 and 2 are interchangeable here, and any other type must
			// match exactly.
			boolean canUse = false;
			if (_targetAsset.equals(impact.getAsset())
				&& _traceDirection == impact._traceDirection
				&& ((_project == null && impact._project == null)
					|| (_project != null && _project.equals(impact._project)))
				&& (impact.isDirectImpact() == isDirectImpact() ||
				// if one is direct, it has priority for use by the other
				impact.isDirectImpact())) {
				if (_targetAsset instanceof AliasImpactAsset) {
					// for alias asset, impact type and offset/length
					// have to support reuse, or be compatible Input/Output
					if (impact.getLength() == _length
						&& impact.getOffset() == _offset
						&& impact.getSequence() == _sequence
						&& (impact.getImpactType().equals(_impactType)
							|| ((_impactType.equals(ImpactType.IA_IO_RECORD_FOR_INPUT)
								|| _impactType.equals(ImpactType.IA_IO_RECORD_FOR_OUTPUT)
								|| _impactType.equals(ImpactType.IA_IO_RECORD_FOR_INPUT_AND_OUTPUT))
								&& (impact.getImpactType().equals(ImpactType.IA_IO_RECORD_FOR_INPUT)
									|| impact.getImpactType().equals(ImpactType.IA_IO_RECORD_FOR_OUTPUT)
									|| impact.getImpactType().equals(ImpactType.IA_IO_RECORD_FOR_INPUT_AND_OUTPUT))))) {
						if (updateForReuse(impact) != null) {
							// reuse only if impacted data is overlapping or adjacent
							canUse = true;
						}
					}
				} else {
					// for general asset, impact types just have to be compatible Input/Output
					if (impact.getImpactType().equals(_impactType)
						|| ((_impactType.equals(ImpactType.IA_IO_RECORD_FOR_INPUT)
							|| _impactType.equals(ImpactType.IA_IO_RECORD_FOR_OUTPUT)
							|| _impactType.equals(ImpactType.IA_IO_RECORD_FOR_INPUT_AND_OUTPUT))
							&& (impact.getImpactType().equals(ImpactType.IA_IO_RECORD_FOR_INPUT)
								|| impact.getImpactType().equals(ImpactType.IA_IO_RECORD_FOR_OUTPUT)
								|| impact.getImpactType().equals(ImpactType.IA_IO_RECORD_FOR_INPUT_AND_OUTPUT)))) {
						canUse = true;
					}
				}
			}
			return canUse;
		}

		/** Determines whether the impacted data of the existing impact
		 * duplicates, overlaps or is adjacent to the impacted data of this
		 * instance. When it is not a duplicate, the offset and length of the
		 * existing impact, and of its alias, are updated to the aggregated data.
		 * @return the reusable impact, or null if it cannot be reused
		 */
		private Impact updateForReuse(Impact impact) {

			// Offsets are byte positions and ends are inclusive, so an end is offset + length - 1.
			// Example: existing 10/5 covers 10..14 and new 15/3 covers 15..17, which is adjacent,
			// so the existing impact becomes 10/8. New 20/3 leaves a gap after 14, so neither flag
			// is set and null is returned.
			boolean dupFound = false;
			boolean repFound = false;

			int impactedOffsetEnd;
			int bufferImpactedOffsetEnd;
			int newImpactedOffset = 0;
			int newImpactedLength = 0;
			Impact reusableImpact = null;

			// Same start: an existing span that is at least as long already covers the new data. A
			// shorter one is stretched to the new length, e.g. existing 10/3 and new 10/5 give
			// 10/5.
			if (impact.getImpactedOffset() == _impactedOffset) {
				if (impact.getImpactedLength() == _impactedLength) {
					// reuse this impact because it already exists
					dupFound = true;
				} else if (impact.getImpactedLength() > _impactedLength) {
					// reuse this impact because it is longer than present use
					dupFound = true;
				} else {
					// same start, but existing data is shorter
					repFound = true;
					newImpactedOffset = impact.getImpactedOffset();
					newImpactedLength = _impactedLength;
				}
			} else {

				// Ends are needed only when the starts differ.
				bufferImpactedOffsetEnd =
					impact.getImpactedOffset() + impact.getImpactedLength() - 1;
				impactedOffsetEnd = _impactedOffset + _impactedLength - 1;

				if (impact.getImpactedOffset() < _impactedOffset) {
					// existing data starts earlier
					if (bufferImpactedOffsetEnd < _impactedOffset) {
						// existing data ends before the new data starts
						if (bufferImpactedOffsetEnd == _impactedOffset - 1) {
							// adjacent: extend to the end of the new data
							repFound = true;
							newImpactedOffset = impact.getImpactedOffset();
							newImpactedLength =
								(impactedOffsetEnd - impact.getImpactedOffset()) + 1;
						}
					} else {
						// existing data overlaps the new data
						if (bufferImpactedOffsetEnd == _impactedOffset) {
							// existing data ends where the new data starts
							if (bufferImpactedOffsetEnd == impactedOffsetEnd) {
								// new data is a single byte, already covered
								dupFound = true;
							} else {
								repFound = true;
								newImpactedOffset = impact.getImpactedOffset();
								newImpactedLength =
									(impactedOffsetEnd - impact.getImpactedOffset()) + 1;
							}
						} else {
							// Example: existing 10..14 and new 12..17 overlap, so the result
							// starts at 10 with length 17 - 10 + 1 = 8.
							if (impactedOffsetEnd > bufferImpactedOffsetEnd) {
								// new data extends beyond the existing data
								repFound = true;
								newImpactedOffset = impact.getImpactedOffset();
								newImpactedLength =
									(impactedOffsetEnd - impact.getImpactedOffset()) + 1;
							} else {
								// new data is contained in the existing data
								dupFound = true;
							}
						}
					}
				} else { // _impactedOffset < impact.getImpactedOffset()
					// existing data starts later
					if (impactedOffsetEnd < impact.getImpactedOffset()) {
						// new data ends before the existing data starts
						if (impactedOffsetEnd == impact.getImpactedOffset() - 1) {
							// adjacent: extend to the end of the existing data
							repFound = true;
							newImpactedOffset = _impactedOffset;
							newImpactedLength =
								(bufferImpactedOffsetEnd - _impactedOffset) + 1;
						}
					} else {
						// new data overlaps the existing data
						if (impactedOffsetEnd == impact.getImpactedOffset()) {
							// new data ends where the existing data starts
							if (impactedOffsetEnd == bufferImpactedOffsetEnd) {
								newImpactedOffset = _impactedOffset;
								newImpactedLength = _impactedLength;
							} else {
								newImpactedOffset = _impactedOffset;
								newImpactedLength =
									(bufferImpactedOffsetEnd - _impactedOffset) + 1;
							}
							repFound = true;
						} else {
							if (bufferImpactedOffsetEnd > impactedOffsetEnd) {
								// existing data extends beyond the new data
								newImpactedOffset = _impactedOffset;
								newImpactedLength =
									(bufferImpactedOffsetEnd - _impactedOffset) + 1;
							} else {
								// existing data is contained in the new data
								newImpactedOffset = _impactedOffset;
								newImpactedLength =
									(impactedOffsetEnd - _impactedOffset) + 1;
							}
							repFound = true;
						}
					}
				}
			}

			if (dupFound) {
				if (_project.loggingOn()) {
					_project.getAnalysis().log("  ImpactInfo.dupForReuse:" + impact + " at iOffset/iLength=" + String.valueOf(newImpactedOffset) + "/" + String.valueOf(newImpactedLength) + ")");
				}
				reusableImpact = impact;
			} else if (repFound) {
				if (_project.loggingOn()) {
					_project.getAnalysis().log("  ImpactInfo.updateForReuse:" + impact + " at iOffset/iLength=" + String.valueOf(newImpactedOffset) + "/" + String.valueOf(newImpactedLength) + ")");
				}
				// The existing impact is changed in place, so every holder of it sees the
				// aggregated span. This happens inside what callers use as a yes/no check.
				impact.setImpactedOffset(newImpactedOffset);
				impact.setImpactedLength(newImpactedLength);
				reusableImpact = impact;

				// keep the alias of the reused impact in line with the aggregated data
				if (impact.getAsset() instanceof AliasImpactAsset) {
					// The alias is marked changed so its new offset and length are carried along
					// with it. A null alias is left as it is.
					AliasImpactAsset potentialAsset =
						(AliasImpactAsset) impact.getAsset();
					ImpactAlias potentialAlias = potentialAsset.getAlias();
					if (potentialAlias != null) {
						potentialAlias.setImpactedOffset(newImpactedOffset);
						potentialAlias.setImpactedLength(newImpactedLength);
						potentialAlias.changed(true);
					}
				}
			} else {
				if (_project.loggingOn()) {
					_project.getAnalysis().log("  ImpactInfo.notForReuse:" + impact + " at iOffset/iLength=" + String.valueOf(newImpactedOffset) + "/" + String.valueOf(newImpactedLength) + ")");
				}
			}

			// This also runs for duplicates, so even an exact duplicate can have its type widened.
			// Types 37 and 38 merge only with each other, while type 2 always turns the reused
			// impact into IO_RECORD_FOR_INPUT_AND_OUTPUT.
			if (reusableImpact != null) { // combine input and output impact types of the reused impact

				if (_impactType.equals(ImpactType.IA_IO_RECORD_FOR_INPUT)) {
					if (reusableImpact.getImpactType().equals(ImpactType.IA_IO_RECORD_FOR_OUTPUT))
						reusableImpact.setImpactType(
							ImpactType.IO_RECORD_FOR_INPUT_AND_OUTPUT);
				} else if (_impactType.equals(ImpactType.IA_IO_RECORD_FOR_OUTPUT)) {
					if (reusableImpact.getImpactType().equals(ImpactType.IA_IO_RECORD_FOR_INPUT))
						reusableImpact.setImpactType(
							ImpactType.IO_RECORD_FOR_INPUT_AND_OUTPUT);
				} else if (_impactType.equals(ImpactType.IA_IO_RECORD_FOR_INPUT_AND_OUTPUT)) {
					reusableImpact.setImpactType(
						ImpactType.IO_RECORD_FOR_INPUT_AND_OUTPUT);
				}
				if (_project.loggingOn()) {
					_project.getAnalysis().log("  ImpactInfo.canReuse:" + reusableImpact + " at iOffset/iLength=" + String.valueOf(newImpactedOffset) + "/" + String.valueOf(newImpactedLength) + ")");
				}
			}

			return reusableImpact;
		}

		/**
		 * @return text description including significant impact attributes
		 */
		public String toString() {
			StringBuffer s = new StringBuffer();

			// No ids are printed, since none exists yet for the impact being described.
			s
				.append("<><> ")
				.append(_impactType.getName())
				.append("(")
				.append(String.valueOf(_impactType))
				.append(")");
			if (isDirectImpact())
				s.append(" direct ");
			else
				s.append(" indrct ");
			AssetType assetType = null;
			try {
				assetType = _targetAsset.getType();
			} catch (ImpactAnalysisException e) {
				assetType = AssetType.UNKNOWN_TYPE;
			}
			s.append(" target ").append(assetType).append(" <").append(_targetAsset).append(
				">");
			if (_offset > 0
				|| _length > 0
				|| _impactedOffset > 0
				|| _impactedLength > 0
				|| _sequence > 0) {
				s
					.append(", ")
					.append(String.valueOf(_offset))
					.append(", ")
					.append(String.valueOf(_length))
					.append(", ")
					.append(String.valueOf(_impactedOffset))
					.append(", ")
					.append(String.valueOf(_impactedLength))
					.append(", seq=")
					.append(String.valueOf(_sequence))
					.append(", assetMember id=")
					.append(_assetMemberId)
					.append(", dataTypeCd=")
					.append(_dataTypeCd);
			}
			s.append(" tracing direction:");
			// Unlike Impact.toString, an unknown direction is printed as not forward, backward or
			// both, rather than as both.
			if (_traceDirection == TRACE_FORWARD)
				s.append(" forward ");
			else if (_traceDirection == TRACE_BACKWARD)
				s.append(" backward ");
			else if (_traceDirection == TRACE_BOTH)
				s.append(" both ");
			else
				s.append(" not forward, backward or both ");
			if (_inScope)
				s.append(" in scope ");
			else
				s.append(" outside scope ");
			return s.toString();
		}

		boolean inScope() {
			return _inScope;
		}

		boolean isDirectImpact() {
			return _directImpact;
		}

		/**
		 * @param newType
		 */
		void setImpactType(ImpactType newType) {
			_impactType = newType;
		}

		/** set analysis tracing direction
		 */
		public void setTraceDirection(int dir) {
			_traceDirection = dir;
		}

		/** Sets whether this impact is within the analysis scope.
		 * @param inScope
		 */
		void setInScope(boolean inScope) {
			_inScope = inScope;
		}

		/** Define the byte length of a factor in the platform component
		 * that is impacted. */
		public void setLength(int length) {
			_length = length;
		}

		/**Define the byte offset of a factor in the platform component
		 * that is impacted. */
		public void setOffset(int offset) {
			_offset = offset;
		}

		/** Define the byte length of the impacted data.
		 */
		public void setImpactedLength(int length) {
			_impactedLength = length;
		}

		/** Define the byte offset of the impacted data.
		 */
		public void setImpactedOffset(int offset) {
			_impactedOffset = offset;
		}
		/**
		 * @param sequence
		 */
		public void setSequence(int sequence) {
			_sequence = sequence;
		}

		/**
		 * @param assetMemberId
		 */
		public void setAssetMemberId(int assetMemberId) {
			_assetMemberId = assetMemberId;
		}

		/**
		 * @param dataTypeCd
		 */
		public void setDataTypeCd(String dataTypeCd) {
			_dataTypeCd = dataTypeCd;
		}

	}
}
