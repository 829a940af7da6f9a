/*
 * Builds, saves, reloads and draws a diagram of component nodes and the relationships between
 * them, kept in four database tables: diagram header, seeds, items and relationships. A caller
 * either builds a diagram with addSeed, addNode and addRel and then calls store(), which writes
 * all four tables under a new id in one commit, or calls get(id), which reads the tables back and
 * rebuilds nodes and Rel objects. getDiagramWithSeeds finds a stored diagram whose seed set equals
 * a given set, and delete removes one. renderDiagram lays out the nodes, writes the SVG to a
 * temporary file and includes a JSP that embeds it. Nodes must be registered before any Rel that
 * joins them, because constructing a Rel looks up both ends.
 */
package com.ibm.dmh.graph;

import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhTimer;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.OrderedMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import javax.servlet.RequestDispatcher;

public class DmhPersistentDiagram
{
  static final String copyright =
	"Licensed Material - Property of Northwind Software\n"
   +"5655-D92\n"
   +"(C) Copyright Northwind Software 2000, 2002\n"
   +"The source code for this program is not published or otherwise\n"
   +"divested of its trade secrets, irrespective of what has been\n"
   +"deposited with the U.S. Copyright Office.";

  /* Diagram types */
  public static final int TYPE_IMPACT_PROJECT          = 1;
  public static final int TYPE_IMPACT_PROJECT_FOR_PROGRAM = 2;

  /* Relationship end type */
  public static final int REL_END_ARROW = 2;
  public static final int REL_END_NONE = 1;

  /* Relationship Type */
  public static final int REL_TYPE_DEFAULT = 0;

  private static int counter = 0;
  
  /**
   * Request used for temporary files, request attributes and JSP dispatch during rendering.
   */
  DmhRequest  dmhRequest = null;
  /**
   * Stays -1 until store assigns a new id or get loads one; store always allocates a fresh id, so
   * storing a loaded diagram writes a copy.
   */
  int         diagramId = -1;
  /**
   * -1 means unset, and store refuses to run in that state.
   */
  int         diagramTypeId = -1;
  boolean     rotated = false;
  boolean     labelsOnRight = false;
  /**
   * Seed objects in the order added; each becomes one row of the seed table.
   */
  List        seeds = new ArrayList();
  /**
   * Nodes keyed by Integer item id; the map's iteration order drives store, top-node selection and
   * toString.
   */
  OrderedMap   nodes = new OrderedMap();
  /**
   * Rel objects keyed by Integer rel id.
   */
  OrderedMap   rels = new OrderedMap();
  /**
   * Keyed by label + "_" + asset type; a later node with the same key replaces the earlier one
   * here, but not in nodes.
   */
  Map         nameToNode = new HashMap();
  /**
   * Keyed by id1 + "_" + asset type id (or "0" when there is no asset type), each value a list of
   * nodes in the order added.
   */
  Map         idToNode = new HashMap();
  /**
   * Last item id handed out by addNode; nodes that arrive with an item id already set, such as
   * those read by get, do not advance it.
   */
  int         itemCount = 0;
  int         itemSeqCount = 0;
  /**
   * Raised on every call of the public addRel, even one that then throws, and used as the new rel
   * id.
   */
  int         relCount = 0;
  
  public DmhPersistentDiagram()
  {
    dmhRequest = DmhRequest.currentRequest();
  }
  
  /**
   * Used by get, which supplies the id it is loading.
   */
  protected DmhPersistentDiagram(DmhRequest dmhRequest, int diagramId)
  {
    this.diagramId = diagramId;
    this.dmhRequest = dmhRequest;
  }

  /**
   * Delete the persistent copy of the diagram from the database.
   *
   * @param diagramId The id of the diagram to delete.
   */
  synchronized
  public static void delete(int diagramId)
  {
    DmhRequest.currentRequest();
    String sql;

    // One delete per table, then a single commit; a DmhException rolls all of them back and is
    // logged but not rethrown, so the caller is not told of the failure.
    try {
      sql = "DELETE FROM $(SCHEMA).dmh_diagram d "
           +"WHERE d.diagram_id = "+diagramId;

      DmhDatabase.executeUpdate(sql);

      sql = "DELETE FROM $(SCHEMA).dmh_diagram_seed d "
           +"WHERE d.diagram_id = "+diagramId;

      DmhDatabase.executeUpdate(sql);

      sql = "DELETE FROM $(SCHEMA).dmh_diagram_item d "
           +"WHERE d.diagram_id = "+diagramId;

      DmhDatabase.executeUpdate(sql);

      sql = "DELETE FROM $(SCHEMA).dmh_diagram_rel  d "
           +"WHERE d.diagram_id = "+diagramId;

      DmhDatabase.executeUpdate(sql);

      DmhDatabase.commit();
    }
    catch (DmhException e)
    {
      DmhDatabase.rollback();
      DmhLog.writeAlways("Deleting diagram id="+diagramId, e);
    }
  }

