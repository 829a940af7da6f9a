/*
 * Turns one data element, a field at a physical offset and length inside a program, into
 * impact-analysis results. getImpacts first gathers the element's immediate impacts (its program,
 * its source file and any initial literal), its related alias impacts and its program-boundary
 * impacts. It then branches on the source impact's type: it follows I/O data stores out to job
 * steps, datasets, regions and transactions, or it follows parameters into calling or called
 * programs. Overlapping elements are found by offset range and kept only when they share a root
 * structure or sit in a structurally similar overlay. Two per-instance maps remember which ranges
 * were already scanned and which structure comparisons were already made.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.CicsOnlineRegionDO;
import com.ibm.dmh.dataobj.zos.ControlTransferDO;
import com.ibm.dmh.dataobj.zos.DataElementDO;
import com.ibm.dmh.dataobj.zos.DataSetDO;
import com.ibm.dmh.dataobj.zos.DataStoreDO;
import com.ibm.dmh.dataobj.zos.EntryPointDO;
import com.ibm.dmh.dataobj.zos.FileDO;
import com.ibm.dmh.dataobj.zos.ImsSubsystemDO;
import com.ibm.dmh.dataobj.zos.JobStepDO;
import com.ibm.dmh.dataobj.zos.LiteralDO;
import com.ibm.dmh.dataobj.zos.ProgramDO;
import com.ibm.dmh.dataobj.zos.PsbDO;
import com.ibm.dmh.dataobj.zos.RunUnitDO;
import com.ibm.dmh.dataobj.zos.TransactionDO;
import com.ibm.dmh.ia.AliasImpactAsset;
import com.ibm.dmh.ia.IAConfiguration;
import com.ibm.dmh.ia.Impact;
import com.ibm.dmh.ia.ImpactAlias;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.ia.ImpactSeed;
import com.ibm.dmh.ia.ImpactType;
import com.ibm.dmh.ia.SeedImpactAsset;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.util.DmhMessageText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Acts both as a seed, whose seed impact type is an original data element, and as an alias asset,
 * whose aliases are matched by impacted offset and length. Assets for related objects are always
 * obtained through the context project's getSpecifiedImpactAsset rather than built here.
 */
public class DataElementIA extends ZosAliasIA implements SeedImpactAsset, AliasImpactAsset {

  static final String copyright = "Licensed Material - Property of IBM\n5655-D92\n(C) Copyright IBM Corp. 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";

  /**
   * Static factory that builds a data object from a key without needing an impact-analysis
   * instance.
   */
  public static DataElementDO getDataObject(DataObjectKey key) throws DataObjectException {
    return new DataElementDO(key);
  }

  /**
   * Lazily built by getUniqueName and kept for the life of the instance; setUniqueName can replace
   * it.
   */
  private String _uniqueName = null;
  /**
   * Maps an Integer start offset to a List of Integer end offsets whose overlapping elements were
   * already scanned. It stays null until the first range is recorded.
   */
  private Map _haveOverlapDEAsBetween = null;
  /**
   * Maps another DataElementIA to a Boolean structure-similarity result so each pair is compared
   * only once. It stays null until the first result is stored.
   */
  private Map _comparedStructureResults = null;

  /**
   * Both inherited scope flags start false, so a new element is neither in scope nor marked as
   * having had its scope decided.
   */
  public DataElementIA(AssetDataObject dataObj, ImpactProject project) throws ImpactAnalysisException {
    super(dataObj, project);
    _inScopeSet = false;
    _inScopeOfAnalysis = false;
  }

  /**
   * Builds the description from four parts: the Program asset type name, the program name, this
   * asset's own type name and the element name. If getType throws, the error is logged at level 1
   * and the unknown type name is used, so a description is always produced.
   */
  public String deriveIADesc() {
    String type = null;
    try {
      type = getType().getName();
    }
    catch (ImpactAnalysisException e) {
      LoggerMgr.getLogger("ImpactAnalysis").logErr(1, e);
      type = AssetType.UNKNOWN_TYPE.getName();
    }
    // lookup is given the unknown type as its default, so the first part falls back to that name
    // when no Program type is found.
    return projectDescFromAssetParts(AssetType.lookup("Program", AssetType.UNKNOWN_TYPE).getName(),
                                                getMyDataObject().getProgramName(),
                                                type,
                                                getMyDataObject().getDataElementName());
  }

  /**
   * The name pairs the owning program with the element, because element names and offsets are only
   * distinct within one program.
   */
  public String deriveIAName() {
    return projectNameFromAssetParts(getMyDataObject().getProgramName(), getMyDataObject().getDataElementName());
  }

  public boolean exists() {
    return getMyDataObject().exists();
  }

  /**
   * sourceImpact must not be null: its type is read below, and getInitialValueImpacts dereferences
   * it. getImmediateImpacts runs first; besides returning impacts, it registers an alias for this
   * element's impacted range when the project has no matching one.
   */
  public Impact[] getImpacts(Impact sourceImpact)
      throws DataObjectException, ImpactAnalysisException
  {
    List impacts = new LinkedList();

    // get the DE's immediate impacted relatives
    impacts.addAll(Arrays.asList(getImmediateImpacts(sourceImpact)));

    // collect the related (overlapping) aliases
    impacts.addAll(Arrays.asList(getRelatedAliasImpacts()));

    // impacts up to the program boundaries
    impacts.addAll(Arrays.asList(getImpactsToProgramBoundaries()));

    // follow the I/O data stores, the callers or the callees depending on the source impact type
    if (sourceImpact.getImpactType().equals(ImpactType.IA_IO_RECORD_FOR_INPUT_AND_OUTPUT) || sourceImpact.getImpactType().equals(ImpactType.IA_IO_RECORD_FOR_INPUT) ||
        sourceImpact.getImpactType().equals(ImpactType.IA_IO_RECORD_FOR_OUTPUT)) {

      // All three I/O-record impact types take the same data-store path. This path records the
      // data stores, job steps, run units, datasets, regions and online transactions that the
      // element's I/O instructions reach.
      impacts.addAll(Arrays.asList(getIODataStores(sourceImpact)));
    }
    else if (sourceImpact.getImpactType().equals(ImpactType.IA_EP_RECEIVING_IMPACTED_DATA_ELEMENT)) {
      // An entry point that received the impacted element as a formal parameter leads back to
      // every program that calls that entry point.
      impacts.addAll(Arrays.asList(getCallingPrograms(sourceImpact)));
    }
    else if (sourceImpact.getImpactType().equals(ImpactType.IA_CT_SENDING_IMPACTED_DATA_ELEMENT)) {
      // A control transfer that sends the impacted element leads forward to the formal parameters
      // of every target program. Any source impact type other than these five adds only the first
      // three groups of impacts.
      impacts.addAll(Arrays.asList(getCalledPrograms(sourceImpact)));
    }
    return (Impact[]) impacts.toArray(new Impact[0]);
  }

  public ImpactAsset[] getPotentialScopingAssets()
      throws ImpactAnalysisException, DataObjectException {
    // Computed once and cached, including when it comes out empty. A program that lacks a positive
    // compile-unit id or file id therefore never gets a scoping asset on later calls.
    if (_potentialScopingAssets == null) {
      _potentialScopingAssets = new LinkedList();
      if (getMyDataObject().getProgramDO() != null &&
          getMyDataObject().getProgramDO().getCompileUnitId() > 0 &&
          getMyDataObject().getProgramDO().getFileId() > 0) {
        // The program's file is the only potential scoping asset; the cast below assumes the
        // project maps a FileDO to a FileIA.
        FileDO programsFileDO = getMyDataObject().getProgramDO().getFileDO();
        if (getContextProject().loggingOn()) {
          getContextProject().getAnalysis().log(new StringBuffer().append("  dataElementIA.getPotentialScopingAssets:  file for program: ").append(this).toString());
        }
        FileIA programsFileIA = (FileIA) getContextProject().getSpecifiedImpactAsset(programsFileDO);
        _potentialScopingAssets.add(programsFileIA);
      }
    }
    return (ImpactAsset[]) _potentialScopingAssets.toArray(new ImpactAsset[0]);
  }

  public ImpactType getSeedImpactType() {
    return ImpactType.ORIGINAL_DATA_ELEMENT;
  }

  /**
   * Built once from the element name, program, library, member, site and data-object key. For
   * example: ELEM:PGM-LIB(MEM)-SITE followed by a space and the key's text. The key keeps the name
   * distinct when the other parts repeat.
   */
  public String getUniqueName() {
    if (_uniqueName == null) {
      StringBuffer s = new StringBuffer();
      s.append(getMyDataObject().getName()).append(":").append(getMyDataObject().getProgramName()).
          append("-").append(getMyDataObject().getLibraryName()).
          append("(").append(getMyDataObject().getMemberName()).append(")").
          append("-").append(getMyDataObject().getSiteName()).
          append(" ").append(getMyDataObject().getKey().toString());
      _uniqueName = s.toString();
    }
    return _uniqueName;
  }

  /**
   * Compared against "GRP" in getOverlapRelatedAliasImpacts to tell group items from plain
   * elements.
   */
  public String getDataTypeCode() {
    return getMyDataObject().getDataTypeCode();
  }

  // DataElements are unique in offset only within
  // JUST their own program...
  public int getPhysicalOffset() {
    return getMyDataObject().getPhysicalOffset();
  }

