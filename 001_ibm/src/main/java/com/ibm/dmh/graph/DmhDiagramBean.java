/*
 * Lets diagram beans be found, built and rendered for a model component. The static lookups read
 * bean class names from the dmh_diagram_bean table, load each class reflectively through
 * createBean, and keep only beans whose action is available, sorted by action text. Each bean is
 * keyed by a seed (component type plus up to three ids) set through setComponent. renderDiagram
 * uses that seed to find a persisted diagram, drops it when caching is off or it is stale,
 * rebuilds it through the subclass's addNodesAndRels, stores it when caching is on, and renders it
 * with the bean's filter.
 */
package com.ibm.dmh.graph;

import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentDataElement;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhComponentLibrary;
import com.ibm.dmh.model.DmhComponentMember;
import com.ibm.dmh.model.DmhComponentProgram;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhHTMLLink;
import com.ibm.dmh.model.DmhIHTMLLink;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model.DmhSourceLocation;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhString;

import java.text.Collator;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

public abstract class DmhDiagramBean {

  private DmhIDiagramFilter diagramFilter = null;


  static final String copyright =
    "Licensed Material - Property of Example Corp.\n5655-D92\n(C) Copyright Example Corp. 2000, 2002\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office.";


  public static final int TYPE_PROGRAM_STRUCTURE =           10000;
  public static final int TYPE_PROGRAM_CONTROL_FLOW =        10001;

  /**
   * These fields are the seed that identifies this bean's diagram in the store; they stay -1 until
   * a setComponent overload runs.
   */
  int cmpntTypeId = -1;
  int diagramTypeId = -1;
  DmhComponent component = null;

  DmhPersistentDiagram diagram = null;

  int diagramId = -1;

  int id1 = -1;
  int id2 = -1;
  int id3 = -1;


  boolean labelsOnRight = false;
  boolean rotated = false;

  /**
   * Taken from the current request when the bean is constructed, so a bean belongs to the request
   * that created it and uses its locale, parameters and URL renderer.
   */
  DmhRequest dmhRequest = null;

  /**
   * Cached Class object for DmhDiagramBean, filled on first use by createBean and shared by all
   * beans.
   */
  static Class diagramBeanClass;
  /**
   * Returns a new bean of the named class with its diagram type id set, or null after logging if
   * the class cannot be loaded, is not a DmhDiagramBean subclass, or cannot be instantiated.
   */
  private static DmhDiagramBean createBean(int diagramTypeId, String beanName) {
    DmhDiagramBean diagramBean = null;

    // A name stored with a file suffix is cut to a class name, e.g. "pkg.MyBean.class" loses its
    // last 6 characters and becomes "pkg.MyBean".
    if (beanName.endsWith(".class"))
      beanName = beanName.substring(0, beanName.length()-6);

    // Bean classes are loaded through the class loader that loaded DmhDiagramBean itself.
    ClassLoader loader =
        (diagramBeanClass==null ?
            (diagramBeanClass = classForName("com.ibm.dmh.graph.DmhDiagramBean"))
            :
            diagramBeanClass).getClassLoader();
    
    try {   
      Class beanClass = loader.loadClass(beanName);
      // The IllegalArgumentException thrown here is caught by the final catch below, so a class of
      // the wrong type is logged and yields null rather than escaping.
      if (!(diagramBeanClass==null?
    		  (diagramBeanClass = classForName("com.ibm.dmh.graph.DmhDiagramBean")):diagramBeanClass).isAssignableFrom(beanClass))
        throw new IllegalArgumentException
          ("Diagram bean class doesn't extend DmhDiagramBean.  type=" + diagramTypeId +
           " name="+beanName);
      diagramBean = (DmhDiagramBean)beanClass.newInstance();
      diagramBean.setDiagramTypeId(diagramTypeId);
    }
    catch(ClassNotFoundException e) {
      DmhLog.writeAlways("Diagram bean cannot be loaded. type=" + diagramTypeId +
                " name=" + beanName);
    } catch(InstantiationException e) {
      DmhLog.writeAlways("Diagram bean cannot be instantiated. type=" + diagramTypeId +
                " name=" + beanName); 
    }  catch(IllegalAccessException e) {
      DmhLog.writeAlways("Diagram bean cannot be accessed. type=" + diagramTypeId +
                " name=" + beanName);
    }  catch ( Exception e ) {
      DmhLog.writeAlways("Diagram bean exception. type=" + diagramTypeId +
      " name=" + beanName, e );
    }
    return diagramBean;
  }