  /**
   * Get the diagram id that matches the specified type and seed node.
   *
   * @return The diagram id or -1 if no diagram exists for the seed and type.
   */
  public static int getDiagramWithSeed(int diagramTypeId, int cmpntTypeId, int id1)
  {
    // Missing ids become 0, the same value addSeed stores for them, so short seeds still match.
    return getDiagramWithSeed(diagramTypeId,cmpntTypeId,id1,0,0);
  }

  /**
   * Get the diagram id that matches the specified type and seed node.
   *
   * @return The diagram id or -1 if no diagram exists for the seed and type.
   */
  public static int getDiagramWithSeed(int diagramTypeId, int cmpntTypeId, int id1, int id2)
  {
    return getDiagramWithSeed(diagramTypeId,cmpntTypeId,id1,id2,0);
  }

  /**
   * Get the diagram id that matches the specified type and seed node.
   *
   * @return The diagram id or -1 if no diagram exists for the seed and type.
   */
  synchronized
  public static int getDiagramWithSeed(int diagramTypeId, int cmpntTypeId, int id1, int id2, int id3)
  {
    // A single seed is wrapped in a one-element array and matched like a seed set.
    DmhPersistentDiagramComponent seeds[] = new DmhPersistentDiagramComponent[1];
    seeds[0] = new DmhPersistentDiagramComponent(cmpntTypeId, id1, id2, id3);
    return getDiagramWithSeeds(diagramTypeId, seeds);
  }

  /**
   * Get the diagram id that matches the specified type and seed nodes.
   *
   * @return The diagram id or -1 if no diagram exists for the seeds and type.
   */
  synchronized
  public static int getDiagramWithSeeds(int diagramTypeId, DmhPersistentDiagramComponent seeds[])
  {
    // Stays -1 when no candidate survives, which is the not-found result.
    int diagramId = -1;
    DmhResultSet rs = null;
    DmhRequest dmhRequest = DmhRequest.currentRequest();
    // Finds every diagram of the requested type that contains one given seed; the type is inlined,
    // while the seed values are bound per iteration.
    String sql = "SELECT d.diagram_id "
               +"FROM $(SCHEMA).dmh_diagram d, $(SCHEMA).dmh_diagram_seed ds "
               +"WHERE d.diagram_id = ds.diagram_id "
               +"and d.diagram_type_id = "+diagramTypeId+ " "
               +"and ds.cmpnt_type_id = ? "
               +"and ds.related_id_1 = ? "
               +"and ds.related_id_2 = ? "
               +"and ds.related_id_3 = ?";


    // diagram_ids holds the surviving candidates; seed_ids is cleared and refilled for each seed
    // after the first.
    Set diagram_ids = new HashSet();
    Set seed_ids = new HashSet();
    boolean firstSeed = true;

    try
    {
      // Intersects the diagram sets of all seeds. For example, if seed A occurs in diagrams
      // {3,5,7} and seed B in {5,7,9}, the candidates become {5,7}; an empty seed array or a first
      // seed with no matches leaves no candidates.
      for (int s = 0; s < seeds.length; ++s)
      {
        DmhPersistentDiagramComponent seed = seeds[s];
        Object hostvars[] = new Object[4];

        hostvars[0] = new Integer(seed.getComponentTypeId());
        hostvars[1] = new Integer(seed.getId1());
        hostvars[2] = new Integer(seed.getId2());
        hostvars[3] = new Integer(seed.getId3());

        rs = DmhDatabase.executeReusableQuery(sql, hostvars);

        seed_ids.clear();

        while (rs.next())
        {
          rs.getInt("diagram_id");

          if (firstSeed)
            diagram_ids.add( new Integer(rs.getInt("diagram_id")) );
          else
            seed_ids.add( new Integer(rs.getInt("diagram_id")) );
        }

        rs.close();
        rs = null;

        // Drops any candidate that does not also contain the current seed.
        if ( firstSeed == false )
        {
          for (Iterator i = diagram_ids.iterator(); i.hasNext();)
          {
            Integer id = (Integer) i.next();

            if ( !seed_ids.contains(id) )
              i.remove();
          }
        }

        firstSeed = false;
      }

      // Now match all seeds

      sql = "SELECT ds.cmpnt_type_id, ds.related_id_1, ds.related_id_2, ds.related_id_3 "
           +"FROM $(SCHEMA).dmh_diagram d, $(SCHEMA).dmh_diagram_seed ds "
           +"WHERE d.diagram_id = ds.diagram_id and d.diagram_id = ?";

      // A candidate holds every given seed but may also hold extra ones, so each candidate's
      // stored seeds are checked against the given array; the loop stops at the first candidate
      // with none missing, in HashSet order. For example, with given seeds {A,B}, a diagram
      // holding {A,B,C} is rejected and one holding {A,B} is returned.
      for (Iterator i = diagram_ids.iterator(); diagramId == -1 && i.hasNext();)
      {
        diagramId = ((Integer) i.next()).intValue();

        Object hostvars[] = new Object[1];

        hostvars[0] = new Integer(diagramId);

        rs = DmhDatabase.executeReusableQuery(sql, hostvars);

        boolean missingSeed = false;

        while (!missingSeed && rs.next())
        {
          int cmpntTypeId = rs.getInt("cmpnt_type_id");
          int id1 = rs.getInt("related_id_1");
          int id2 = rs.getInt("related_id_2");
          int id3 = rs.getInt("related_id_3");
          boolean found = false;

          // Linear search of the given seeds for this stored seed, comparing all four ids.
          for (int s = 0; !found && s < seeds.length; ++s)
          {
            DmhPersistentDiagramComponent seed = seeds[s];

            if (cmpntTypeId == seed.getComponentTypeId()
                  && id1 == seed.getId1()
                  && id2 == seed.getId2()
                  && id3 == seed.getId3())
            {
              found = true;
            }
          }

          if ( !found )
            missingSeed = true;
        }

        // Rejecting the candidate resets the id so the loop condition lets the next candidate be
        // tried.
        if ( missingSeed )
          diagramId = -1;

        rs.close();
        rs = null;
      }
    }
    finally
    {
      // Closes the result set left open when a query or read throws.
      if (rs != null)
        rs.close();
    }

    // With a refresh parameter, a found diagram is deleted and -1 is returned so the caller
    // rebuilds it; clearing the parameter makes only the first lookup in the request do this.
    if ( diagramId != -1 && dmhRequest.getParameter("refresh") != null )
    {
      dmhRequest.setParameter("refresh", (String) null);
      delete( diagramId );
      diagramId = -1;
    }

    return diagramId;
  }