  // If DEs are being considered with same offsets,
  // should always be checked for length as well...
  public int getPhysicalLength() {
    return getMyDataObject().getPhysicalLength();
  }

  /**
   * Scans each inclusive range [impactedOffset, impactedOffset+impactedLength-1] at most once per
   * instance; a repeat call for the same pair returns an empty map. Each key is an overlapping
   * DataElementIA that should be recorded, and its value is a Boolean saying whether it should
   * also be traced further.
   */
  public Map getRelatedAliasAssets(int impactedOffset,
                                   int impactedLength)
      throws ImpactAnalysisException, DataObjectException {
    // yields a Map of AliasImpactAssets based on abutting/overlaying
    // data elements and whether their impacted range should be further
    // traced; result Map may be empty
    Map impactedDEsToTrace = new HashMap();
    // The end is inclusive: offset 10 with length 4 gives end 13, covering bytes 10 to 13.
    int impactedOffsetEnd = impactedOffset + impactedLength - 1;

    // skip ranges whose overlap DEs have already been checked
    if (!haveOverlapDEAsBetween(impactedOffset, impactedOffsetEnd)) {

      // get relatives matching impacted area; we'll screen further below
      // for a DE being impacted "here" that's in a similar overlapping structure...
      DataElementDO[] overlapDEADOs =
          getMyDataObject().getDataElementsBetween(impactedOffset,
                                                   impactedOffsetEnd);
      // The count is logged before any screening, so it includes elements that will be rejected
      // below.
      if (getContextProject().loggingOn()) {
        getContextProject().getAnalysis().log(new StringBuffer().append(" ").
                                              append(overlapDEADOs.length).
                                              append(" DataElementIA.getRelatedAliasAssets gets overlap elements between offsets ").
                                              append(impactedOffset).
                                              append(" and ").append(impactedOffsetEnd).
                                              append(" for ").append(deriveIAName()).
                                              append(" (").append(this).append(
            ")").toString());
      }

      // More than 50 overlapping elements posts a status warning naming this element and the
      // count; processing continues.
      if (overlapDEADOs.length > 50 && getContextProject().getAnalysis() != null) {
        StringBuffer post = new StringBuffer();
        post.append(DmhMessageText.getText("IAManagement_status_msg_de_overlap", deriveIAName(), String.valueOf(overlapDEADOs.length)));
        getContextProject().getAnalysis().postAsWarning(post.toString());
      }

      impactedDEsToTrace = new HashMap(overlapDEADOs.length);
      // Each candidate is screened first by recordOverlapImpacted and then, if kept, by
      // traceOverlap. A stop request ends the loop early, yet the range is still marked as
      // processed below.
      for (int i = 0; i < overlapDEADOs.length && !getContextProject().getAnalysis().stopRequested(); i++) {

        DataElementDO overlapDEA = overlapDEADOs[i];
        // The cast assumes the project returns a DataElementIA for every DataElementDO in the
        // range.
        DataElementIA overlapDEIA = (DataElementIA)getContextProject().getSpecifiedImpactAsset(overlapDEA);
        // determine if overlap data element should be considered impacted
        if (recordOverlapImpacted(overlapDEIA)) {

          // if we indicated that the DE should be recorded,
          // determine if we should continue to auto-trace
          Boolean trace = new Boolean(traceOverlap(overlapDEIA));
          // A Boolean.FALSE entry still means the element is impacted; it only tells the caller to
          // record it without adding an alias or tracing it further.
          impactedDEsToTrace.put(overlapDEIA, trace);

        }
      }
      // record as having checked for DE aliases between this range
      processedOverlapDEAsBetween(impactedOffset, impactedOffsetEnd);
    }
    // The map is empty when the range was already scanned or when no overlapping element passed
    // the screening.
    return impactedDEsToTrace;
  }

  /**
   * The alias and seed accessors only delegate to the inherited storage, so both interfaces read
   * and write the same alias and seed as the base class.
   */
  public ImpactAlias getAlias() {
    return getImpactAlias();
  }
  public void setAlias(ImpactAlias alias) {
    setImpactAlias(alias);
  }
  public ImpactSeed getSeed() {
    return getImpactSeed();
  }
  public void setSeed(ImpactSeed seed) {
    setImpactSeed(seed);
  }

  /**
   * For each overlapping asset, the impacted range is clipped to the bytes that the asset shares
   * with this alias's impacted range. An impact is recorded only when the project has no alias
   * that matches that asset and clipped range. This alias must already be set, because it is
   * dereferenced at once.
   */
  public Impact[] getOverlapRelatedAliasImpacts(Impact relatedSrcImpact)
      throws DataObjectException, ImpactAnalysisException {
    List impacts = new LinkedList();

    ImpactAlias thisRelatedAlias = getAlias();
    if (getContextProject().loggingOn()) {
      getContextProject().getAnalysis().log(new StringBuffer().append(" DataElementIA.getOverlapRelatedAliasImpacts for: ").append(this).append(" with src impact: ").append(relatedSrcImpact).toString());
    }
    // get all overlaying DEs and determine which are impacted,
    // which should be 'traced' further by caller...
    Map impactedDEsToTrace =
        thisRelatedAlias.getRelatedAliasAssets(thisRelatedAlias.getImpactedOffset(),
                                               thisRelatedAlias.getImpactedLength());

    // Inclusive end of this alias's impacted range; for example, impacted offset 10 with length 8
    // gives end 17.
    int thisAliasOffsetEnd = thisRelatedAlias.getImpactedOffset() +
        thisRelatedAlias.getImpactedLength() - 1;

    Iterator impactedDEsIt = impactedDEsToTrace.keySet().iterator();
    while (impactedDEsIt.hasNext() && !getContextProject().getAnalysis().stopRequested()) {
      AliasImpactAsset overlapAliasAsset = (AliasImpactAsset)impactedDEsIt.next();
      Boolean continueTracing = (Boolean)impactedDEsToTrace.get(overlapAliasAsset);
      int overlapDEAsOffsetEnd = overlapAliasAsset.getPhysicalOffset() +
          overlapAliasAsset.getPhysicalLength() - 1;
      int startOfImpact = 0, lengthOfImpact = 0;

      // Overlap starts first. With impacted bytes 10 to 17 and the overlap at 6 with length 8 (end
      // 13), the clipped impact starts at 10 with length 13-10+1 = 4. If the overlap instead
      // reaches 17 or beyond, the whole impacted length 8 is used.
      if (overlapAliasAsset.getPhysicalOffset() < thisRelatedAlias.getImpactedOffset()) {
        startOfImpact = thisRelatedAlias.getImpactedOffset();
        if (overlapDEAsOffsetEnd < thisAliasOffsetEnd) {
          lengthOfImpact = overlapDEAsOffsetEnd - thisRelatedAlias.getImpactedOffset() + 1;
        }
        else {
          // this alias would encompass overlapping alias
          lengthOfImpact = thisRelatedAlias.getImpactedLength();
        }
      }
      else if (overlapAliasAsset.getPhysicalOffset() == thisRelatedAlias.getImpactedOffset()) {
        startOfImpact = thisRelatedAlias.getImpactedOffset();
        if (overlapDEAsOffsetEnd < thisAliasOffsetEnd) {
          lengthOfImpact = overlapAliasAsset.getPhysicalLength();
        }
        else {
          // this alias would encompass overlapping alias
          lengthOfImpact = thisRelatedAlias.getImpactedLength();
        }
      }
      else {
        // overlapAliasAsset.getPhysicalOffset() > thisRelatedAlias.getImpactedOffset()
        startOfImpact = overlapAliasAsset.getPhysicalOffset();
        // Overlap starts inside the impacted range. At offset 14 with length 6 (end 19, past 17),
        // the length is 17-14+1 = 4, bytes 14 to 17. If it ends at or before 17, its whole
        // physical length is used.
        if (overlapDEAsOffsetEnd > thisAliasOffsetEnd) {
          lengthOfImpact = thisAliasOffsetEnd - overlapAliasAsset.getPhysicalOffset() + 1;
        }
        else {
          // overlapping alias would encompass this alias
          lengthOfImpact = overlapAliasAsset.getPhysicalLength();
        }
      }

      // Elements with data type code "GRP" are recorded as group items containing an impacted
      // element; every other code gets the original-data-element type.
      ImpactType overlapDEAImpactType = ImpactType.ORIGINAL_DATA_ELEMENT;
      if (overlapAliasAsset.getDataTypeCode().equals("GRP")) {
        overlapDEAImpactType = ImpactType.GROUP_ITEM_CONTAINING_DATA_ELEMENT;
      }

      // A non-null match means an alias for this asset and clipped range is already known, so the
      // asset is skipped rather than impacted a second time.
      ImpactAlias matchingOverlapAlias = getContextProject().getMatchingAliasUpdated(overlapAliasAsset, startOfImpact, lengthOfImpact);
      if (matchingOverlapAlias == null) {
        if (getContextProject().loggingOn()) {
          getContextProject().getAnalysis().log(new StringBuffer().append(" with impacted overlap alias ").append(overlapAliasAsset.toString()).append(" (iOffset=").append(startOfImpact).append(" iLength=").append(lengthOfImpact).append(")").toString());
        }
        Impact.ImpactInfo impactInfo =
            new Impact.ImpactInfo(overlapAliasAsset, relatedSrcImpact,
                                  overlapDEAImpactType,
                                  relatedSrcImpact.isDirectImpact());
        // Offset and length keep the overlap's physical extent, while the impacted pair keeps only
        // the clipped bytes; later offset shifts rely on that difference.
        impactInfo.setOffset(overlapAliasAsset.getPhysicalOffset());
        impactInfo.setLength(overlapAliasAsset.getPhysicalLength());
        impactInfo.setImpactedOffset(startOfImpact);
        impactInfo.setImpactedLength(lengthOfImpact);
        // Direction codes are 1 for forward, 2 for backward and 0 for both. They are tested in
        // that order and the first true test wins. When the source is not tracing, no direction is
        // set.
        if (relatedSrcImpact.tracing()) {
          if (relatedSrcImpact.tracingForward()) {
            impactInfo.setTraceDirection(1);
          }
          else if (relatedSrcImpact.tracingBackward()) {
            impactInfo.setTraceDirection(2);
          }
          else if (relatedSrcImpact.tracingBoth()) {
            impactInfo.setTraceDirection(0);
          }
        }
        // The member id comes from this alias, not from the overlapping asset's own file.
        impactInfo.setAssetMemberId(thisRelatedAlias.getMemberId());

        Impact overlapDEAImpact = null;
        // Traced overlaps go into the returned list and get a new alias carrying their physical
        // extent. That alias is what makes a later getMatchingAliasUpdated call find them and skip
        // them. The member id is read from the overlap asset's own alias, so that asset must have
        // one by this point.
        if (continueTracing.booleanValue() == true) {
          overlapDEAImpact = overlapAliasAsset.recordImpact(impactInfo, impacts);

          // record an alias for the overlap DEA so it isn't
          // auto-impacted and re-compared again
          ImpactAlias newOverlapAlias = getContextProject().addAlias(overlapAliasAsset, startOfImpact, lengthOfImpact, overlapDEAImpact);
          newOverlapAlias.setPhysicalOffset(overlapAliasAsset.getPhysicalOffset());
          newOverlapAlias.setPhysicalLength(overlapAliasAsset.getPhysicalLength());
          newOverlapAlias.setMemberId(overlapAliasAsset.getAlias().getMemberId());
        }
        else {
          // Untraced overlaps are recorded with no list, so they are not returned from here and
          // get no alias.
          overlapDEAImpact = overlapAliasAsset.recordImpact(impactInfo, null);
        }
      }
    }

    // The summary is logged at level 3 only when at least one impact was found.
    Logger l = LoggerMgr.getLogger("ImpactAnalysis");
    if (l.isLogged(3) && impacts.size() > 0) {
      WsaaMessage infoMsg = (MsgMgr.dmh9999i(new StringBuffer().append("DataElementIA.getOverlapRelatedAliasImpacts found ").append(impacts.size()).append(" impacts for: ").append(this).append(" with src impact: ").append(relatedSrcImpact).toString()));
      l.log(3, infoMsg);
    }

    return (Impact[]) impacts.toArray(new Impact[0]);
  }