  /**
   * Runs the bean query through an empty default bean set to the component, and for a member that
   * is a program or batch job also merges in the beans for that sub-component into the same sorted
   * set.
   */
  public static SortedSet getBeansForComponent(DmhComponent component) {
    SortedSet results = null;

    DmhDiagramBean bean = new DmhDiagramBeanDefault();
    bean.setComponent(component);

    results = bean.getBeansForComponent();

    if (component.getType()==DmhComponentType.MEMBER) {
      DmhComponentMember member = (DmhComponentMember)component;

      DmhComponent subType = null;
      if (member.isProgram()) {
        subType = member.getProgram();
      } else if (member.isBatchJob()) {
        subType = member.getBatchJob();
      }

      if (subType != null) {
        bean = new DmhDiagramBeanDefault();
        bean.setComponent(subType);
        SortedSet results1 = bean.getBeansForComponent();
        if (results1 != null) {
          results.addAll(results1);
        }
      }
    }

    return results;
  }

  /**
   * Looks up the single bean class name registered for the diagram type and builds it through
   * createBean, so the result is null if that class cannot be loaded.
   */
  public static DmhDiagramBean getBeanWithId(int diagramTypeId) {
    DmhDiagramBean bean = null;
    String sql =
      "SELECT db.diagram_bean_name FROM $(SCHEMA).dmh_diagram_bean db" +
      " WHERE db.diagram_type_id = " + diagramTypeId;
    String beanName = DmhDatabase.querySingleString(sql);

    bean = createBean(diagramTypeId, beanName);
    return bean;
  }





  protected static String getDebugNodeInfo(DmhINode node) {
    StringBuffer result = new StringBuffer();

    result.append(node.getLabel());

    result.append("(").append(node.getKey()).append(")");

    return result.toString();
  }


  /**
   * Strips single quotes, then double quotes, using DmhString.strip; a null text is returned as
   * null.
   */
  protected static String removeQuotes(String text) {
    if (text != null) {
      text = DmhString.strip(text, "\'");
      text = DmhString.strip(text, "\"");
    }
    return text;
  }




  /**
   * The id-based and source-based overloads all end in the four-argument overload below; ids are
   * turned into library, member and source location objects for the current request.
   */
  public void addSourceHrefToNode(DmhPersistentDiagramNode node, int libraryId, int memberId,
                                  int fileLineNo)
  {
    addSourceHrefToNode(node, libraryId, memberId, fileLineNo, null);
  }


  public void addSourceHrefToNodeForDataElement(DmhPersistentDiagramNode node, int libraryId,
                                                int memberId, int fileLineNo, int compUnitId,
                                                int deaId)
  {
    DmhComponentProgram pgm =
               new DmhComponentProgram(getRequest(), compUnitId);
    DmhComponentDataElement dea =
               new DmhComponentDataElement(getRequest(), pgm, deaId);
    addSourceHrefToNode(node, libraryId, memberId, fileLineNo, dea);
  }


  public void addSourceHrefToNode(DmhPersistentDiagramNode node, int libraryId,
                                  int memberId, int fileLineNo, DmhComponentDataElement dea)
  {
    DmhComponentLibrary library =
               new DmhComponentLibrary(getRequest(), libraryId);
    DmhComponentMember member =
               new DmhComponentMember(getRequest(), memberId);
    DmhSourceLocation source =
               new DmhSourceLocation(getRequest(), library, member);
    addSourceHrefToNode(node, source, fileLineNo, dea);
  }


  public void addSourceHrefToNode(DmhPersistentDiagramNode node, DmhSourceLocation source)
  {
    addSourceHrefToNode(node, source, -1, null);
  }


  /**
   * Points the node at the source details page and marks it as a link opening in the "SOURCE"
   * target.
   */
  public void addSourceHrefToNode(DmhPersistentDiagramNode node,
                                  DmhSourceLocation source, int fileLineNo,
                                  DmhComponentDataElement dea)
  {
    // -1 means no line number, and a null data element means none, so the source location is left
    // unchanged for that part.
    if (fileLineNo != -1) {
      source.setMemberLine(fileLineNo);
    }
    if (dea != null) {
      source.setDea(dea);
    }
    String href = source.getDetailsUrl();

    // The URL is first made valid and then made safe for XML, since it is written into the SVG
    // output.
    href = DmhSVG.getValidURL(href);
    href = DmhSVG.toXMLSafeString(href);
    

    node.setHref(href);
    node.setHrefTarget("SOURCE");
    node.setLink(true);
  }


  public DmhDiagramBean() {
    dmhRequest = DmhRequest.currentRequest();
  }

  /**
   * Subclasses build the diagram content here; createDiagram calls it once, before recording the
   * seed and the rotation and label flags on the same in-memory diagram.
   */
  protected abstract void addNodesAndRels();



