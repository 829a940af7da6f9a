package com.ibm.dmh.graph;

import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model.DmhComponentMember;
import com.ibm.dmh.model.DmhComponentProject;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhMetaComponent;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model.DmhScope;
import com.ibm.dmh.model.DmhSourceLocation;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.DataSet;
import com.ibm.dmh.ui.Prop;
import com.ibm.dmh.ui.QueryService;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhTimer;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.ConfigRuntimeException;
import com.ibm.wsaa.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.GZIPOutputStream;

import javax.servlet.RequestDispatcher;

public class DmhProjectImpactDiagram {

  static final String copyright =
    "Licensed Material - Property of Example Corp" + "\n" +
    "5655-D92"                            + "\n" +
    "(C) Copyright Example Corp. 2000, 2004"  + "\n" +
    "The source code for this program is not published or otherwise"
    + "\n" +
    "divested of its trade secrets, irrespective of what has been"
    + "\n" +
    "deposited with the U.S. Copyright Office.";

  // --------------------------------------
  // field initialization
  // --------------------------------------
  DmhRequest dmhRequest = null;
  DmhComponentProject project = null;
  Map variables = new HashMap();
  double diagramWidth = 400;
  double diagramHeight = 400;

  // --------------------------------------
  // DmhProjectImpactDiagram
  // --------------------------------------
  public DmhProjectImpactDiagram(DmhRequest dmhRequest,
      DmhComponentProject project) {
    this.dmhRequest = dmhRequest;
    this.project = project;
  }

  // --------------------------------------
  // renderDiagram
  // --------------------------------------
  public void renderDiagram(PrintWriter out) {
    DmhTimer timer = null;
    if (DmhTimer.isEnabled())
      timer = new DmhTimer("Render Project Impact diagram");
    try {
      // generate the svg document in memory
      // calculate the substitution variables used by the diagram
      String diagram = "";
      // Seed types above 99 are drawn with the distributed diagram. All others use the MVS
      // diagram. Both fill the same variables map.
      if (project.getProjectSeedType() > AssetType.ID_MAX_MVS){
        calcDistVariables();
        DmhIAOverviewDiagram ia = new DmhIAOverviewDiagram();
        ia.putVariables(variables);
        diagram = ia.getDistributedDiagram().toString();
      } else {
        calcMVSVariables();
        DmhIAOverviewDiagram ia = new DmhIAOverviewDiagram();
        ia.putVariables(variables);
        diagram = ia.getMVSDiagram().toString();
      }
      // The size is read from the substituted SVG text, so it reflects the actual viewBox.
      calcDiagramSize(diagram);

      // clear the filter
      dmhRequest.getScope().setFilter("");

      // write diagram to a file
      File svgFile = writeDiagramSVGFile(diagram);

      // reference file from the browser
      String url = "DmhPageServlet/" + svgFile.getName();

      DmhSVGEmbedFileInfo bean = new DmhSVGEmbedFileInfo();
      bean.setSvgFileName(url);
      bean.setDiagramTooLarge(false);
      bean.setDiagramAvailable(true);
      bean.setSimpleEmbed(true);
      // The cast truncates, e.g. 359.9 becomes 359.
      bean.setWidth((int) diagramWidth);
      bean.setHeight((int) diagramHeight);

      // The bean is stored as a request attribute before the include, so the included page sees it
      // under "dmhSVGBean".
      dmhRequest.getRequest().setAttribute("dmhSVGBean", bean);

      // create the JSP
      try {
        RequestDispatcher rd =
          dmhRequest.getRequest().
          getRequestDispatcher("/DmhComponentGraph.jsp");
        rd.include(dmhRequest.getRequest(), dmhRequest.getResponse());
      }
      catch(Exception e) {
        DmhLog.writeAlways("Diagram exception", e);
      }
    }
    finally {
    }
    // This runs only when nothing escaped above, so failed renders write no timing.
    if (timer != null)
      timer.writeResult(true);
  }

