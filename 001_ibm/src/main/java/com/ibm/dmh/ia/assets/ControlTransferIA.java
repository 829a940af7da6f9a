package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.zos.ControlTransferDO;
import com.ibm.dmh.dataobj.zos.FileDO;
import com.ibm.dmh.dataobj.zos.ProgramDO;
import com.ibm.dmh.ia.Impact;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAssetImpl;
import com.ibm.dmh.ia.ImpactProject;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Impact Asset that is a control transfer
 */

public class ControlTransferIA extends ImpactAssetImpl {
	static final String copyright =
	"Licensed Material - Property of IBM\n" +
	"5655-D92\n" +
	"(C) Copyright IBM Corp. 2004\n" + 
	"The source code for this program is not published or otherwise\n" + 
	"divested of its trade secrets, irrespective of what has been\n" +
	"deposited with the U.S. Copyright Office.";
	
  /**
   * Get control transfer data object from unique key 
   *  
   * @param key unique key for the data object
   */
  public static ControlTransferDO getDataObject(DataObjectKey key) throws DataObjectException {
    return new ControlTransferDO(key);
  }

  /**
   * Construct impact asset for the control transfer.
   * 
   * @param dataObj the DO for the asset
   */
  public ControlTransferIA(AssetDataObject dataObj, ImpactProject project) throws ImpactAnalysisException {
    super(dataObj, project);   
  }

  /*
   * @see com.ibm.dmh.ia.ImpactAssetImpl#getImpacts
   */
  public Impact[] getImpacts(Impact sourceImpact) throws ImpactAnalysisException, DataObjectException
  {
    // This asset records no impacts of its own. The whole result comes from the program's
    // getMainFileAndProgramImpacts.
    List impacts = new LinkedList();
  	
    // A control transfer impacts its file/member, if it exists, and its program
    FileDO cXfersFileDO = getMyDataObject().getFileDO();
    // Stays null when the file DO is null or does not exist. The program call below then receives
    // null for the file.
    FileIA cXfersFileIA = null;
    if (cXfersFileDO != null && cXfersFileDO.exists()) {    
      if (getContextProject().loggingOn()) {
        getContextProject().getAnalysis().log(" file/member with ControlXfer..." + cXfersFileDO.toString());
      } 
      // The cast requires the project to map a FileDO to a FileIA.
      cXfersFileIA = (FileIA)getContextProject().getSpecifiedImpactAsset(cXfersFileDO);    
    }
  	
    // Unlike the file, the program DO is used without a null check, so every control transfer must
    // carry one.
    ProgramDO compileUnitDO = getMyDataObject().getProgramDO();
    ProgramIA cXfersCUIA =  null;
    if (getContextProject().loggingOn()) {
      getContextProject().getAnalysis().log(" program with ControlXfer..." + compileUnitDO.toString());
    } 
    // The cast requires the project to map a ProgramDO to a ProgramIA.
    cXfersCUIA = (ProgramIA)getContextProject().getSpecifiedImpactAsset(compileUnitDO);
    impacts.addAll(Arrays.asList(cXfersCUIA.getMainFileAndProgramImpacts(sourceImpact, cXfersFileIA)));
 
    return (Impact[])impacts.toArray(new Impact[0]);
  }

  /* 
   * return data object for this IA typed to the data object subclass 
   */
  private ControlTransferDO getMyDataObject() {
    // The cast requires the constructor's data object to be a ControlTransferDO.
    return (ControlTransferDO) getDataObject();
  }

}