  /**
   * Marks every node whose four ids equal those of any seed; get calls it after loading, and
   * renderDiagram calls it again after layout.
   */
  void highlightSeeds()
  {
    for (Iterator s = seeds.iterator(); s.hasNext();)
    {
      Seed seed = (Seed) s.next();

      for (Iterator i = nodes.values().iterator(); i.hasNext();)
      {
        DmhPersistentDiagramNode node = (DmhPersistentDiagramNode) i.next();

        if (node.cmpntTypeId == seed.cmpntTypeId
              && node.id1 == seed.id1
              && node.id2 == seed.id2
              && node.id3 == seed.id3)
          node.setHighlight( true );
      }
    }
  }
  
  /**
   * Loads a stored diagram with three queries: header joined with seeds, then items, then
   * relationships, each ordered so the maps fill in sequence order. Throws IllegalStateException
   * when the join returns no rows, which also happens for a header with no seed rows.
   */
  public static DmhPersistentDiagram get(int diagramId)
  {
    DmhPersistentDiagram result = null;
    DmhResultSet rs = null;
  
    try
    {
      DmhRequest dmhRequest = DmhRequest.currentRequest();
      String sql =
       "SELECT d.diagram_id"
      +", d.diagram_type_id"
      +", d.rotated"
      +", d.labels_on_right"
      +", ds.cmpnt_type_id"
      +", ds.related_id_1"
      +", ds.related_id_2"
      +", ds.related_id_3"
      +" FROM $(SCHEMA).dmh_diagram d"
      +", $(SCHEMA).dmh_diagram_seed ds"
      +" WHERE d.diagram_id = "+diagramId
      +" and d.diagram_id = ds.diagram_id";

      rs = DmhDatabase.executeQuery(sql);

      // Each row is one seed joined to the header; the header columns are read only from the first
      // row.
      while (rs.next())
      {
        int diagramTypeId = rs.getInt("diagram_type_id");
        String rotated = rs.getString("rotated");
        String labelsOnRight = rs.getString("labels_on_right");

        if (result == null)
        {
          result = new DmhPersistentDiagram(dmhRequest, diagramId);
          result.setDiagramTypeId( diagramTypeId );

          // rotated must be exactly "T", while labels_on_right is compared case-insensitively.
          if (rotated.equals("T"))
            result.setRotated( true );

          if (labelsOnRight.toUpperCase().equals("T"))
            result.setLabelsOnRight( true );
        }

        result.addSeed(rs.getInt("cmpnt_type_id"),
            rs.getInt("related_id_1"),
            rs.getInt("related_id_2"),
            rs.getInt("related_id_3") );
      }

      if (result == null)
        throw new IllegalStateException("The diagram with id \""
            +diagramId+"\" does not exist.");

      rs.close();
      rs = null;
  
      sql =
       "SELECT di.item_id"
      +", di.item_seq"
      +", di.cmpnt_type_id"
      +", di.related_id_1"
      +", di.related_id_2"
      +", di.related_id_3"
      +", di.state_id"
      +", di.label"
      +" FROM $(SCHEMA).dmh_diagram_item di"
      +" WHERE di.diagram_id = "+diagramId
      +" ORDER BY di.item_seq, di.item_id";
  
      // Items come back ordered by item_seq, then item_id, and keep their stored item ids, so
      // addNode does not renumber them.
      rs = DmhDatabase.executeQuery(sql);
  
      while (rs.next())
      {
        DmhPersistentDiagramNode node = new DmhPersistentDiagramNode(rs.getInt("item_id")
           ,rs.getInt("item_seq")
           ,rs.getInt("cmpnt_type_id")
           ,rs.getInt("related_id_1")
           ,rs.getInt("related_id_2")
           ,rs.getInt("related_id_3")
           ,rs.getString("label")
           ,rs.getInt("state_id"));

        result.addNode( node );
      }
  
      rs.close();
      rs = null;
  
      sql =
       "SELECT dr.diagram_id"
      +", dr.rel_id"
      +", dr.rel_seq"
      +", dr.source_item_id"
      +", dr.target_item_id"
      +", dr.rel_type"
      +", dr.source_end"
      +", dr.target_end"
      +" FROM $(SCHEMA).dmh_diagram_rel dr"
      +" WHERE dr.diagram_id = "+diagramId
      +" ORDER BY dr.rel_seq, dr.rel_id";
  
      // Relationships are read only after all nodes exist, because each Rel looks up both end
      // items and throws if either is absent.
      rs = DmhDatabase.executeQuery(sql);
  
      while (rs.next())
      {
        // The protected addRel keeps the stored rel id, sequence and end strings instead of
        // allocating new ones.
        result.addRel(rs.getInt("rel_id")
           ,rs.getInt("rel_seq")
           ,rs.getInt("source_item_id")
           ,rs.getInt("target_item_id")
           ,rs.getInt("rel_type")
           ,rs.getString("source_end")
           ,rs.getString("target_end"));
      }

      result.highlightSeeds();

      return result;
    }
    finally
    {
      if (rs != null)
        rs.close();
    }
  }
  