  /**
   * Package-visible so that other assets can read this element's data object. It assumes the
   * wrapped data object is a DataElementDO.
   */
  DataElementDO getMyDataObject() {
    return (DataElementDO) getDataObject();
  }

  /**
   * Returns the program and file impacts followed by the initial-literal impacts. As a side effect
   * it adds an alias for this element when the project has none matching the working range;
   * getImpacts relies on that before it collects related aliases.
   */
  private Impact[] getImmediateImpacts(Impact sourceImpact)
      throws DataObjectException, ImpactAnalysisException
  {
    List impacts = new LinkedList();
    if (getContextProject().loggingOn()) {
      getContextProject().getAnalysis().log(new StringBuffer().
                                            append(" getImmediateImpacts for ").
                                            append(this.toString()).toString());
    }

    // get/record file declaration for impacted DE; this will tell us
    // the file/member and the program that uses it...
    FileDO desFileDO = getMyDataObject().getFileDO();
    FileIA desFileIA = null;
    // The file asset stays null when the element has no file or the file does not exist, and that
    // null is passed on to the program's impacts method.
    if (desFileDO != null && desFileDO.exists()) {
      if (getContextProject().loggingOn()) {
        getContextProject().getAnalysis().log(new StringBuffer().
                                              append(" file/member with DE...").append(desFileDO.toString()).toString());
      }
      desFileIA =
          (FileIA)getContextProject().getSpecifiedImpactAsset(desFileDO);
    }

    // program that uses the file/member containing the impacted DE
    ProgramDO compileUnitDO = getMyDataObject().getProgramDO();
    // The program is assumed present: its asset is dereferenced below without a null check.
    ProgramIA desCUIA =
        null;
    if (getContextProject().loggingOn()) {
      getContextProject().getAnalysis().log(new StringBuffer().
                                            append(" program with DE...").append(compileUnitDO.toString()).toString());
    }
    desCUIA = (ProgramIA)getContextProject().getSpecifiedImpactAsset(compileUnitDO);

    // record that the CU uses the file/member
    // in its own impacts method...
    impacts.addAll(Arrays.asList(
        desCUIA.getMainFileAndProgramImpacts(sourceImpact, desFileIA)));

    // find impacted literals that populate the DE's at source
    impacts.addAll(Arrays.asList(getInitialValueImpacts(sourceImpact)));

    // and finally add the effected DE itself,
    // for tracing its aliases further...
    int workingImpactedOffset = 0, workingImpactedLength = 0;
    // Source values of zero or below fall back to the element's own extent. A source with impacted
    // offset 0 and length 0 on an element at 24 with length 8 gives range 24/8; a real offset of 0
    // is also treated as unset.
    if (sourceImpact != null) {
      workingImpactedOffset = sourceImpact.getImpactedOffset();
      workingImpactedLength = sourceImpact.getImpactedLength();
    }
    if (workingImpactedOffset <= 0) {
      workingImpactedOffset = getMyDataObject().getPhysicalOffset();
    }
    if (workingImpactedLength <= 0) {
      workingImpactedLength = getMyDataObject().getPhysicalLength();
    }

    // The new alias keeps both the impacted range and the physical extent, with the element's file
    // id as member id. The source impact is stored as its impact.
    ImpactAlias matchingAlias = getContextProject().getMatchingAliasUpdated(this, workingImpactedOffset, workingImpactedLength);
    if (matchingAlias == null) {
      if (getContextProject().loggingOn()) {
        getContextProject().getAnalysis().log(new StringBuffer().
                                              append("  add alias for ").append(this.toString()).append(" (iOffset=").append(workingImpactedOffset).append(" iLength=").append(workingImpactedLength).append(")").toString());
      }
      ImpactAlias newAlias = getContextProject().addAlias(this, workingImpactedOffset, workingImpactedLength, sourceImpact);
      newAlias.setPhysicalOffset(getPhysicalOffset());
      newAlias.setPhysicalLength(getPhysicalLength());
      newAlias.setMemberId(getMyDataObject().getFileId());
    }

    return (Impact[]) impacts.toArray(new Impact[0]);
  }

  /**
   * A literal initial value is followed only when tracing backward or both ways, and only when the
   * element has a positive initial literal id. Otherwise the result is empty.
   */
  private Impact[] getInitialValueImpacts(Impact sourceImpact)
  throws DataObjectException, ImpactAnalysisException {

    List impacts = new LinkedList();
    if (getContextProject().loggingOn()) {
      getContextProject().getAnalysis().log(new StringBuffer().
                                            append(" getInitialValueImpacts for ").
                                            append(this).toString());
    }

    if ((sourceImpact.tracingBoth() || sourceImpact.tracingBackward()) &&
        getMyDataObject().getInitialLiteralId() > 0) {

      LiteralDO literalDO = getMyDataObject().getInitialLiteralDO();
      if (getContextProject().loggingOn()) {
        getContextProject().getAnalysis().log(new StringBuffer().
                                              append("  initial literal for data element...").
                                              append(literalDO.toString()).toString());
      }
      ImpactAsset literalIA =
          getContextProject().getSpecifiedImpactAsset(literalDO);

      // The literal is recorded as modifying the data element and is tied to the source impact's
      // member id, not the literal's own.
      Impact.ImpactInfo impactInfo =
          new Impact.ImpactInfo(literalIA, sourceImpact,
                                ImpactType.MODIFIES_DATA_ELEMENT,
                                sourceImpact.isDirectImpact());
      impactInfo.setAssetMemberId(sourceImpact.getAssetMemberId());
      literalIA.recordImpact(impactInfo, impacts);
    }

    return (Impact[]) impacts.toArray(new Impact[0]);

  }