  private void calcDiagramSize(String diagram) {
    // first find the viewBox attribute...
    // it's of the form viewBox="x y width height"

    int vb = diagram.indexOf("viewBox");
    // "viewBox" is 7 characters, so vb + 8 is the character after '=', taken as the quote. The
    // value starts at vb + 9. This assumes no space around the '='.
    String quote = diagram.substring(vb + 8, vb + 9);
    // should be " or '
    int q = diagram.indexOf(quote, vb + 9);
    String viewBox = diagram.substring(vb + 9, q);
    StringTokenizer tokens = new StringTokenizer(viewBox);
    // now tokens has
    // x
    // y
    // width
    // height
    if (tokens.countTokens() > 3) {
      String xStr = tokens.nextToken();
      String yStr = tokens.nextToken();
      String widthStr = tokens.nextToken();
      String heightStr = tokens.nextToken();
      // get widths, but add room for margin
      try {
        // The size covers the origin offset plus the extent, then adds 20%. Example: viewBox="0 0
        // 500 300" gives 600 by 360.
        diagramWidth = Double.valueOf(xStr).doubleValue() +
                         Double.valueOf(widthStr).doubleValue();
        diagramHeight = Double.valueOf(yStr).doubleValue() +
                          Double.valueOf(heightStr).doubleValue();

        diagramWidth = diagramWidth * 1.2;
        diagramHeight = diagramHeight * 1.2;
      }
      catch(NumberFormatException e) {
      }
    }
  }

  /**
   * types holds any of S, D, I, B: seed, direct, indirect and boundary counts.
   */
  class VarSourceInfo {
    String name;
    String types;
    int compTypeId;
    VarSourceInfo(String name, String types, int compTypeId) {
      this.name = name;
      this.types = types;
      this.compTypeId = compTypeId;
    }
    boolean isSeed() {
      return types.indexOf("S") > -1;
    }
    boolean isDirect() {
      return types.indexOf("D") > -1;
    }
    boolean isIndirect() {
      return types.indexOf("I") > -1;
    }
    boolean isBoundary() {
      return types.indexOf("B") > -1;
    }
    String getName() {
      return name;
    }
    int getComponentTypeId() {
      return compTypeId;
    }
    void setComponentTypeId(int id) {
      compTypeId = id;
    }
  }