  /**
   * Lays out the diagram, writes it as an SVG file, puts a bean describing the file on the request
   * and includes the graph JSP. Any exception is logged rather than thrown, and the timer result
   * is still written afterwards.
   */
  public void renderDiagram(DmhIDiagramFilter diagramFilter)
  {
    DmhTimer timer = null;
    
    if (DmhTimer.isEnabled())
      timer = new DmhTimer("Render persistent diagram");

    try
    {
      Document document = new Document();

      if (isRotated() )
        document.setRotate( true );

      if (isLabelsOnRight() )
        document.setLabelPlacement( 2 );
  
      // Only the top nodes chosen by addTopNodesToDocument are added to the document.
      addTopNodesToDocument(document);

      // Every node is reset with resetTypeForGroup before layout, not only the top nodes.
      for (Iterator i = nodes.values().iterator(); i.hasNext();)
      {
        DmhPersistentDiagramNode node = (DmhPersistentDiagramNode) i.next();

        node.resetTypeForGroup();
      }
        
      document.layout();

      highlightSeeds();

      // The URL is the servlet path plus the temporary file's name.
      File svgFile = writeDiagramSVGFile(document.getSvgRepresent());
      String url = "DmhPageServlet/" + svgFile.getName();

      DmhSVGEmbedFileInfo bean = new DmhSVGEmbedFileInfo();

      bean.setSvgFileName(url);
      bean.setDiagramTooLarge(false);
      bean.setDiagramAvailable(true);
      bean.setDiagramFilter(diagramFilter);
      
      // The JSP reads the file details from this request attribute.
      dmhRequest.getRequest().setAttribute("dmhSVGBean", bean);
      
      // Include failures are logged in their own handler; the outer catch covers layout and file
      // writing.
      try {
  		RequestDispatcher rd = dmhRequest.getRequest().getRequestDispatcher("/DmhComponentGraph.jsp");
  		rd.include(dmhRequest.getRequest(), dmhRequest.getResponse());	
      } catch  (Exception e) {
    	  DmhLog.writeAlways("Diagram exception", e);
      }
      
    }
    catch (Exception e)
    {
      DmhLog.writeAlways(e);
    }
    
    if (timer != null)
      timer.writeResult(true);
  }  

  /**
   * Writes the SVG text in UTF-8, followed by a line separator, to a new temporary file. When the
   * Common.SVG.isCompressed setting is true (the default), the stream is gzipped and the extension
   * is "svgz". An IOException is rethrown wrapped in a DmhException.
   */
  File writeDiagramSVGFile(String diagram)
  {
    if (DmhLog.isEnabled)
      DmhLog.write("writeDiagramSVGFile()");
    
    PrintWriter pw = null;
    File svgFile = null;

    try
    {
      String extension = "svg";
      
      boolean isCompressed = ConfigMgr.getBoolean("Common.SVG.isCompressed", true);
      
      if (isCompressed)
        extension = "svgz";

      svgFile = dmhRequest.createTemporaryFileWithExtension(extension);
      OutputStream ostream = new FileOutputStream(svgFile);
      
      if (isCompressed)
        ostream = new GZIPOutputStream(ostream);
      
      OutputStreamWriter owriter = new OutputStreamWriter(ostream, "UTF-8");
      
      pw = new PrintWriter(owriter);
      pw.println(diagram);
    }
    catch(IOException e)
    {
      throw new DmhException("Writing project block diagram", e);
    }
    finally
    {
      // Closing the PrintWriter closes the whole stream chain, which also finishes the gzip
      // trailer.
      if (pw != null)
        pw.close();
    }
    
    return svgFile;
  }  