  /**
   * Walks each I/O record instruction of this element and the data stores it reaches. The data
   * store's impact type decides how far to go: file and CICS-resource stores lead to job steps and
   * datasets, segment stores lead to PSBs, and both kinds also lead to online transactions. Other
   * types stop at the data store.
   */
  private Impact[] getIODataStores(Impact srcImpact)
  throws DataObjectException, ImpactAnalysisException {
    List impacts = new LinkedList();
    if (getContextProject().loggingOn()) {
      getContextProject().getAnalysis().log(new StringBuffer().
                                            append(" getIODataStores for ").
                                            append(this.toString()).toString());
      getContextProject().getAnalysis().log(new StringBuffer().
                                            append("   srcImpact is ").
                                            append(srcImpact).toString());
    }
    DataElementDO myDEADO = getMyDataObject();
    if (getContextProject().loggingOn()) {
      getContextProject().getAnalysis().log(new StringBuffer().
                                            append(" ").append(myDEADO.getIORecInstructions().size()).
                                            append(" i/o records...").toString());
    }
    Iterator ioRecsI = myDEADO.getIORecInstructions().iterator();
    while (ioRecsI.hasNext() && !getContextProject().getAnalysis().stopRequested()) {
      String instruction = (String) ioRecsI.next();
      DataStoreDO[] dstores = myDEADO.getDataStores(instruction);
      for (int i = 0; i < dstores.length && !getContextProject().getAnalysis().stopRequested(); i++) {
        DataStoreDO dStoreDO = dstores[i];
        DataStoreIA dStoreIA =
            (DataStoreIA)getContextProject().getSpecifiedImpactAsset(dStoreDO);

        // The flag is kept per source impact, so a data store reached again through the same
        // source impact is skipped, including when it is reached from another instruction.
        if (dStoreIA.jobStepImpactsCollected(srcImpact)) {
          if (getContextProject().loggingOn()) {
            getContextProject().getAnalysis().log(new StringBuffer().
                                                  append("  dstore for i/o record instruction...(").
                                                  append(dStoreDO.getDataStoreName()).
                                                  append(") already processed: ").
                                                  append(dStoreDO.toString()).toString());
          }
        }

        else {

          if (getContextProject().loggingOn()) {
            getContextProject().getAnalysis().log(new StringBuffer().
                                                  append("  dstore for i/o record instruction...(").
                                                  append(dStoreDO.getDataStoreName()).
                                                  append(")").append(dStoreDO.toString()).toString());
          }

          // The flag is set before anything is recorded, so nested work started for this same
          // source impact sees the store as done.
          dStoreIA.setJobStepImpactsCollected(true, srcImpact);
          ImpactType dstoreImpactType = dStoreIA.getImpactType();
          Impact.ImpactInfo dStoreImpactInfo =
              new Impact.ImpactInfo(dStoreIA, srcImpact, dstoreImpactType,
                                    srcImpact.isDirectImpact());

          // The data store impact carries the source's impacted range unchanged; datasets below
          // copy the same range.
          dStoreImpactInfo.setImpactedOffset(srcImpact.getImpactedOffset());
          dStoreImpactInfo.setImpactedLength(srcImpact.getImpactedLength());

          // associate the data store's file id with the impact
          dStoreImpactInfo.setAssetMemberId(dStoreDO.getFileId());
          Impact dStoreImpact = dStoreIA.recordImpact(dStoreImpactInfo,
              impacts);

          if (dstoreImpactType == ImpactType.IMPACT_DS_CICS_RES ||
              dstoreImpactType == ImpactType.IMPACT_DS_FILE ||
              dstoreImpactType == ImpactType.IMPACT_DS_SEGMENT) {

            if (dstoreImpactType == ImpactType.IMPACT_DS_CICS_RES ||
                dstoreImpactType == ImpactType.IMPACT_DS_FILE) {
              if (getContextProject().loggingOn()) {
                getContextProject().getAnalysis().log(new StringBuffer().
                    append("  ").append(dStoreDO.getDDJobSteps().size()).
                    append(" job steps refer to DD (").
                    append(dStoreDO.getDataStoreName()).
                    append(") ").append(dStoreDO).
                    toString());
              }

              // More than 50 job steps referring to the DD posts a status warning with the count
              // and DD name; all steps are still processed.
              if (dStoreDO.getDDJobSteps().size() > 50 && getContextProject().getAnalysis() != null) {
                StringBuffer post = new StringBuffer();
                post.append(DmhMessageText.getText("IAManagement_status_msg_js_ref_dstore", String.valueOf(dStoreDO.getDDJobSteps().size()),
                    dStoreDO.getDataStoreName()));
                getContextProject().getAnalysis().postAsWarning(post.toString());
              }
              Iterator jobStepsI = dStoreDO.getDDJobSteps().iterator();
              while (jobStepsI.hasNext() &&
                     !getContextProject().getAnalysis().stopRequested()) {
                JobStepDO jsDO = (JobStepDO)jobStepsI.next();
                RunUnitDO ruDO = jsDO.getRunUnit();
                if (getContextProject().loggingOn()) {
                  getContextProject().getAnalysis().log(new StringBuffer().
                                                        append("  run unit for DD name...").
                                                        append(ruDO.toString()).
                                                        toString());
                }
                ImpactAsset ruIA =
                    getContextProject().getSpecifiedImpactAsset(ruDO);
                // The run unit impact hangs off the data store impact. It keeps that impact's
                // direct flag, and the job step is recorded only when the run unit turns out to be
                // in scope.
                Impact ruImpact = ruIA.recordImpact(dStoreImpact,
                                                    ImpactType.IMPACT_DS_RU,
                    dStoreImpact.isDirectImpact(), impacts);
                if (ruImpact.inScope()) {
                  if (getContextProject().loggingOn()) {
                    getContextProject().getAnalysis().log(new StringBuffer().
                        append(
                        "  batch job step referencing impacted dstore's run unit...(").
                        append(dStoreDO.getDataStoreName()).
                        append(") ").
                        append(jsDO.toString()).toString());
                  }

                  ImpactAsset jobStepIA =
                      getContextProject().getSpecifiedImpactAsset(jsDO);
                  jobStepIA.recordImpact(ruImpact, ImpactType.IMPACT_JOB_DS,
                                         dStoreImpact.isDirectImpact(),
                                         impacts);
                }
                else {
                  if (getContextProject().loggingOn()) {
                    getContextProject().getAnalysis().log(
                  "  run unit out of scope of IA, won't analyze further here.");
                  }
                }

                // now get the datasets used by the job step for the DD name
                DataSetDO[] datasets = dStoreDO.getJobStepDataSet(jsDO);
                if (getContextProject().loggingOn()) {
                  getContextProject().getAnalysis().log(new StringBuffer().
                                                        append("  ").append(datasets.length).
                                                        append(" datasets used by job step: (").
                                                        append(dStoreDO.getDataStoreName()).
                                                        append(") ").
                                                        append(jsDO).
                                                        toString());
                }
                // Datasets for the job step's DD are followed whether or not its run unit was in
                // scope.
                for (int j = 0;
                     j < datasets.length &&
                     !getContextProject().getAnalysis().stopRequested();
                     j++) {
                  DataSetDO datasetDO = datasets[j];
                  if (getContextProject().loggingOn()) {
                    getContextProject().getAnalysis().log(new StringBuffer().
                        append("  dataset for Job step using DDName ").
                        append(dStoreDO.getDataStoreName()).
                        append(") ...").
                        append(datasetDO.toString()).toString());
                  }
                  DataSetIA datasetIA = (DataSetIA)getContextProject().
                      getSpecifiedImpactAsset(datasetDO);

                  // Dataset impacts are marked indirect and recorded with no list, so they are not
                  // returned here; only what is derived from them is.
                  Impact.ImpactInfo dSetImpactInfo =
                      new Impact.ImpactInfo(datasetIA, dStoreImpact,
                                            ImpactType.DATASET_CONTAINING_DATA_ELEMENT,
                                            false);
                  dSetImpactInfo.setImpactedOffset(srcImpact.getImpactedOffset());
                  dSetImpactInfo.setImpactedLength(srcImpact.getImpactedLength());
                  Impact datasetImpact = datasetIA.recordImpact(dSetImpactInfo, null);

                  // The site and GDG impacts are gathered only for in-scope datasets, while job,
                  // region and online-transaction impacts below are gathered either way.
                  if (datasetImpact.inScope()) {
                    if (getContextProject().loggingOn()) {
                      getContextProject().getAnalysis().log(
                          " site for dataset...");
                    }
                    ImpactAsset siteIA = getContextProject().
                        getSpecifiedImpactAsset(datasetDO.getSite());
                    siteIA.recordImpact(datasetImpact,
                                        ImpactType.REF_IMPACTED_CMPNT,
                                        datasetImpact.isDirectImpact(), impacts);

                    // get GDGs
                    impacts.addAll(Arrays.asList(datasetIA.getGDGImpacts(datasetImpact)));

                  }
                  else {
                    if (getContextProject().loggingOn()) {
                      getContextProject().getAnalysis().log(
                          "  dataset out of scope of IA, won't analyze further here.");
                    }
                  }

                  impacts.addAll(Arrays.asList(datasetIA.getJobImpacts(dStoreImpact, srcImpact, false)));

                  // Each region object is expected to be a CICS online region or an IMS subsystem.
                  // The region impact hangs off the original source impact, not the dataset
                  // impact, and is always marked indirect.
                  for (Iterator regions = datasetDO.getOnlineRegions().
                       iterator();
                       regions.hasNext() &&
                       !getContextProject().getAnalysis().stopRequested(); ) {
                    Object regObj = regions.next();
                    ImpactAsset regIA = null;
                    if (regObj instanceof CicsOnlineRegionDO) {
                      CicsOnlineRegionDO cicsOnlineRegDO = (CicsOnlineRegionDO)
                          regObj;
                      if (getContextProject().loggingOn()) {
                        getContextProject().getAnalysis().log(new StringBuffer().
                            append("  cics online region for dataset...").
                            append(cicsOnlineRegDO.toString()).
                            toString());
                      }
                      regIA = getContextProject().getSpecifiedImpactAsset(
                          cicsOnlineRegDO);
                    }
                    else if (regObj instanceof ImsSubsystemDO) {
                      ImsSubsystemDO imsSubsystemDO = (ImsSubsystemDO)regObj;
                      if (getContextProject().loggingOn()) {
                        getContextProject().getAnalysis().log(new StringBuffer().
                                              append("  ims subsystem for dataset...").
                                              append(imsSubsystemDO.toString()).
                                              toString());
                      }
                      regIA = getContextProject().getSpecifiedImpactAsset(
                          imsSubsystemDO);

                    }
                    regIA.recordImpact(srcImpact,
                                       ImpactType.IMPACT_REGION_DSN,
                                       false, impacts);

                  }

                  // find on-line programs related to the data set
                  impacts.addAll(Arrays.asList(datasetIA.
                      getOnlineTransactionImpacts(srcImpact, false)));
                }
              }

            }

            else if (dstoreImpactType == ImpactType.IMPACT_DS_SEGMENT) {
              // Segment stores are linked to the PSBs of their run units, each keeping the source
              // impact's direct flag.
              PsbDO[] psbDOs = dStoreDO.getRunUnitPsbs();
              for (int j = 0;
                   j < psbDOs.length &&
                   !getContextProject().getAnalysis().stopRequested(); j++) {
                PsbDO psbDO = psbDOs[j];
                if (getContextProject().loggingOn()) {
                  getContextProject().getAnalysis().log(new StringBuffer().
                      append("  psb for datastore...").
                      append(psbDO.toString()).toString());
                }
                ImpactAsset psbIA =
                    getContextProject().getSpecifiedImpactAsset(psbDO);
                psbIA.recordImpact(dStoreImpact, ImpactType.IMPACT_PSB,
                                   srcImpact.isDirectImpact(), impacts);
              }
            }

            TransactionDO transDO = null;
            RunUnitDO ruDO = null;
            DataSetDO dsetDO = null;
            DataStoreDO.OnlineTransactionInfo[] tInfos =
                dStoreDO.getOnlineTransactionInfo();
            // For each online transaction entry, this element's own program is recorded again
            // under the data store impact, followed by its file and the entry's run unit. A
            // transaction is recorded only when that run unit impact exists and is in scope.
            for (int j = 0;
                 j < tInfos.length && !getContextProject().getAnalysis().
                 stopRequested(); j++) {
              DataStoreDO.OnlineTransactionInfo info = tInfos[j];

              ProgramDO compileUnitDO = getMyDataObject().getProgramDO();
              if (compileUnitDO != null) {
                if (getContextProject().loggingOn()) {
                  getContextProject().getAnalysis().log(new StringBuffer().
                      append("  compile Unit for data store...").
                      append(compileUnitDO.toString()).toString());
                }
                ImpactAsset cuIA =
                    getContextProject().getSpecifiedImpactAsset(
                        compileUnitDO);
                Impact cuImpact =
                    cuIA.recordImpact(dStoreImpact,
                                      ImpactType.PROGRAM_CONTAINING_IMPACTED_DATA_ELEMENT,
                                      srcImpact.isDirectImpact(), impacts);

                FileDO cusFileDO = compileUnitDO.getFileDO();
                if (cusFileDO != null) {
                  if (getContextProject().loggingOn()) {
                    getContextProject().getAnalysis().log(new StringBuffer().
                        append("  file/member for data store's compileUnit...").
                        append(cusFileDO.toString()).toString());
                  }
                  ImpactAsset cusFileIA = getContextProject().
                      getSpecifiedImpactAsset(cusFileDO);
                  cusFileIA.recordImpact(cuImpact, ImpactType.REF_IMPACTED_CMPNT,
                                         srcImpact.isDirectImpact(), impacts);
                }

                Impact ruImpact = null;
                ruDO = info.runUnitDO;
                if (ruDO != null) {
                  if (getContextProject().loggingOn()) {
                    getContextProject().getAnalysis().log(new StringBuffer().
                        append("  run unit for data store...").
                        append(ruDO.toString()).toString());
                  }
                  ImpactAsset ruIA =
                      getContextProject().getSpecifiedImpactAsset(ruDO);
                  ruImpact =
                      ruIA.recordImpact(cuImpact, ImpactType.
                                        IMPACT_DS_RU,
                                        srcImpact.isDirectImpact(), impacts);
                }
                transDO = info.transactionDO;
                if (ruImpact != null && ruImpact.inScope()) {

                  if (transDO != null) {
                    if (getContextProject().loggingOn()) {
                      getContextProject().getAnalysis().log(new StringBuffer().
                          append("  transaction for datastore run unit...").
                          append(transDO.toString()).toString());
                    }
                    ImpactAsset transIA =
                        getContextProject().getSpecifiedImpactAsset(transDO);
                    transIA.recordImpact(ruImpact, ImpactType.IMPACT_TRANS,
                                         srcImpact.isDirectImpact(),
                                         impacts);

                    // For segment stores, a transaction with a positive PSB id also has its PSB
                    // recorded, chained from the data store impact and marked indirect.
                    if (dstoreImpactType == ImpactType.IMPACT_DS_SEGMENT) {
                      if (transDO.getPsbId() > 0) {
                        PsbDO psbDO = transDO.getPsbDO();
                        if (getContextProject().loggingOn()) {
                          getContextProject().getAnalysis().log(new StringBuffer().
                              append("  psb for datastore...").
                              append(psbDO.toString()).toString());
                        }
                        ImpactAsset psbIA =
                            getContextProject().getSpecifiedImpactAsset(psbDO);
                        psbIA.recordImpact(dStoreImpact, ImpactType.IMPACT_PSB,
                                           false, impacts);
                      }
                    }
                  }
                }
              }

              // Unlike the batch path, this dataset impact is added to the returned list, and it
              // is recorded even when the element has no program.
              dsetDO = info.dataSetDO;
              if (dsetDO != null) {
                if (getContextProject().loggingOn()) {
                  getContextProject().getAnalysis().log(new StringBuffer().
                      append("  dataset for online datastore...").
                      append(dsetDO.toString()).toString());
                }
                ImpactAsset datasetIA = getContextProject().
                    getSpecifiedImpactAsset(dsetDO);
                Impact.ImpactInfo dSetImpactInfo =
                    new Impact.ImpactInfo(datasetIA, dStoreImpact,
                                          ImpactType.
                                          DATASET_CONTAINING_DATA_ELEMENT,
                                          false);
                dSetImpactInfo.setImpactedOffset(srcImpact.getImpactedOffset());
                dSetImpactInfo.setImpactedLength(srcImpact.getImpactedLength());
                datasetIA.recordImpact(dSetImpactInfo, impacts);
              }
            }
          }
          else {
            // Any data store type other than file, CICS resource or segment records only the data
            // store impact itself.
            if (getContextProject().loggingOn()) {
              getContextProject().getAnalysis().log(
                  "  nothing else to do for MQ DataStore");
            }
          }
        }
      }
    }
    if (getContextProject().loggingOn()) {
      getContextProject().getAnalysis().log(new StringBuffer().
                                            append(" done getIODataStores for ").append
                                            (this.toString()).toString());
      getContextProject().getAnalysis().log(new StringBuffer().
                                            append("   got ").append(impacts.size()).
                                            append(" impacts for srcImpact: ").
                                            append(srcImpact).toString());
    }
    return (Impact[]) impacts.toArray(new Impact[0]);
  } // getIODataStores