  // --------------------------------------
  // calcMVSVariables
  // --------------------------------------
  void calcMVSVariables() {
    if (DmhLog.isEnabled)
      DmhLog.write("getVariables()");

    /*
    -- "S" = collect Seed counts
    -- "D" = collect Direct Impact counts
    -- "I" = collect Indirect Impact counts
    -- "B" = collect Boundary counts
    */

    // define all the queries we are going to run
    // each one is in the "fast" format
    // we'll concatenate them with UNION ALL
    // five columns will be returned: compid, prefix, varname, filter, count
    
    //prefix values can be:
    //DIRECT_
    //INDIRECT_
    //SEED_
    //or empty

    // varName, types, componentId
    VarSourceInfo[] varInfo = new VarSourceInfo[] {
      new VarSourceInfo("SEED", "S", 0),
      // note we will examine which seed component to get the actual id
      new VarSourceInfo("CICS_TRANSACTIONS", "DI", DmhComponentType.ID_CICS_TRANSACTION),
      new VarSourceInfo("IMS_TRANSACTIONS", "DI", DmhComponentType.ID_IMS_TRANSACTION),
      new VarSourceInfo("BATCH_JOB", "DI", DmhComponentType.ID_BATCH_JOB),
      new VarSourceInfo("ENTRY_POINTS", "D", DmhComponentType.ID_ENTRY_POINT),
      new VarSourceInfo("DATA_ELEMENTS", "DI", DmhComponentType.ID_DATA_ELEMENT),
      new VarSourceInfo("PROGRAMS", "SDI", DmhComponentType.ID_PROGRAM),
      new VarSourceInfo("DATA_STORES", "B", DmhComponentType.ID_DATA_STORE),
      new VarSourceInfo("IMS_SEGMENTS", "B", DmhComponentType.ID_DATA_STORE),
      new VarSourceInfo("DATA_SETS", "B", DmhComponentType.ID_DATA_SET),
      new VarSourceInfo("DB2_TABLES", "B", DmhComponentType.ID_DB2_TABLE),
      new VarSourceInfo("DB2_COLUMNS", "B", DmhComponentType.ID_DB2_COLUMN)};

    DmhTimer timer = null;
    if (DmhTimer.isEnabled())
      timer = new DmhTimer("Execute all project impact queries as a UNION");

    DmhResultSet rs = null;
    try {
      // build the big union query
      StringBuffer allQueries = new StringBuffer();

      // gather seed info
      prepareSeedVarSourceInfo(varInfo[0]);

      for (int v = 0; v < varInfo.length; v++) {
        VarSourceInfo var = varInfo[v];
        int compTypeId = var.getComponentTypeId();
        String varName = var.getName();

        if (var.isBoundary()) {
          if (varName.equals("IMS_SEGMENTS")) {
            // IMS_SEGMENTS and DATA_STORES share component type 3. Only the filter ("SEG" versus
            // "NSEG") tells their counts apart.
            addCountQuery(allQueries, compTypeId, "", varName, "SEG");
          }
          else if (varName.equals("DATA_STORES")) {
            if (var.isSeed())
              // datastores that are the seed
              addCountQuery(allQueries, compTypeId, "SEED_", varName, "S");
            else
              addCountQuery(allQueries, compTypeId, "", varName, "NSEG");
          }
          else if (varName.equals("DATA_SETS") ||
                   varName.equals("DB2_TABLES") ||
                   varName.equals("DB2_COLUMNS")) {
            addCountQuery(allQueries, compTypeId, "", varName, "B");
          }
          else {
            addCountQuery(allQueries, compTypeId, "", varName, "");
          }
        }
        else {
          // One entry can add up to three branches. PROGRAMS ("SDI") yields DIRECT_, INDIRECT_ and
          // SEED_ rows, each becoming its own set of variables.
          if (var.isDirect())
            addCountQuery(allQueries, compTypeId, "DIRECT_", varName, "D");
          if (var.isIndirect())
            addCountQuery(allQueries, compTypeId, "INDIRECT_", varName, "I");
          if (var.isSeed())
            // components that are the seed
            addCountQuery(allQueries, compTypeId, "SEED_", varName, "S");
        }
      }

      // execute the big union query
      rs = DmhDatabase.executeQuery(allQueries.toString());

      // extract the results
      while (rs.next()) {
        // These columns are read by position, in the order addCountQuery inserts them: compid,
        // prefix, varname, filter, then the count.
        int compTypeId = rs.getInt(1);
        String prefix = rs.getString(2);
        String baseVarName = rs.getString(3);
        String filter = rs.getString(4);
        int intCount = rs.getInt(5);
        String scopedCount = String.valueOf(intCount);

        // an empty seed program count is shown blank
        if (intCount < 1 && prefix.equals("SEED_") && compTypeId == DmhComponentType.ID_PROGRAM)
          scopedCount = "";

        boolean skip = false;
        // statement seeds already set the seed program variables
        if (prefix.equals("SEED_") && compTypeId == DmhComponentType.ID_PROGRAM &&
            project.getProjectSeedType() == DmhComponentType.ID_STATEMENT)
          skip = true;

        if (!skip)
          addVariable(compTypeId, prefix, baseVarName, filter, scopedCount);
      }

      // H/C values
      addVariable("$(SEED_START_LABEL)",
        DmhMessageText.getText("componentProject_StartingWith"));
      addVariable("$(DIRECT_IMPACTS)",
        DmhMessageText.getText("componentProject_DirectImpacts"));
      addVariable("$(INDIRECT_IMPACTS)",
        DmhMessageText.getText("componentProject_IndirectImpacts"));
      addVariable("$(CICS_TRANSACTIONS_LABEL)",
        DmhMessageText.getText("componentProject_Cicstrans"));
      addVariable("$(IMS_TRANSACTIONS_LABEL)",
        DmhMessageText.getText("componentProject_Imstrans"));
      addVariable("$(BATCH_JOBS_LABEL)",
        DmhMessageText.getText("componentProject_Batchjobs"));
      addVariable("$(DATA_ELEMENTS_LABEL)",
        DmhMessageText.getText("componentProject_Dataelements"));
      addVariable("$(ENTRY_POINTS_LABEL)",
        DmhMessageText.getText("componentProject_Entrypoints"));
      addVariable("$(PROGRAMS_LABEL)",
        DmhMessageText.getText("componentProject_Programs"));
      addVariable("$(OTHER_PROGRAMS_LABEL)",
        DmhMessageText.getText("componentProject_OtherPrograms"));
      addVariable("$(DATA_SETS_LABEL)",
        DmhMessageText.getText("componentProject_Datasets"));
      addVariable("$(DATA_STORES_LABEL)",
        DmhMessageText.getText("componentProject_Datastores"));
      addVariable("$(IMS_SEGS_LABEL)",
        DmhMessageText.getText("componentProject_Imssegs"));
      addVariable("$(DB2_TABLES_LABEL)",
        DmhMessageText.getText("componentProject_Db2tables"));     
      // done
      if (DmhLog.isEnabled) {
        DmhLog.write("Dumping variables");
        Iterator i = variables.keySet().iterator();
        while (i.hasNext()) {
          String key = (String) i.next();
          String value = (String) variables.get(key);
          if (DmhLog.isEnabled)
            DmhLog.write("var=" + key + " value=" + value);
        }
      }
    }
    finally {
      if (rs != null)
        rs.close();
    }
    if (timer != null)
      timer.writeResult(true);
  }