  /**
   * Chooses layout roots in three passes over the nodes in map order. For example, with rels 1→2,
   * 2→3, 4→5 and 5→4, every target is "used", so pass two makes node 1 a top and reaches {1,2,3};
   * pass three finds node 4 unreachable and makes it a top, reaching 5 through the cycle. The
   * document then gets nodes 1 and 4.
   */
  void addTopNodesToDocument(Document document)
  {
    Set usedNodes = new HashSet();
    Set reachableNodes = new HashSet();
    Set tops = new HashSet();
    boolean missingNode = false;
    Iterator i = rels.keySet().iterator();
    
    // Pass one marks as used every node that is the target of a relationship whose ends both
    // exist.
    while (i.hasNext() )
    {
      Rel rel = (Rel) rels.get( i.next() );
      DmhPersistentDiagramNode srcNode = getNode(rel.srcId);
      DmhPersistentDiagramNode trgNode = getNode(rel.trgId);

      if (srcNode != null && trgNode != null)
        usedNodes.add(trgNode);
    }
    
    i = nodes.keySet().iterator();
      
    // Pass two makes each node that is never a target a top and collects everything reachable from
    // it through the node relationships.
    while (i.hasNext() )
    {
      DmhPersistentDiagramNode node = (DmhPersistentDiagramNode) nodes.get( i.next() );
        
      if ( !usedNodes.contains(node) )
      {
        tops.add(node);
        addReachableNodes(node, reachableNodes);
      }
    }

    i = nodes.keySet().iterator();
      
    // Pass three covers nodes reachable from no top, such as members of a closed cycle; the first
    // one found in map order becomes a top for its whole group.
    while (i.hasNext() )
    {
      DmhPersistentDiagramNode node = (DmhPersistentDiagramNode) nodes.get( i.next() );
        
      if ( !reachableNodes.contains(node) )
      {
        tops.add(node);
        addReachableNodes(node, reachableNodes);
        missingNode = true;
      }
    }

    i = nodes.keySet().iterator();
    
    // Tops are added in map order rather than in the order they were found.
    while (i.hasNext() )
    {
      DmhPersistentDiagramNode node = (DmhPersistentDiagramNode) nodes.get( i.next() );

      if (tops.contains(node) )
        document.addNode(node);
    }
  }
  
  synchronized
  public int store()
  {
    // Allocates a new id, then inserts the header, seeds, items and relationships and commits
    // once. Precondition failures throw IllegalStateException before any database work; a
    // DmhException rolls back, is logged and is rethrown.
    if (diagramId != -1 && DmhLog.isEnabled)
      DmhLog.write("About to copy/store diagram old id="+diagramId);
    
    if (seeds.size() == 0)
      throw new IllegalStateException("Cannot store diagram.  No seeds have been added.");
      
    if (diagramTypeId == -1)
      throw new IllegalStateException("Cannot store diagram.  The diagram type id has not been set.");

    try
    {
      String sql = "SELECT max(d.diagram_id) FROM $(SCHEMA).dmh_diagram d";
      int diagramCount = DmhDatabase.querySingleInt(sql);

      // The new id is one above the current maximum; for example, a maximum of 41 gives 42.
      diagramId = diagramCount + 1;

      if (DmhLog.isEnabled)
        DmhLog.write("About to store diagram id="+diagramId);

      // Flags are stored as "T"/"F", the values get tests for.
      String rotateValue = (rotated ? "T" : "F");
      String labelsOnRightValue = (labelsOnRight ? "T" : "F");

      sql = "INSERT INTO $(SCHEMA).dmh_diagram(diagram_id, diagram_type_id, rotated, labels_on_right, create_timestamp) VALUES("
           +diagramId+", "+diagramTypeId+", '"+rotateValue+"', '"+labelsOnRightValue+"', CURRENT TIMESTAMP)";
      DmhDatabase.executeUpdate(sql);

      StringBuffer values = null;
      Iterator i = null;

      i = seeds.iterator();

      while (i.hasNext())
      {
        Seed seed = (Seed) i.next();

        sql = "INSERT INTO $(SCHEMA).dmh_diagram_seed(diagram_id, cmpnt_type_id, related_id_1, related_id_2, related_id_3)"
                    +" values(?, ?, ?, ?, ?)";
                          
        Object hostvars[] = new Object[5];
                          
        hostvars[0] = new Integer(diagramId);
        hostvars[1] = new Integer(seed.cmpntTypeId);
        hostvars[2] = new Integer(seed.id1);
        hostvars[3] = new Integer(seed.id2);
        hostvars[4] = new Integer(seed.id3);
 
        DmhDatabase.executeReusableUpdate(sql, hostvars);
      }

      // Item rows carry each node's current item id and sequence, which rels reference as source
      // and target ids.
      i = nodes.keySet().iterator();

      while (i.hasNext() )
      {
        DmhPersistentDiagramNode node = (DmhPersistentDiagramNode) nodes.get( i.next() );
        Object hostvars[] = new Object[9];

        hostvars[0] = new Integer(diagramId);
        hostvars[1] = new Integer(node.itemId);
        hostvars[2] = new Integer(node.itemSeq);
        hostvars[3] = new Integer(node.cmpntTypeId);
        hostvars[4] = new Integer(node.id1);
        hostvars[5] = new Integer(node.id2);
        hostvars[6] = new Integer(node.id3);
        hostvars[7] = new Integer(node.stateId);
        hostvars[8] = node.label;

        sql = "INSERT INTO $(SCHEMA).dmh_diagram_item(diagram_id, item_id, item_seq, cmpnt_type_id, related_id_1, related_id_2, related_id_3, state_id, label)"
                    +" values(?, ?, ?, ?, ?, ?, ?, ?, ?)";
                          
        DmhDatabase.executeReusableUpdate(sql, hostvars);
      }

      // Relationship rows keep the "A"/" " end strings produced by addRel.
      i = rels.keySet().iterator();

      while (i.hasNext() )
      {
        Rel rel = (Rel) rels.get( i.next() );
        Object hostvars[] = new Object[8];

        hostvars[0] = new Integer(diagramId);
        hostvars[1] = new Integer(rel.relId);
        hostvars[2] = new Integer(rel.relSeq);
        hostvars[3] = new Integer(rel.srcId);
        hostvars[4] = new Integer(rel.trgId);
        hostvars[5] = new Integer(rel.relType);
        hostvars[6] = rel.srcEnd;
        hostvars[7] = rel.trgEnd;

        sql = "INSERT INTO $(SCHEMA).dmh_diagram_rel(diagram_id, rel_id, rel_seq, source_item_id, target_item_id, rel_type, source_end, target_end)"
                    +" values(?, ?, ?, ?, ?, ?, ?, ?)";
                          
        DmhDatabase.executeReusableUpdate(sql, hostvars);
      }

      DmhDatabase.commit();
    }
    catch (DmhException e)
    {
      DmhDatabase.rollback();
      DmhLog.writeAlways("Storing diagram id="+diagramId, e);
      throw e;
    }

    return diagramId;
  }