  /**
   * Follows an entry point that receives this element as a formal parameter back to its callers
   * and their actual parameters. When tracing forward with back tracing limited by configuration,
   * and at least one entry point exists, only a warning is posted and no callers are recorded.
   */
  private Impact[] getCallingPrograms(Impact srcImpact)
  throws DataObjectException, ImpactAnalysisException {
    List impacts = new LinkedList();
    EntryPointDO[] entryPts = getMyDataObject().getFormalParamEntryPts();
    if (getContextProject().loggingOn()) {
      getContextProject().getAnalysis().log(new StringBuffer().append(" getCallingPrograms (tracing DEA as formal parm in ").append(entryPts.length).append(" entry points)").toString());
    }
    if (entryPts.length > 0 &&
        srcImpact.tracingForward() && IAConfiguration.limitBackTracing()) {
      StringBuffer post = new StringBuffer();
      post.append(DmhMessageText.getText("IAManagement_status_msg_abbrev_callg_pgms", deriveIAName()));
      getContextProject().getAnalysis().postAsWarning(post.toString());
    }
    else {
      for (int i = 0; i < entryPts.length && !getContextProject().getAnalysis().stopRequested(); i++) {
        EntryPointDO epDO = entryPts[i];

        ProgramDO[] callerCUs = epDO.getCallerPrograms();
        if (getContextProject().loggingOn()) {
          getContextProject().getAnalysis().log(new StringBuffer().append(" ").append(callerCUs.length).append(" control transfers from other programs").toString());
        }
        for (int j = 0; j < callerCUs.length && !getContextProject().getAnalysis().stopRequested(); j++) {
          ProgramDO callerProgDO = callerCUs[j];
          if (getContextProject().loggingOn()) {
            getContextProject().getAnalysis().log(new StringBuffer().
                                                  append(callerProgDO.toString()).
                                                  append("  calls ").append(epDO.
                toString()).
                                                  append("(...").append(
                getMyDataObject().getDataElementName()).
                                                  append("...)").toString());
          }
          if (getContextProject().loggingOn()) {
            getContextProject().getAnalysis().log(new StringBuffer().
                                                  append(
                "  calling program for de in entry point...").append(callerProgDO.toString()).toString());
          }
          ImpactAsset cuIA =
              getContextProject().getSpecifiedImpactAsset(callerProgDO);
          // Each caller program is recorded as calling with an impacted parameter; its file is
          // then recorded beneath it.
          Impact cuImpact =
              cuIA.recordImpact(srcImpact,
                                ImpactType.PROGRAM_CALLING_WITH_IMPACTED_PARM,
                                srcImpact.isDirectImpact(), impacts);

          FileDO cusFileDO = callerProgDO.getFileDO();
          if (cusFileDO != null) {
            if (getContextProject().loggingOn()) {
              getContextProject().getAnalysis().log(new StringBuffer().
                  append("  file/member for caller compileUnit...").
                  append(cusFileDO.toString()).toString());
            }
            ImpactAsset cusFileIA = getContextProject().getSpecifiedImpactAsset(
                cusFileDO);
            cusFileIA.recordImpact(cuImpact, ImpactType.REF_IMPACTED_CMPNT,
                                   srcImpact.isDirectImpact(), impacts);
          }

          // Only in-scope callers have their actual parameters followed. A parameter that already
          // has an original-data-element impact anywhere in the project is skipped, which stops
          // call loops from repeating.
          if (cuImpact.inScope()) {

            DataElementDO[] actualDEParms =
                getMyDataObject().getCallerProgramsActualParamDEAs(epDO,
                callerProgDO);
            if (getContextProject().loggingOn()) {
              getContextProject().getAnalysis().log(new StringBuffer().
                  append("   used in ").append(actualDEParms.length).
                  append(" actual DE params").toString());
            }
            for (int k = 0;
                 k < actualDEParms.length &&
                 !getContextProject().getAnalysis().stopRequested(); k++) {
              DataElementDO parmDEADO = actualDEParms[k];
              ImpactAsset parmDeaIA =
                  getContextProject().getSpecifiedImpactAsset(parmDEADO);
              Impact foundImpact =
                  getContextProject().findSimilarImpactOnAsset(parmDeaIA,
                  ImpactType.ORIGINAL_DATA_ELEMENT);
              if (foundImpact == null) {
                if (getContextProject().loggingOn()) {
                  getContextProject().getAnalysis().log(new StringBuffer()
                      .append(
                      "  calling parm for impacted dea...")
                      .append(parmDEADO
                      .toString()).toString());
                }
                // shift the impacted offset onto the actual parameter
                int workingImpactedOffset = parmDEADO.getPhysicalOffset() +
                    (srcImpact.
                     getImpactedOffset() - srcImpact.getOffset());
                int workingImpactedLength =
                    srcImpact.getImpactedLength();

                Impact.ImpactInfo parmDeaImpactInfo =
                    new Impact.ImpactInfo(parmDeaIA, cuImpact,
                                          ImpactType.
                                          ORIGINAL_DATA_ELEMENT,
                                          srcImpact.isDirectImpact());
                parmDeaImpactInfo.setOffset(parmDEADO.getPhysicalOffset());
                parmDeaImpactInfo.setLength(parmDEADO.getPhysicalLength());
                parmDeaImpactInfo.setImpactedOffset(workingImpactedOffset);
                parmDeaImpactInfo.setImpactedLength(workingImpactedLength);
                parmDeaIA.recordImpact(parmDeaImpactInfo, impacts);
              }
            }
          }
          else if (getContextProject().loggingOn()) {
            getContextProject().getAnalysis().log(
                "  program out of scope of IA, won't analyze further here.");
          }
        }
      }
    }
    return (Impact[]) impacts.toArray(new Impact[0]);
  }