  void prepareSeedVarSourceInfo(VarSourceInfo seed) {
    DmhResultSet rs = null;
    try {
      String seedTarget = "";
      String seedLabel = "";
      String seedIn = "";
      String seedProgramsLabel = "";
      String seedProgramsCount = "";
      String seedProgramsHref = "";

      int projectTypeId = project.getProjectSeedType();
      if (projectTypeId == DmhComponentType.ID_DATA_ELEMENT) {
        seedLabel = DmhMessageText.getText("componentProject_dataelements");
        seed.setComponentTypeId(projectTypeId);

        seedIn = DmhMessageText.getText("componentProject_in");
        seedProgramsLabel = DmhMessageText.getText("componentProject_programs");
      }
      else if (projectTypeId == DmhComponentType.ID_DATA_SET) {
        seedLabel = DmhMessageText.getText("componentProject_datasets");
        seed.setComponentTypeId(projectTypeId);
      }
      else if (projectTypeId == DmhComponentType.ID_ENTRY_POINT) {
        seedLabel = DmhMessageText.getText("componentProject_entrypoints");
        seed.setComponentTypeId(projectTypeId);

        seedIn = DmhMessageText.getText("componentProject_in");
        seedProgramsLabel = DmhMessageText.getText("componentProject_programs");
      }
      else if (projectTypeId == DmhComponentType.ID_DATA_STORE) {
        seedLabel = DmhMessageText.getText("componentProject_datastores");
        seed.setComponentTypeId(projectTypeId);

        seedIn = DmhMessageText.getText("componentProject_in");
        seedProgramsLabel = DmhMessageText.getText("componentProject_programs");
      }
      else if (projectTypeId == DmhComponentType.ID_DB2_TABLE) {
        seedLabel = DmhMessageText.getText("componentProject_Db2tables");
        seed.setComponentTypeId(projectTypeId);
      }
      else if (projectTypeId == DmhComponentType.ID_DB2_VIEW) {
        seedLabel = DmhMessageText.getText("componentProject_Db2tables");
        seed.setComponentTypeId(projectTypeId);
      }
      else if (projectTypeId == DmhComponentType.ID_DB2_COLUMN) {
        seedLabel = DmhMessageText.getText("componentProject_Db2columns");
        seed.setComponentTypeId(projectTypeId);
      }
      else if (projectTypeId == DmhComponentType.ID_STATEMENT)  {
        // get the lines
        String sql = "SELECT cp.project_type_id, cf.related_id_1, " +
          "cf.range_start_line, cf.range_end_line " +
          "FROM $(SCHEMA).dmh_change_project cp, " +
          "$(SCHEMA).dmh_change_focus cf " +
          "WHERE cp.project_id=cf.project_id " +
          "AND cp.project_id = " + project.getKey().toString() +
          " AND cf.confirm_flag = 'T'";
        rs = DmhDatabase.executeQuery(sql);
        int compId = 0;
        int start = 0;
        int end = 0;
        int lines = 0;
        // Only the first confirmed focus row is used. With none, the seed count is 0 and its link
        // is empty.
        if (rs.next()) {
          compId = rs.getInt(2);
          start = rs.getInt(3);
          end = rs.getInt(4);
          // The range is inclusive: start 10 and end 14 give 5 lines.
          lines = end - start + 1;
          DmhComponentMember mem = new DmhComponentMember(dmhRequest, compId);
          DmhSourceLocation source = new DmhSourceLocation(dmhRequest,
            mem.getLibrary(), mem);
          source.setMemberLines(start, end);

          seedTarget = "SOURCE";
          addVariable("$(SEED_SEED_HREF)", source.getDetailsUrl());
          addVariable("$(SEED_SEED_COUNT)",
            String.valueOf(lines));

          seedIn = DmhMessageText.getText("componentProject_in");
          if (mem.isProgram()) {
            seedProgramsLabel = DmhComponentType.PROGRAM.getDescription(
              dmhRequest);
            seedProgramsHref = mem.getProgram().getDetailsUrl();
          }
          else {
            seedProgramsLabel = DmhComponentType.MEMBER.getDescription(
              dmhRequest);
            seedProgramsHref = mem.getDetailsUrl();
          }
          seedProgramsCount = "1";
        }
        else {
          addVariable("$(SEED_SEED_HREF)", "");
          addVariable("$(SEED_SEED_COUNT)", String.valueOf(0));
        }

        seedLabel = DmhMessageText.getText("componentProject_statements");
      }
      else  {
        seedLabel = AssetType.lookup(projectTypeId, AssetType.UNKNOWN_TYPE).getLabel();
        seed.setComponentTypeId(projectTypeId);
      }

      addVariable("$(SEED_SEED_LABEL)",      seedLabel);
      addVariable("$(SEED_SEED_TARGET)",     seedTarget);

      addVariable("$(SEED_IN)",              seedIn);
      addVariable("$(SEED_PROGRAMS_LABEL)",  seedProgramsLabel);
      addVariable("$(SEED_PROGRAMS_COUNT)",  seedProgramsCount);
      addVariable("$(SEED_PROGRAMS_HREF)",   seedProgramsHref);
      // Project type 0 forces both counts to "0". This must follow the assignments above, which it
      // overrides.
      if (projectTypeId == 0) {
        addVariable("$(SEED_SEED_COUNT)", "0");
        addVariable("$(SEED_PROGRAMS_COUNT)", "0");
      }
    }
    finally {
      if (rs != null)
        rs.close();
    }
  }
  