  /**
   * Depth-first walk along each node's relationships to their target nodes; testing membership
   * before adding stops cycles. Recursion depth grows with the longest chain of relationships.
   */
  private void addReachableNodes(DmhNode node,Set reachableNodes)
  {
    if ( !reachableNodes.contains(node) )
    {
      reachableNodes.add( node );

      for (Iterator r = node.getRelationships().iterator(); r.hasNext();)
      {
        DmhRelationship rel = (DmhRelationship) r.next();
        DmhPersistentDiagramNode trgNode = (DmhPersistentDiagramNode) rel.getTargetNode();

        addReachableNodes(trgNode, reachableNodes);
      }
    }
  }
  
  public void setDiagramTypeId(int id)
  {
    diagramTypeId = id;
  }

  public int getDiagramTypeId()
  {
    return diagramTypeId;
  }
  
  public void setRotated(boolean flag)
  {
    rotated = flag;
  }
  
  public boolean isRotated()
  {
    return rotated;
  }
  
  public void setLabelsOnRight(boolean flag)
  {
    labelsOnRight = flag;
  }
  
  public boolean isLabelsOnRight()
  {
    return labelsOnRight;
  }
  
  /**
   * The shorter overloads fill missing ids with 0, matching the defaults used by
   * getDiagramWithSeed.
   */
  public void addSeed(int cmpntTypeId, int id1)
  {
    Seed seed = new Seed(cmpntTypeId,id1,0,0);

    addSeed(seed);
  }

  public void addSeed(int cmpntTypeId, int id1, int id2)
  {
    Seed seed = new Seed(cmpntTypeId,id1,id2,0);

    addSeed(seed);
  }

  public void addSeed(int cmpntTypeId, int id1, int id2, int id3)
  {
    Seed seed = new Seed(cmpntTypeId,id1,id2,id3);

    addSeed(seed);
  }

  protected void addSeed(Seed seed)
  {
    seeds.add(seed);
  }

  public DmhPersistentDiagramNode addNode(int cmpntTypeId, int id1, int id2, int id3, String label)
  {
    return addNode( cmpntTypeId, id1, id2, id3, label, 0);
  }
  
  public DmhPersistentDiagramNode addNode(int cmpntTypeId, int id1, int id2, int id3, String label, int stateId)
  {
    // Item id and sequence start at -1 so that addNode assigns the next numbers.
    DmhPersistentDiagramNode node = new DmhPersistentDiagramNode(-1
        ,-1
        ,cmpntTypeId
        ,id1,id2,id3
        ,label
        ,stateId);

    addNode( node);
    
    return node;
  }
  
  /**
   * Registers a node in all three maps. A node whose item id is -1 first gets the next id and
   * sequence; for example, the first new node gets 1 and 1. A node with an existing id that is
   * already present replaces the old entry in nodes.
   */
  public void addNode(DmhPersistentDiagramNode node)
  {
    if (node.getItemId() == -1)
    {
      ++itemCount;
      ++itemSeqCount;
      node.setItemId( itemCount );
      node.setSequence( itemSeqCount );
    }
    
    nodes.put( new Integer( node.getItemId() ),node);
    nameToNode.put(node.getLabel()+"_"+node.getAssetType(), node);

    // For example, id1 17 with asset type id 4 gives "17_4", the same form getNodesById builds
    // from its arguments.
    String key = node.getId1()+"_";

    key += (node.getAssetType() != null
          ? String.valueOf( node.getAssetType().getId().intValue() )
          : "0");

    List list = (List) idToNode.get(key);

    if (list == null)
    {
      list = new ArrayList();
      idToNode.put(key,list);
    }

    list.add( node );
  }