  // Gets the formal parameters of the programs targeted by control transfers
  // that pass the impacted DE...
  private Impact[] getCalledPrograms(Impact srcImpact)
  throws DataObjectException, ImpactAnalysisException {
    // Each formal parameter is always recorded as an entry point receiving impacted data, traced
    // forward. A second, original-data-element impact is added only when none exists yet, so the
    // parameter is then traced inside the called program.
    List impacts = new LinkedList();
    ControlTransferDO[] controlTransfers = getMyDataObject().getControlTransfers();
    if (getContextProject().loggingOn()) {
      getContextProject().getAnalysis().log(new StringBuffer().append(" getCalledPrograms: ").append(controlTransfers.length).append(" control transfers to other programs for impact: ").append(srcImpact).toString());
    }

    for (int i = 0; i < controlTransfers.length && !getContextProject().getAnalysis().stopRequested(); i++) {
      ControlTransferDO ctDO = controlTransfers[i];
      // The literal text is used only in the log line.
      String transferTarget = ctDO.getLiteralText();
      ProgramDO[] targetCUs = ctDO.getTargetPrograms();
      if (getContextProject().loggingOn()) {
        getContextProject().getAnalysis().log(new StringBuffer().append(" ").append(targetCUs.length).append(" control transfers to: ").append(transferTarget).append(" ").append(ctDO).toString());
      }
      for (int j = 0; j < targetCUs.length && !getContextProject().getAnalysis().stopRequested(); j++) {
        ProgramDO targetCU = targetCUs[j];
        DataElementDO[] formalParmDEAs = ctDO.getFormalParmDEs(targetCU);
        if (getContextProject().loggingOn()) {
          getContextProject().getAnalysis().log(new StringBuffer().append("  ").append(formalParmDEAs.length).append(" formal parameters in target program: ").append(targetCU).toString());
        }
        for (int k = 0; k < formalParmDEAs.length && !getContextProject().getAnalysis().stopRequested(); k++) {
          DataElementDO formalParmDEA = formalParmDEAs[k];
          ImpactAsset formalParmDeaIA =
              getContextProject().getSpecifiedImpactAsset(formalParmDEA);

          // shift the impacted offset onto the formal parameter
          int workingImpactedOffset =
              formalParmDEA.getPhysicalOffset() +
              (srcImpact.getImpactedOffset() - srcImpact.getOffset());
          int workingImpactedLength = srcImpact.getImpactedLength();

          if (getContextProject().loggingOn()) {
            getContextProject().getAnalysis().log(new StringBuffer().
                                                  append(
                "  transfer target's formal paremeter DE...").append(
                formalParmDEA.toString()).toString());
          }
          // always record the formal parm, traced forward
          Impact.ImpactInfo formalParmImpactInfo =
              new Impact.ImpactInfo(formalParmDeaIA, srcImpact,
                                    ImpactType.EP_RECEIVING_IMPACTED_DATA_ELEMENT,
                                    srcImpact.isDirectImpact());
          formalParmImpactInfo.setAssetMemberId(formalParmDEA.getFileId());
          // The sequence records which actual parameter position of the control transfer maps to
          // this formal parameter.
          formalParmImpactInfo.setSequence(ctDO.getActualParmSequence());

          formalParmImpactInfo.setOffset(formalParmDEA.getPhysicalOffset());
          formalParmImpactInfo.setLength(formalParmDEA.getPhysicalLength());
          formalParmImpactInfo.setImpactedOffset(workingImpactedOffset);
          formalParmImpactInfo.setImpactedLength(workingImpactedLength);
          formalParmImpactInfo.setDataTypeCd(formalParmDEA.getDataTypeCode());
          formalParmImpactInfo.setTraceDirection(1);
          // The receiving impact is recorded with no list, so it is not returned; it serves only
          // as the parent of the data element impact below.
          Impact parmImpact = formalParmDeaIA.recordImpact(formalParmImpactInfo, null);

          // The check looks only for original-data-element impacts, so the receiving impact just
          // recorded does not count.
          Impact foundImpact =
              getContextProject().findSimilarImpactOnAsset(formalParmDeaIA,
              ImpactType.ORIGINAL_DATA_ELEMENT);
          if (foundImpact == null) {
            if (getContextProject().loggingOn()) {
              getContextProject().getAnalysis().log(new StringBuffer().append("  called parm for impacted dea...").append(formalParmDEA.toString()).toString());
            }
            // record dea right away, because we're tracing forward
            ImpactAsset deaIA = getContextProject().getSpecifiedImpactAsset(formalParmDEA);
            Impact.ImpactInfo deaImpactInfo =
                new Impact.ImpactInfo(deaIA, parmImpact,
                                      ImpactType.ORIGINAL_DATA_ELEMENT,
                                      srcImpact.isDirectImpact());
            deaImpactInfo.setOffset(formalParmDEA.getPhysicalOffset());
            deaImpactInfo.setLength(formalParmDEA.getPhysicalLength());
            deaImpactInfo.setImpactedOffset(workingImpactedOffset);
            deaImpactInfo.setImpactedLength(workingImpactedLength);
            deaImpactInfo.setAssetMemberId(formalParmDEA.getFileId());
            deaImpactInfo.setTraceDirection(1);
            deaIA.recordImpact(deaImpactInfo, impacts);
          }
        }

      }
    }
    return (Impact[]) impacts.toArray(new Impact[0]);
  }