  /**
   * Calculates the variables needed for the distributed diagram.
   */
  void calcDistVariables(){
    String[] directAssetNames = new String[]{
       "Archive",
       "Ear",
       "War",
       "EjbJar",
       "J2eeClient",
       "Rar",
       "JavaPackage",
       "BytecodeClass",
       "BytecodeField",
       "BytecodeMethod",
       "Ejb",
       "Html",
       "Servlet",
       "Jsp",
       "JspTag",
       "JspTagLib"};
    
    String[] dataAssetNames = new String[]{
       "DataSource",
       "JdbcDriver",
       "JmsConnectionFactory",
       "JmsDestination",
       "JmsProvider",
       "GenericServer",
       "J2cConnectionFactory",
       "J2cResourceAdapter",
       "Url",
       "UrlProvider"};
    
    // Indirect impacts use the same asset type list as direct impacts.
    String[] indirectAssetNames = directAssetNames;
    
    // When the seed type is unknown, the single name stays "".
    String[] seedAssetNames = new String[]{""};
    
    int seedId = project.getProjectSeedType();
    AssetType seedAsset = AssetType.lookup(seedId, AssetType.UNKNOWN_TYPE);
    if (seedAsset != AssetType.UNKNOWN_TYPE){
      seedAssetNames[0] = seedAsset.getName();
    }
    
    String projectId = project.getKey().toString();
    
    addVariable("$(SEED_START_LABEL)",
        DmhMessageText.getText("componentProject_StartingWith"));
    
    // searchProps and searchVals pair up by position. Each pair becomes one filter term for the
    // count and the list link.
    addDistVariables("DIRECT", new String[]{"DirImpactInIaId", "SeedInIaId"}, new String[]{projectId, "!"+projectId}, directAssetNames);
    addDistVariables("INDIRECT", new String[]{"IndImpactInIaId", "DirImpactInIaId", "SeedInIaId"}, new String[]{projectId, "!"+projectId, "!"+projectId}, indirectAssetNames);
    addDistVariables("DATA", new String[]{"IndImpactInIaId"}, new String[]{projectId}, dataAssetNames);
    addDistVariables("SEED", new String[]{"SeedInIaId"}, new String[]{projectId}, seedAssetNames);
    
  }