  /**
   * Builds the diagram in memory and throws IllegalStateException if one already exists for this
   * seed. The returned id is the one found before building, which is -1 on every normal return; a
   * persistent id comes only from store().
   */
  public final int createDiagram() {

    int diagramId = findDiagramId();

    if (diagramId != -1) {
      throw new IllegalStateException("Diagram already exists with id=" + diagramId +
				     " type=" + diagramTypeId + " cmpntType=" + cmpntTypeId +
				     " id1=" + id1 +
				     " id2=" + id2 +
				     "id3=" + id3);
    }

    addNodesAndRels();

    getDiagram().addSeed(cmpntTypeId, id1, id2, id3);
    getDiagram().setDiagramTypeId(getDiagramTypeId());
    getDiagram().setRotated(isRotated());
    getDiagram().setLabelsOnRight(isLabelsOnRight());
    return diagramId;
  }



  /**
   * Deletes the stored diagram for this seed, if any, and returns true only when one was found and
   * deleted.
   */
  public final boolean delete() {

    int diagramId =
	DmhPersistentDiagram.getDiagramWithSeed(diagramTypeId, cmpntTypeId, id1, id2, id3);

    if (diagramId != -1)
	DmhPersistentDiagram.delete(diagramId);
    return diagramId != -1;
  }


  public final int findDiagramId() {
    int diagramId = DmhPersistentDiagram.getDiagramWithSeed(diagramTypeId, cmpntTypeId, id1, id2, id3);

    return diagramId;
  }


  public abstract String getActionText();

  /**
   * Builds one bean per row registered for this component type, gives each the same component, and
   * keeps those whose isActionAvailable is true.
   */
  private SortedSet getBeansForComponent() {
    // The set is ordered by BeanComparator, so two beans with equal action text and equal diagram
    // type id count as duplicates and only the first is kept.
    SortedSet result = new TreeSet(new BeanComparator());
    DmhResultSet rs = null;
    try {
      String sql =
          "SELECT db.diagram_type_id, db.diagram_bean_name" +
          " FROM $(SCHEMA).dmh_diagram_bean db" +
          " WHERE db.cmpnt_type_id = " + cmpntTypeId +
          " ORDER BY db.diagram_type_id, db.cmpnt_type_id";

      rs = DmhDatabase.executeQuery(sql);
      while (rs.next()) {
        int diagramTypeId = rs.getInt("diagram_type_id");
        String beanName = rs.getString("diagram_bean_name");
        DmhDiagramBean diagramBean = createBean(diagramTypeId, beanName);
        if (diagramBean != null) {
          diagramBean.setComponent(getComponent());
          if (diagramBean.isActionAvailable()) {
            result.add(diagramBean);
          }
        }
      }
      return result;
    }
    finally {
      if (rs != null)
        rs.close();
    }
  }


  public boolean isActionAvailable() {
    return true;
  }


  /**
   * Lazily rebuilds the component from the seed through DmhModel; with no component type set
   * (cmpntTypeId of -1 or 0) it returns null.
   */
  public final DmhComponent getComponent() {
    if ((component==null) && (cmpntTypeId>0)) {
      component = DmhModel.makeComponent(dmhRequest, cmpntTypeId, id1, id2);
    }
    return component;
  }

  public DmhIHTMLLink getDetailsLink() {
    return new DmhHTMLLink(getActionText(), getDetailsURL(), "_blank");
  }


  /**
   * Builds the servlet query for the diagram page from the component type, component key and
   * diagram type, and passes on the request's projCtx parameter when present before the request's
   * URL bean renders it.
   */
  public String getDetailsURL() {
    String result = "";

    String url = "DmhPageServlet?pagetype=DmhDiagram" +
				 "&cmpntType=" + cmpntTypeId +
			   "&key=" + getComponent().getKey().toString() +
				 "&diagramTypeId=" + diagramTypeId;

         String projCtx = dmhRequest.getParameter("projCtx");
         if (projCtx != null)
           url = url + "&projCtx=" + projCtx;

         result = getRequest().getDmhUrlBean().renderServletUrl(url);

    return result;
  }


  protected DmhPersistentDiagram getDiagram() {
    if (diagram==null) {
      diagram = new DmhPersistentDiagram();
    }
    return diagram;
  }


  public DmhIDiagramFilter getDiagramFilter() {
    return diagramFilter;
  }

  public int getDiagramTypeId() { return diagramTypeId; }


  /**
   * The default returns the current time, so with caching enabled any stored diagram, whose create
   * time is earlier, counts as stale and is rebuilt; subclasses can return a real modification
   * time to let the cache be reused.
   */
  protected long getLastModifiedForComponents() {

    return System.currentTimeMillis();
  }


  public abstract String getPageTitle();