  /**
   * Matches only the exact start and end pair that was recorded; a scanned range 10 to 20 does not
   * cover a later request for 12 to 15.
   */
  private boolean haveOverlapDEAsBetween(int offsetStart, int offsetEnd) {
    boolean haveOverlapDEAs = false;
    Integer oStart = new Integer(offsetStart);
    if (_haveOverlapDEAsBetween != null &&
        _haveOverlapDEAsBetween.containsKey(oStart)) {
      List oEnds = (List)_haveOverlapDEAsBetween.get(oStart);
      Integer oEnd = new Integer(offsetEnd);
      if (oEnds.contains(oEnd)) {
        haveOverlapDEAs = true;
      }
    }
    return haveOverlapDEAs;
  }
  /**
   * Creates the map on first use and appends the end offset under its start offset. Recording the
   * same pair twice leaves a single entry.
   */
  private void processedOverlapDEAsBetween(int offsetStart, int offsetEnd) {
    if (_haveOverlapDEAsBetween == null) {
      _haveOverlapDEAsBetween = new HashMap();
    }
    Integer oStart = new Integer(offsetStart);
    Integer oEnd = new Integer(offsetEnd);
    List oEnds = null;
    if (_haveOverlapDEAsBetween.containsKey(oStart)) {
      oEnds = (List)_haveOverlapDEAsBetween.get(oStart);
    }
    else {
      oEnds = new ArrayList();
      _haveOverlapDEAsBetween.put(oStart, oEnds);
    }
    if (!oEnds.contains(oEnd)) {
      oEnds.add(oEnd);
    }
  }

  /**
   * Presence of a key alone means the pair was compared, whatever the stored result is.
   */
  private boolean hasBeenComparedToStructure(DataElementIA otherStructure) {
    boolean compared = false;
    if (_comparedStructureResults != null &&
        _comparedStructureResults.containsKey(otherStructure)) {
      compared = true;
    }
    return compared;
  }
  /**
   * Returns false both for a stored dissimilar result and for a pair never compared, so callers
   * check hasBeenComparedToStructure first.
   */
  private boolean getStructureComparisonResult(DataElementIA otherStructure) {
    boolean compResult = false;
    if (_comparedStructureResults != null &&
        _comparedStructureResults.containsKey(otherStructure)) {
      Boolean results = (Boolean)_comparedStructureResults.get(otherStructure);
      compResult = results.booleanValue();
      if (getContextProject().loggingOn()) {
        if (compResult) {
          getContextProject().getAnalysis().log(new StringBuffer().
                                                append(
              "   already compared and found similar    : ").
                                                append(otherStructure).
                                                toString());
        }
        else {
          getContextProject().getAnalysis().log(new StringBuffer().
                                                append(
              "   already compared and found dis-similar: ").
                                                append(otherStructure).
                                                toString());
        }
      }
    }
    return compResult;
  }

  /**
   * Replaces any earlier result for the same structure with the new one.
   */
  private void setStructureComparisonResult(DataElementIA otherStructure,
                                            boolean compResults) {
    if (_comparedStructureResults == null) {
      _comparedStructureResults = new HashMap();
    }
    if (_comparedStructureResults.containsKey(otherStructure)) {
      _comparedStructureResults.remove(otherStructure);
    }
    _comparedStructureResults.put(otherStructure, new Boolean(compResults));
  }

  /**
   * FILLER elements are never recorded. An element under the same root structure always is. Any
   * other element is recorded only if its structure is similar to this element's root structure.
   */
  private boolean recordOverlapImpacted(DataElementIA overlapDEIA)
      throws DataObjectException, ImpactAnalysisException {
    boolean record = false;

    if (overlapDEIA.getMyDataObject().isFiller()) {
      if (getContextProject().loggingOn()) {
        getContextProject().getAnalysis().log(new StringBuffer().append("  don't record FILLER DEA: ").append(overlapDEIA).toString());
      }
    }
    else {

      DataElementDO myRootDEDO = getMyDataObject().getRootDEADO();
      DataElementDO overlapRootDEDO = overlapDEIA.getMyDataObject().getRootDEADO();
      if (myRootDEDO.equals(overlapRootDEDO)) {
        record = true;
        if (getContextProject().loggingOn()) {
          getContextProject().getAnalysis().log(new StringBuffer().append("  record DEA in the same structure: ").append(overlapDEIA).toString());
        }
      }
      else {
        if (inSimilarOverlayingStructure(overlapDEIA)) {
          record = true;
          if (getContextProject().loggingOn()) {
            getContextProject().getAnalysis().log(new StringBuffer().append("  record DEA in a similar overlay structure: ").append(overlapDEIA).toString());
          }
        }
        else if (getContextProject().loggingOn()) {
          getContextProject().getAnalysis().log(new StringBuffer().append("  DEA in non-similar overlay structure: ").append(overlapDEIA).toString());
        }
      }
    }
    return record;
  }

  /**
   * Decides whether a recorded overlap is traced further. Both ranges are inclusive, and a zero
   * length is clamped so the end equals the start. A parent that is absent always counts as
   * aligned.
   */
  private boolean traceOverlap(DataElementIA overlapDEIA)
      throws DataObjectException {
    boolean trace = true;

    // trace only if the non-shared ends of the two DEAs align with their parents
    DataElementDO overlapDEDO = overlapDEIA.getMyDataObject();
    int myStartOffset = getMyDataObject().getPhysicalOffset();
    int myEndOffset = myStartOffset + getMyDataObject().getPhysicalLength() - 1;
    if (myEndOffset < myStartOffset) {
      myEndOffset = myStartOffset;
    }
    int overlapStartOffset = overlapDEDO.getPhysicalOffset();
    int overlapEndOffset = overlapStartOffset + overlapDEDO.getPhysicalLength() - 1;
    if (overlapEndOffset < overlapStartOffset) {
      overlapEndOffset = overlapStartOffset;
    }

    // Same start: tracing stops only when this element is longer and the overlap's parent does not
    // end where this element ends. For example, this element at 10 to 17 and the overlap at 10 to
    // 13 need the overlap's parent to end at 17.
    if (myStartOffset == overlapStartOffset) {
      if (myEndOffset > overlapEndOffset &&
          !overlapDEIA.parentAlignsWithEnd(myEndOffset)) {
        trace = false;
      }
    }
    else if (myStartOffset > overlapStartOffset) {
      // The overlap starts first and this element runs past its end, so the two only partly cross;
      // such overlaps are never traced.
      if (myEndOffset > overlapEndOffset) {
        trace = false;
      }
      else if (myEndOffset == overlapEndOffset) {
        if (!parentAlignsWithStart(overlapStartOffset)) {
          trace = false;
        }
      }
      else if (!parentAlignsWithStart(overlapStartOffset) ||
          !parentAlignsWithEnd(overlapEndOffset)) {
        trace = false;
      }
    }
    else { // myStartOffset < overlapStartOffset
      // The overlap lies strictly inside this element, so the overlap's parent must start and end
      // exactly where this element does.
      if (myEndOffset > overlapEndOffset) {
        // need both ends of the overlap's parent to align
        if (!overlapDEIA.parentAlignsWithStart(myStartOffset) ||
            !overlapDEIA.parentAlignsWithEnd(myEndOffset)) {
          trace = false;
        }
      }
      else { // myEndOffset <= overlapEndOffset
        // With equal ends the overlap is traced. When this element ends first, this element's
        // parent must end where the overlap ends.
        if (myEndOffset < overlapEndOffset) {
          if (!parentAlignsWithEnd(overlapEndOffset)) {
            trace = false;
          }
        }
      }
    }
    if (getContextProject().loggingOn()) {
      if (trace) {
        getContextProject().getAnalysis().log(new StringBuffer().append("    trace overlap DEA: ").append(overlapDEIA).toString());
      }
      else {
        getContextProject().getAnalysis().log(new StringBuffer().append("    (don't trace overlap DE ").append(overlapDEIA).append(")").toString());

      }
    }

    return trace;
  }

  // true if there is no parent or the parent starts at the given offset
  private boolean parentAlignsWithStart(int startOffset)
      throws DataObjectException {
    boolean starts = false;
    DataElementDO parentDEDO = getMyDataObject().getParentDEADO();
    if (parentDEDO == null ||
        parentDEDO != null && parentDEDO.getPhysicalOffset() == startOffset) {
      starts = true;
    }
    return starts;
  }

  // true if there is no parent or the parent ends at the given offset
  private boolean parentAlignsWithEnd(int endOffset) throws DataObjectException {
    boolean ends = true;
    DataElementDO parentDEDO = getMyDataObject().getParentDEADO();
    if (parentDEDO != null) {
      int parentEndOffset = parentDEDO.getPhysicalOffset() +
          parentDEDO.getPhysicalLength() - 1;
      // A parent with zero length is treated as ending at its own start offset.
      if (parentEndOffset < parentDEDO.getPhysicalOffset()) {
        parentEndOffset = parentDEDO.getPhysicalOffset();
      }
      if (parentEndOffset != endOffset) {
        // this offset is not at the end of our parent...,
        // so it's (maybe) overlaying something
        ends = false;
      }
    }
    return ends;
  }

  /**
   * Three tests are tried in order: same root structure, my root similar to the overlay's root,
   * and my root similar to the overlay element itself. Comparisons run on my root's asset, so
   * their cached results live in that root asset's map rather than this one's.
   */
  private boolean inSimilarOverlayingStructure(DataElementIA overlayDEIA)
      throws ImpactAnalysisException, DataObjectException {
    DataElementDO myRootDEDO = getMyDataObject().getRootDEADO();
    DataElementIA myRootDEIA = (DataElementIA)getContextProject().getSpecifiedImpactAsset(myRootDEDO);
    DataElementDO overlayRootDEDO = overlayDEIA.getMyDataObject().getRootDEADO();
    DataElementIA overlayRootDEIA = (DataElementIA)getContextProject().getSpecifiedImpactAsset(overlayRootDEDO);

    boolean similar = false;
    // same root, or my root structure is similar to the overlay's root or to the overlay itself
    if (myRootDEDO.equals(overlayRootDEDO)) {
      similar = true;
    }
    if (similar == false) {
      similar = myRootDEIA.isSimilarToOverlaidStructure(overlayRootDEIA);
      if (similar == false) {
        similar = myRootDEIA.isSimilarToOverlaidStructure(overlayDEIA);
      }
    }

    return similar;
  }