  /**
   * Adds a label, count and href variable for each AssetType.
   * 
   * Prepends "$(" + prefix + "_" + index + "_" and postpends "HREF)", "LABEL)" and "COUNT)"
   * to generate the variable name. "$(" + prefix + "_COUNT)" is set to the number of asset types.
   * For example if "COUNT" is passed in as prefix then the "Archive" asset type
   * will have the following three variables generated:
   *   $(COUNT_0_LABEL) - Value is set to the asset types label.
   *   $(COUNT_0_COUNT) - Value is set to the number of impacted assets for the Archive asset type.
   *   $(COUNT_0_HREF)  - Value is set to a URL that can be opened in a normal listview results page.
   *                      The listview URL will apply a filter generated from the searchProps and searchVals.
   *                      For sample, with a projectId (the key of this class's "project" field) of "54":
   *                        searchProps={"DirImpactInIaId", "SeedInIaId"}
   *                        searchVals={"54", "!54"}
   */
  void addDistVariables(String prefix, String[] searchProps, String[] searchVals, String[] assetNames){
    
    try {
  
      addVariable("$(" + prefix + "_COUNT)", String.valueOf(assetNames.length));
      AssetType[] assetTypes = new AssetType[assetNames.length];
      for (int i=0; i < assetNames.length; i++){
        assetTypes[i] = AssetType.lookup(assetNames[i], AssetType.UNKNOWN_TYPE);
      }
      // Properties and values are sent as parallel comma-separated lists, so both arrays must be
      // the same length and in the same order.
      DataSet dset = QueryService.doCountViewQuery(assetTypes, "", StringUtils.join(searchProps, ","), StringUtils.join(searchVals, ","), false, true);
      if (dset.errorsOccurred() ){
        //TODO consider sending this message to the user.
        Logger l = LoggerMgr.getMainLogger();
        l.logErr(1, "Errors occurred in DmhProjectImpactDiagram.addDistVariables.  Information follows...");
        l.logErr(1, "\n" + dset.getSqlQueryInfoList().toXml());
        if (dset.exceptions != null){
          int j = 1;
          for (Iterator i = dset.exceptions.iterator(); i.hasNext(); ){
            Exception e = (Exception)i.next();
            l.logErr(1, "Exception #" + j++, e);
          }
        }
      }
      
      for (int i=0; i < assetTypes.length; i++){
        AssetType at = assetTypes[i];
        Integer count = new Integer(0);
        // Rows are keyed by asset type id. An asset type with no row keeps a count of 0.
        if (dset.scrollToRow("" + at.id)){
          // There should only be one Values row
          // because there's only one select field.
          count = new Integer(dset.getString(1));
        }
        boolean hasHyperlink = (count != null && count.intValue() != 0);

        String href = "";
        // Only a positive count gets a ListView link.
        if (count.intValue() > 0){
          href = ConfigMgr.get("Urls.DistServlet") + "?SQL=ListView&Name=" + at.name + getValidSearchString(at, searchProps, searchVals);
        }
        String label = at.getLabel();

        // i is the position in assetNames. With prefix DIRECT, i = 2 yields $(DIRECT_2_HREF) and
        // friends for "War".
        String fullPrefix = "$(" + prefix + "_" + i + "_";
        addVariable(fullPrefix + "HREF)", href);
        addVariable(fullPrefix + "LABEL)", label);
        addVariable(fullPrefix + "COUNT)", String.valueOf(count.intValue()));
      }
      
      
    } catch (NumberFormatException e){
      throw new DmhException(e);
    } catch (ConfigRuntimeException e){
      throw new DmhException(e);
    } catch (WsaaException e){
      throw new DmhException(e);
    }
  }
  