  /**
   * Returns the first match in map order, or null when nothing matches.
   */
  public DmhPersistentDiagramNode getNode(int cmpntTypeId, int id1, int id2, int id3)
  {
    List nodes = getNodes(cmpntTypeId, id1, id2, id3);
    DmhPersistentDiagramNode node = null;

    if ( !nodes.isEmpty() )
      node = (DmhPersistentDiagramNode) nodes.get(0);

    return node;
  }

  /**
   * id1, id2 or id3 set to -1 match any value, while cmpntTypeId must always match; for example,
   * getNodes(5, 17, -1, -1) returns every type-5 node with id1 17.
   */
  public List getNodes(int cmpntTypeId, int id1, int id2, int id3)
  {
    ArrayList result = new ArrayList();

    for (Iterator i = nodes.values().iterator(); i.hasNext();)
    {
      DmhPersistentDiagramNode node = (DmhPersistentDiagramNode) i.next();
      
      if (cmpntTypeId == node.cmpntTypeId
            && (id1 == -1 || id1 == node.id1)
            && (id2 == -1 || id2 == node.id2)
            && (id3 == -1 || id3 == node.id3) )
        result.add(node);
    }
      
    return result;
  }
  
  /**
   * Returns the first node registered under the key, or null when there is none.
   */
  public DmhPersistentDiagramNode getNodeById(int cmpntTypeId, int id)
  {
    DmhPersistentDiagramNode result = null;
    List list = getNodesById(cmpntTypeId, id);

    if (list != null)
      result = (DmhPersistentDiagramNode) list.get(0);

    return result;
  }
  
  public List getNodesById(int cmpntTypeId, int id)
  {
    // Built in the same id_type shape as the key addNode uses, so cmpntTypeId matches when it
    // equals the node's asset type id; an empty list is reported as null.
    String key = id+"_"+cmpntTypeId;
    DmhPersistentDiagramNode result = null;
    List list = (List) idToNode.get(key);

    if (list != null && list.size() == 0)
      list = null;

    return list;
  }

  public DmhPersistentDiagramNode getNodeByName(int cmpntTypeId, String name)
  {
    // Matches addNode's name key only when the asset type's string form there equals this number.
    String key = name+"_"+cmpntTypeId;
    DmhPersistentDiagramNode result = (DmhPersistentDiagramNode) nameToNode.get(key);
    
    return result;
  }
  
  public DmhPersistentDiagramNode getNode(int itemId)
  {
    DmhPersistentDiagramNode node = (DmhPersistentDiagramNode) nodes.get( new Integer(itemId) );
    
    return node;
  }

  public void addRel(DmhPersistentDiagramNode srcNode, int srcEnd, DmhPersistentDiagramNode trgNode, int trgEnd)
  {
    addRel(srcNode, srcEnd, trgNode, trgEnd, REL_TYPE_DEFAULT);
  }

  /**
   * Adds a relationship between two nodes, registering either node first if it has no item id. The
   * sequence is the source's current relationship count plus one; for example, a source with 2
   * relationships gives 3. A null node throws after relCount has already been raised.
   */
  public void addRel(DmhPersistentDiagramNode srcNode, int srcEnd, DmhPersistentDiagramNode trgNode, int trgEnd, int relType)
  {
    ++relCount;
    
    if (srcNode == null)
      throw new IllegalStateException("Cannot add rel to diagram."
          +"  Source node not found."
          +"  src="+srcNode);
    
    if (trgNode == null)
      throw new IllegalStateException("Cannot add rel to diagram."
          +"  Target node not found."
          +"  trg="+trgNode);
    
    if (srcNode.itemId == -1)
      addNode(srcNode);
    
    if (trgNode.itemId == -1)
      addNode(trgNode);
    
    int relSeq = srcNode.getRelationships().size() + 1;
    
    // Only REL_END_ARROW is encoded as "A"; every other end value is stored as a blank.
    String srcEndStr = " ";
    String trgEndStr = " ";

    if (srcEnd == REL_END_ARROW)
      srcEndStr = "A";
    
    if (trgEnd == REL_END_ARROW)
      trgEndStr = "A";
    
    // Constructing the Rel also links the two nodes, so a repeated pair still gets its own rel id
    // and row.
    Rel rel = new Rel(relCount, relSeq, srcNode.itemId, trgNode.itemId, relType, srcEndStr, trgEndStr);

    addRel(rel);
  }
  
  protected void addRel(int relId, int relSeq, int srcId, int trgId, int relType, String srcEnd, String trgEnd)
  {
    Rel rel = new Rel(relId, relSeq, srcId, trgId, relType, srcEnd, trgEnd);

    addRel(rel);
  }
  
  /**
   * A Rel whose id is already present replaces the earlier one.
   */
  protected void addRel(Rel rel)
  {
    rels.put( new Integer(rel.getRelId()), rel);
  }
  