  public DmhRequest getRequest() {
    return dmhRequest;
  }

  protected abstract boolean isCachingEnabled();

  public boolean isLabelsOnRight() {
    return labelsOnRight;
  }

  public boolean isRotated() {
    return rotated;
  }


  /**
   * Does nothing when no component can be resolved; otherwise finds, refreshes or builds the
   * diagram for the seed and renders it.
   */
  public final void renderDiagram()
  {

    if (getComponent() != null)
    {
      int diagramId = findDiagramId();

      if (diagramId != -1)
      {
    	boolean deleteDiagram = false;

        long lastModified = getLastModifiedForComponents();

        // With caching off, a stored diagram for this seed is always deleted; with caching on it
        // is deleted only if components changed after its create timestamp, e.g. lastModified 2000
        // against a stored time of 1500.
        if (!isCachingEnabled())
        	deleteDiagram = true;
        else {

        	String sql =
                "SELECT di.create_timestamp" +
                " FROM $(SCHEMA).dmh_diagram di" +
                " WHERE di.diagram_id = " + diagramId;

            long diagramTS = DmhDatabase.querySingleTimestamp(sql).getTime();
            if (lastModified > diagramTS)
           		deleteDiagram = true;
        }

        if (deleteDiagram)
        {
          delete();
          diagramId = -1;
        }
      }

      if (diagramId == -1)
      {
    	// A new diagram is built in memory; only when caching is on is it stored, which supplies
    	// the id used to load it below.
    	diagramId = createDiagram();
    	
        if (isCachingEnabled()) {
          diagramId = store();
        }
      }

      // With caching on the diagram is reloaded from the store by id; with caching off the
      // in-memory diagram built above is rendered directly.
      DmhPersistentDiagram pDiagram = null;
      if (isCachingEnabled()) {
        pDiagram = DmhPersistentDiagram.get(diagramId);
      }
      else {
        pDiagram = getDiagram();
      }
      
      pDiagram.renderDiagram(getDiagramFilter());
    
    }
  }


  /**
   * Copies the component's type and key into the seed, using 0 for id2 when the key has none.
   */
  public final void setComponent(DmhComponent component) {
    DmhComponentKey key = component.getKey();
    int id1 = key.getId1();
    int id2 = key.hasId2() ? key.getId2() : 0;

    setComponent(component.getType().getId(), id1, id2);

    // Must come after the call above, since setComponent with ids clears the component field.
    this.component = component;
  }

  public final void setComponent(int cmpntTypeId, int id1) {
    setComponent(cmpntTypeId, id1, 0, 0);
  }

  public final void setComponent(int cmpntTypeId, int id1, int id2) {
    setComponent(cmpntTypeId, id1, id2, 0);
  }

  /**
   * Resets the cached component so getComponent rebuilds it from the new seed; unused ids default
   * to 0 in the shorter overloads.
   */
  public final void setComponent(int cmpntTypeId, int id1, int id2, int id3) {
    this.cmpntTypeId = cmpntTypeId;
    this.id1 = id1;
    this.id2 = id2;
    this.id3 = id3;
    component = null;
  }

  public void setDiagramTypeId(int diagramTypeId) { this.diagramTypeId = diagramTypeId; }

  public void setLabelsOnRight(boolean flag) {
    labelsOnRight = flag;
  }

  public void setRotated(boolean flag) {
    rotated = flag;
  }


  public final int store() {
    return getDiagram().store();
  }

   public String toString() {
    StringBuffer buffer = new StringBuffer();

    buffer.append("diagramTypeId=" + getDiagramTypeId());
    buffer.append(" actionText=" + getActionText());
    buffer.append(" pageTitle=" + getPageTitle());

    return buffer.toString();
  }


  // Resolves a class by name, turning a missing class into a NoClassDefFoundError.
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }



  /**
   * Orders beans by action text with a Collator for the outer bean's request locale, so sorting
   * follows that locale's rules.
   */
  class BeanComparator implements Comparator {

    Collator comp = Collator.getInstance(dmhRequest.getLocale());

    public int compare(Object o1, Object o2) {
      DmhDiagramBean bean1 = (DmhDiagramBean)o1;
      DmhDiagramBean bean2 = (DmhDiagramBean)o2;
       int result = comp.compare(bean1.getActionText(), bean2.getActionText());
      // Equal action texts fall back to diagram type id, e.g. types 3 and 7 give -1; only equal
      // ids give 0.
      if (result==0) {
        if (bean1.getDiagramTypeId() < bean2.getDiagramTypeId())
          result = -1;
        else
          result = (bean1.getDiagramTypeId() > bean2.getDiagramTypeId()) ? 1 : 0;
      }
      return result;
    }

  }

}