  /**
   * Compares the layout of two structures by their children's start and end offsets and caches the
   * result for the pair. A stop request cuts the loops short, and whatever result follows is still
   * cached.
   */
  private boolean isSimilarToOverlaidStructure(DataElementIA overlaidDEIA)
      throws DataObjectException {
    // checks that the children of both structures align

    boolean isSimilar = false;

    if (hasBeenComparedToStructure(overlaidDEIA)) {
      return getStructureComparisonResult(overlaidDEIA);
    }

    // collect unique start offsets (with end offsets) of my children,
    // plus my own offset/length
    int myStartOffset = getPhysicalOffset();
    int myEndOffset = getPhysicalOffset() + getPhysicalLength() - 1;
    DataElementDO[] myChildDOs = getMyDataObject().getChildDOs();
    SortedMap myChildDOsOffsets = new TreeMap();

    // Keyed by start offset, so the first child seen at a start offset wins and later children
    // starting there are ignored.
    for (int i=0; i < myChildDOs.length && !getContextProject().getAnalysis().stopRequested(); i++) {
      Integer thisChildDOStartOffset = new Integer(myChildDOs[i].getPhysicalOffset());
      Integer thisChildDOEndOffset = new Integer(myChildDOs[i].getPhysicalOffset() +
                                                 myChildDOs[i].getPhysicalLength() - 1);
      if (!myChildDOsOffsets.containsKey(thisChildDOStartOffset)) {
        myChildDOsOffsets.put(thisChildDOStartOffset,thisChildDOEndOffset);
      }
    }
    Integer myStartOffsetInteger = new Integer(myStartOffset);
    Integer myEndOffsetInteger = new Integer(myEndOffset);
    // The structure's own range is added only when no child already starts at its offset, so each
    // map holds at least one entry.
    if (!myChildDOsOffsets.containsKey(myStartOffsetInteger)) {
      myChildDOsOffsets.put(myStartOffsetInteger, myEndOffsetInteger);
    }

    // same for the overlaid structure
    DataElementDO[] overlayChildDOs = overlaidDEIA.getMyDataObject().getChildDOs();
    int overlayStartOffset = overlaidDEIA.getPhysicalOffset();
    int overlayEndOffset = overlaidDEIA.getPhysicalOffset() + overlaidDEIA.getPhysicalLength()-1;
    SortedMap overlayChildDOsOffsets = new TreeMap();

    for (int i=0; i < overlayChildDOs.length && !getContextProject().getAnalysis().stopRequested(); i++) {
      Integer thisChildDOStartOffset = new Integer(overlayChildDOs[i].getPhysicalOffset());
      Integer thisChildDOEndOffset = new Integer(overlayChildDOs[i].getPhysicalOffset() +
                                                 overlayChildDOs[i].getPhysicalLength() - 1);
      if (!overlayChildDOsOffsets.containsKey(thisChildDOStartOffset)) {
        overlayChildDOsOffsets.put(thisChildDOStartOffset,thisChildDOEndOffset);
      }
    }
    Integer overlayStartOffsetInteger = new Integer(overlayStartOffset);
    Integer overlayEndOffsetInteger = new Integer(overlayEndOffset);
    if (!overlayChildDOsOffsets.containsKey(overlayStartOffsetInteger)) {
      overlayChildDOsOffsets.put(overlayStartOffsetInteger, overlayEndOffsetInteger);
    }

    // check for alignment of both start and end offsets in all children...
    Iterator overlayOffsetsIt = overlayChildDOsOffsets.entrySet().iterator();
    Collection myStartOffsets = myChildDOsOffsets.keySet();
    Collection myEndOffsets = myChildDOsOffsets.values();
    boolean overlayChildAligned = true;
    while (overlayOffsetsIt.hasNext() && overlayChildAligned && !getContextProject().getAnalysis().stopRequested()) {
      Map.Entry overlayStartEnd = (Map.Entry)overlayOffsetsIt.next();
      Integer overlayChildDOsStartOffset = (Integer)overlayStartEnd.getKey();
      Integer overlayChildDOsEndOffset = (Integer)overlayStartEnd.getValue();
      if (myStartOffsets.contains(overlayChildDOsStartOffset) && myEndOffsets.contains(overlayChildDOsEndOffset)) {
        overlayChildAligned = true;
      }
      else {
        overlayChildAligned = false;
      }
    }
    if (overlayChildAligned) {
      isSimilar = overlayChildAligned;
    }
    else {
      Iterator myStartOffsetsIt = myChildDOsOffsets.keySet().iterator();
      Iterator overlayStartOffsetsIt = overlayChildDOsOffsets.keySet().iterator();
      boolean similarSoFar = true;
      boolean done=false;

      // Both maps hold at least the structure's own entry, so these first next() calls always
      // succeed.
      Integer thisMyStartOffset = (Integer)myStartOffsetsIt.next();
      Integer thisOverlayStartOffset = (Integer)overlayStartOffsetsIt.next();

      // walk both sorted offset lists side by side
      while (similarSoFar && !done && !getContextProject().getAnalysis().stopRequested()) {
        // Reset on each step, so any branch that ends the walk without setting it yields
        // dissimilar.
        similarSoFar = false;

        Integer thisMyEndOffset = (Integer)myChildDOsOffsets.get(thisMyStartOffset);
        Integer thisOverlayEndOffset = (Integer)overlayChildDOsOffsets.get(thisOverlayStartOffset);
        if (thisOverlayStartOffset.intValue() == thisMyStartOffset.intValue() &&
            thisOverlayEndOffset.intValue() == thisMyEndOffset.intValue()) {
          // exact match
          similarSoFar = true;
          if (overlayStartOffsetsIt.hasNext()) {
            thisOverlayStartOffset = (Integer)overlayStartOffsetsIt.next();
          }
          else {
            done = true;
          }
          if (myStartOffsetsIt.hasNext()) {
            thisMyStartOffset = (Integer)myStartOffsetsIt.next();
          }
          else {
            done = true;
          }
        }
        // same start offset
        else if (thisOverlayStartOffset.intValue() == thisMyStartOffset.intValue()) {
          if (thisOverlayEndOffset.intValue() < thisMyEndOffset.intValue()) {
            // overlay dea's end is smaller, we have to go through others...
            similarSoFar = true;
            if (overlayStartOffsetsIt.hasNext()) {
              thisOverlayStartOffset = (Integer)overlayStartOffsetsIt.next();
            }
            else {
              done = true;
            }
          }
          // overlay is longer than me
          else if (thisOverlayEndOffset.intValue() > thisMyEndOffset.intValue()) {
            done = true;
          }
        }
        // same end offset
        else if (thisMyEndOffset.intValue() == thisOverlayEndOffset.intValue()) {
          if (thisOverlayStartOffset.intValue() > thisMyStartOffset.intValue()) {
            // overlay's offset is bigger, we have to go through others...
            similarSoFar = true;
            if (overlayStartOffsetsIt.hasNext()) {
              thisOverlayStartOffset = (Integer)overlayStartOffsetsIt.next();
            }
            else {
              done = true;
            }
            if (myStartOffsetsIt.hasNext()) {
              thisMyStartOffset = (Integer)myStartOffsetsIt.next();
            }
            else {
              done = true;
            }
          }
          // overlay starts before me
          else if (thisOverlayStartOffset.intValue() < thisMyStartOffset.intValue()) {
            done = true;
          }
        }
        // overlay enclosed in us
        else if (
            (thisOverlayStartOffset.intValue() > thisMyStartOffset.intValue()) &&
            (thisOverlayEndOffset.intValue() < thisMyEndOffset.intValue()) ) {
          similarSoFar = true;
          if (overlayStartOffsetsIt.hasNext()) {
            thisOverlayStartOffset = (Integer)overlayStartOffsetsIt.next();
          }
          else {
            done = true;
          }
        }
        else {
          // Partial overlaps that share neither a start nor an end, or an overlay entry that
          // begins after mine has ended, end the walk as dissimilar. Once either list runs out,
          // the walk ends with the result of the last step.
          done = true;
        }
      }
      isSimilar = similarSoFar;
    }
    // Stored on the asset this method runs on, keyed by the compared structure.
    setStructureComparisonResult(overlaidDEIA, isSimilar);

    return isSimilar;
  }

  public boolean likeALiteral() throws DataObjectException {
    return getMyDataObject().likeALiteral();
  }

  /**
   * Package-visible; overrides the lazily built unique name for all later getUniqueName calls.
   */
  void setUniqueName(String name) {
    _uniqueName = name;
  }

  /**
   * Appends the physical offset and length to the inherited text. This string identifies the
   * element in the log lines written throughout this class.
   */
  public final String toString() {
    StringBuffer s = new StringBuffer();
    s.append(super.toString()).append(" (pOffset/pLength: ").append(getPhysicalOffset()).append("/").append(getPhysicalLength()).append(")");
    return s.toString();
  }
}