  /**
   * One seed identity: a component type and up to three related ids, as stored in the seed table.
   */
  class Seed
  {
    int cmpntTypeId = -1;
    int id1 = -1;
    int id2 = -1;
    int id3 = -1;
    
    Seed(int cmpntTypeId, int id1, int id2, int id3)
    {
      this.cmpntTypeId = cmpntTypeId;
      this.id1 = id1;
      this.id2 = id2;
      this.id3 = id3;
    }

    public String toString()
    {
      StringBuffer buffer = new StringBuffer();
      
      buffer.append( "seed" );
      buffer.append( " cmpnType=" );
      buffer.append( cmpntTypeId );
      buffer.append( " id1=" );
      buffer.append( id1 );
      buffer.append( " id2=" );
      buffer.append( id2 );
      buffer.append( " id3=" );
      buffer.append( id3 );
      
      return buffer.toString();
    }
  }
  
  /**
   * One row of the relationship table; constructing it also creates or updates the matching node
   * relationship, so both items must already be in nodes.
   */
  class Rel
  {
    int relId = -1;
    int relSeq = -1;
    int srcId = -1;
    int trgId = -1;
    int relType = -1;
    String srcEnd = null;
    String trgEnd = null;
    
    Rel(int relId, int relSeq, int srcId, int trgId, int relType, String srcEnd, String trgEnd)
    {
      this.relId = relId;
      this.relSeq = relSeq;
      this.srcId = srcId;
      this.trgId = trgId;
      this.relType = relType;
      this.srcEnd = srcEnd;
      this.trgEnd = trgEnd;
      
      createRelationship();
    }
    
    int getRelId()
    {
      return relId;
    }

    /**
     * If the source already has a relationship to the same target, only its arrow ends are
     * upgraded and no end is ever turned back to none; otherwise a new relationship is added, so
     * repeated rels between one pair draw as one.
     */
    private void createRelationship()
    {
      DmhPersistentDiagramNode srcNode = getNode(srcId);
      DmhPersistentDiagramNode trgNode = getNode(trgId);

      if (srcNode == null || trgNode == null)
        throw new IllegalStateException("Cannot create rel from src="+srcId
                +" to trgId="+trgId+". srcNode="+srcNode+" trgNode="+trgNode);

      Iterator r = srcNode.getRelationships().iterator();
      boolean found = false;

      while ( !found && r.hasNext() )
      {
        DmhRelationship rel = (DmhRelationship) r.next();

        if (rel.getSourceNode() == srcNode
                && rel.getTargetNode() == trgNode)
        {
          found = true;

          if (getEnd(srcEnd) == DmhPersistentDiagram.REL_END_ARROW)
            rel.setSourceEnd(DmhPersistentDiagram.REL_END_ARROW);

          if (getEnd(trgEnd) == DmhPersistentDiagram.REL_END_ARROW)
            rel.setTargetEnd(DmhPersistentDiagram.REL_END_ARROW);
        }
      }

      if (found == false)
        srcNode.addRelationship(srcNode, getEnd(srcEnd), trgNode, getEnd(trgEnd));
    }

    /**
     * Only "A" means an arrow; a blank or any other string gives REL_END_NONE.
     */
    int getEnd(String type)
    {
      if (type.equals("A"))
        return DmhPersistentDiagram.REL_END_ARROW;
      else
        return DmhPersistentDiagram.REL_END_NONE;
    }
    
    public String toString()
    {
      StringBuffer buffer = new StringBuffer();
      
      buffer.append( "rel" );
      buffer.append( " relId=" );
      buffer.append( relId );
      buffer.append( " seq=" );
      buffer.append( relSeq );
      buffer.append( " srcId=" );
      buffer.append( srcId );
      buffer.append( " trgId=" );
      buffer.append( trgId );
      buffer.append( " relType=" );
      buffer.append( relType );
      buffer.append( " srcEnd=" );
      buffer.append( srcEnd );
      buffer.append( " trgEnd=" );
      buffer.append( trgEnd );
      
      return buffer.toString();
    }
  }
  
  /**
   * Subclass with no members of its own; renderDiagram creates it for layout and SVG output.
   */
  class Document extends DmhGraphDocument
  {
  }
  
  /**
   * Header fields, then one line per seed, node and relationship, each in map or list order.
   */
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    
    buffer.append( "id="+diagramId );
    buffer.append( " type="+diagramTypeId );
    buffer.append( " rotated="+rotated );
    buffer.append( " labelsOnRight="+labelsOnRight );

    Iterator i = seeds.iterator();
    
    while (i.hasNext())
    {
      buffer.append("\n ");
      buffer.append( i.next() );
    }

    i = nodes.keySet().iterator();
      
    while (i.hasNext() )
    {
      buffer.append("\n " );
      buffer.append( nodes.get( i.next() ) );
    }

    i = rels.keySet().iterator();
      
    while (i.hasNext() )
    {
      buffer.append("\n " );
      buffer.append( rels.get( i.next() ) );
    }
    
    return buffer.toString();
  }
}