  /**
   * Returns a valid 'SearchProps' and 'SearchVals' parameter string to use in a ListView request.
   * Some AssetTypes won't have the desired field defined so we'll remove it from the filter property and value list.
   * 
   * @param at AssetType to test the properties against.
   * @param searchProps The tentative list of properties.
   * @param searchVals  The tentative list of values.
   * 
   * @return A string that starts with "&SearchProps=..&SearchVals=.." and the list of 
   * properties will be valid for the given AssetType.
   */
  private static String getValidSearchString(AssetType at, String[] searchProps, String[] searchVals){
    List p = new LinkedList();
    List v = new LinkedList();

    for (int i=0; i < searchProps.length; i++){
      // A property and its value are kept or dropped together, so the two lists stay aligned.
      // Example: if only SeedInIaId exists, this returns "&SearchProps=SeedInIaId&SearchVals=!54".
      if (Prop.lookup(at.name, searchProps[i], null) != null){
        p.add(searchProps[i]);
        v.add(searchVals[i]);
      }
    }
    
    return "&SearchProps=" + StringUtils.join(p.iterator(), ",") + 
      "&SearchVals=" + StringUtils.join(v.iterator(), ",");
  }

  void addVariable(int compTypeId, String prefix, String baseVarName, String filter,
                   String scopedCount) {

    DmhMetaComponent mComp = DmhModel.makeMetaComponent(compTypeId);
    String na = DmhMessageText.getText("component_na");

    // issue URL and set value of variable
    DmhScope scope = dmhRequest.getScope();
    // The filter is left set on the request's scope. renderDiagram resets it to "" once the
    // diagram text is built.
    scope.setFilter(filter);
    String url = null;
    // Counts of "0" or the n/a text get an empty URL, so those boxes carry no link.
    if (scopedCount.equals("0") || scopedCount.equals(na))
      url = "";
    else
      url = mComp.getSummaryUrl(dmhRequest, scope);

    addVariable("$(" + prefix + baseVarName + "_COUNT)", scopedCount);
    addVariable("$(" + prefix + baseVarName + "_HREF)", url);
  }

  /**
   * A later call with the same name replaces the earlier value.
   */
  void addVariable(String varName, String value) {
    // escape characters that are not valid in XML so the SVG stays well formed
    value = DmhSVG.toXMLSafeString(value);
    variables.put(varName, value);
  }

  void addCountQuery(StringBuffer allQueries, int compTypeId, String prefix,
                     String baseVarName, String filter) {

    // Id 0 means there is nothing to count. The seed entry keeps 0 for statement seeds and for
    // unmatched projects, and then adds no branch to the union.
    if (compTypeId == 0)
      return;

    DmhMetaComponent mComp = DmhModel.makeMetaComponent(compTypeId);
    DmhMessageText.getText("component_na");
    // always add INSCOPE
    // the scope filter allows components to respond with MATCH_ANY,
    // without necessarily having to produce elaborate queries
    // and of course, we never want to respond with "N/A" for *any* impact diagram
    filter = filter + ",INSCOPE";
    // get the count query as specified for the filter
    DmhScope scope = dmhRequest.getScope();
    scope.setFilter(filter);
    String countQuery = mComp.getCountQueryScoped(dmhRequest, scope);
    // strip the OPTIMIZE FOR stuff
    int o = countQuery.indexOf(" OPTIMIZE FOR");
    if (o > -1)
      countQuery = countQuery.substring(0, o);
    // strip spaces at end
    countQuery = countQuery.trim();
    // count query format = "SELECT COUNT(*) FROM ... STUFF ..."
    // transform to   "SELECT compTypeId,'prefix','varName','filter',COUNT(*) FROM ..."
    StringBuffer qBuffer = new StringBuffer();
    qBuffer.append(countQuery);
    StringBuffer extra = new StringBuffer();
    extra.append(compTypeId);
    extra.append(" as \"compid\",'");
    extra.append(prefix);
    extra.append("' as \"prefix\",'");
    extra.append(baseVarName);
    extra.append("' as \"varname\",'");
    extra.append(filter);
    extra.append("' as \"filter\",");
    // Offset 7 is just past "SELECT ", so the label columns land before COUNT(*). This relies on
    // every count query starting with exactly "SELECT ". Example: compTypeId 6, prefix DIRECT_,
    // varName CICS_TRANSACTIONS and filter "D,INSCOPE" turn "SELECT COUNT(*) FROM t" into "SELECT
    // 6 as "compid",'DIRECT_' as "prefix",'CICS_TRANSACTIONS' as "varname",'D,INSCOPE' as
    // "filter",COUNT(*) FROM t".
    qBuffer.insert(7, extra);

    if (DmhLog.isEnabled)
      DmhLog.write("count query=" + qBuffer.toString());
    // The separator goes only between branches, so the first query starts the union bare.
    if (allQueries.length() > 0)
      allQueries.append(" UNION ALL ");
    allQueries.append(qBuffer);
  }

  // --------------------------------------
  // writeDiagramSVGFile
  // --------------------------------------
  File writeDiagramSVGFile(String diagram) {

    if (DmhLog.isEnabled)
      DmhLog.write("writeDiagramSVGFile()");

    PrintWriter ps = null;
    File svgFile = null;
    try {
      String extension = "svg";
      // Compressed output is the default. The "svgz" extension marks the gzip-wrapped file.
      boolean isCompressed = ConfigMgr.getBoolean(
        "Common.SVG.isCompressed", true);
      if (isCompressed) {
        extension = "svgz";
      }

      // The browser reaches the file by this name through DmhPageServlet.
      svgFile = dmhRequest.createTemporaryFileWithExtension(extension);

      OutputStream ostream = new FileOutputStream(svgFile);
      if (isCompressed) {
        ostream = new GZIPOutputStream(ostream);
      }
      // UTF-8 is guaranteed by spec
      OutputStreamWriter owriter = new OutputStreamWriter(ostream, "UTF-8");

      // Closing this writer closes the whole chain. That also ends the gzip stream and writes its
      // trailer.
      ps = new PrintWriter(owriter);
      ps.println(diagram);
    }
    catch(IOException e) {
      // Write failures surface as an unchecked DmhException.
      throw new DmhException("Writing project block diagram", e);
    }
    finally {
      if (ps != null)
        ps.close();
    }

    return svgFile;
  }

}
