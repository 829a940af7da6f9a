/*
 * Keeps every annotation type in two static registries, one keyed by name and one by Integer id,
 * and fills them by merging database rows with an XML config file. init() clears the registries,
 * loads the stored rows, and matches each XML AnnotationType element to a loaded type by name or
 * id. It then gives ids to types left at 0, drops or reports types the XML omits, and rewrites the
 * stored rows if anything changed. The lookup methods and cached arrays read the registries
 * afterwards, so init must run first.
 */
package com.ibm.dmh.model2;

import com.ibm.assetlocator.util.xml.XPathAPI;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.ui.Status;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;
import com.ibm.wsaa.util.XmlLoader;
import com.ibm.wsaa.util.vars.VarResolver;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AnnotationType extends ObjectType
{
// The main registry of all AnnotationTypes.
private static final Map registry = new HashMap();
/**
 * Types with id 0 are left out of this map, and types with an empty name are left out of the name
 * map, so one type can sit in only one of them.
 */
private static final Map idRegistry = new HashMap();

// Cached arrays, built on first use.
private static String[] names = null;
/**
 * Only reset() clears these caches, and register() does not. An array built before init finishes
 * keeps its old contents until the next reset.
 */
private static Integer[] ids = null;
private static AnnotationType[] instances = null;

/**
 * First candidate id for types that end up with id 0. It is read from the AnnotationTypes
 * element's dynamicIdStart attribute.
 */
private static int dynamicIdStart = 0;
/**
 * When true, stored types that the XML does not mention are dropped. Otherwise they are only
 * logged.
 */
private static boolean deleteIfNotDefined = false;
private static String configFileName = "wsaa-annotation-types.xml";

/**
 * This getter throws an exception if an attempt
 * is made to lookup an undefined AnnotationType.
 */
public static AnnotationType lookup(String name)
throws WsaaException
{
  // A null result means the name is not registered; that case is logged and turned into an
  // exception.
  AnnotationType x = lookup(name, null);
  if (x == null)
  {
    WsaaMessage msg = MsgMgr.dmh5012e(name, "AnnotationType");
    LoggerMgr.getMainLogger().log(2, msg);
    throw new WsaaException(msg);
  }
  return x;
}

/**
 * This getter does not throw exceptions, so its return value must be checked.
 */
public static AnnotationType lookup(String name, AnnotationType defaultValue)
{
  // Only the name registry is searched, so a type registered by id alone cannot be found here.
  AnnotationType x = (AnnotationType)registry.get(name);
  return x==null ? defaultValue : x;
}

public static String[] getAllNames()
{
  if (names == null)
    names = (String[])registry.keySet().toArray(new String[registry.size()]);
  return names;
}

public static Integer[] getAllIds()
{
  if (ids == null)
    ids = (Integer[])idRegistry.keySet().toArray(new Integer[idRegistry.size()]);
  return ids;
}

public static AnnotationType[] getAll()
{
  if (instances == null)
    instances = (AnnotationType[])registry.values().toArray(new AnnotationType[registry.size()]);
  return instances;
}

public static void reset()
{
  registry.clear();
  idRegistry.clear();
  names = null;
  ids = null;
  instances = null;
}

public static void init()
throws WsaaException
{
  Logger logger = LoggerMgr.getMainLogger();
  String DMH = DbAdmin.getSchemaName();
  
  // Clearing first means a repeated init starts from empty registries and rebuilt caches.
  reset();
  Status status = new Status(configFileName+" load");
  
  try
  {
    VarResolver vr = new VarResolver();
    XmlLoader xmlLoader = new XmlLoader(configFileName, ConfigMgr.getConfigSearchPaths(), null, vr, false);
    status.addErrorMsgs(configFileName, vr.getTrackerWarnings());
    
    Element rootElement = xmlLoader.getRootElement();
    
    // An early return still runs the outer finally block, which throws ModelFileException when
    // errors were recorded.
    if (status.errorsOccurred())
      return;
  
    // Read the AnnotationTypes.
    Element annotationTypes = (Element)XPathAPI.selectNodeList(rootElement, "AnnotationTypes").item(0);
    // A missing or non-numeric attribute makes parseInt throw; the outer catch records it in
    // status.
    dynamicIdStart = Integer.parseInt(annotationTypes.getAttribute("dynamicIdStart"));
    deleteIfNotDefined = StringUtils.getBoolean(annotationTypes.getAttribute("deleteIfNotDefined"));
    Statement st = null;
    ResultSet rs = null;
    String query = null;
    
    try
    {
      st = DbAdmin.getStatement();
    // The left outer join keeps types that have no description row. A null description becomes ""
    // when the type is built.
    query = "select rtrim(A.SYS_CHAR_ATTR), A.SYS_ATTR_ID, rtrim(B.DESCRIPTION) from "+DMH+".DMH_SYSTEM_ATTR A left outer join "+DMH+".DMH_ATTR_NAME B on A.SYS_ATTR_ID=B.ATTR_TYPE_ID where A.SYS_INT_ATTR = 150 order by A.SYS_ATTR_ID";
    rs = st.executeQuery(query);
    while (rs.next())
    {
      AnnotationType at = new AnnotationType(
        StringUtils.getString(rs.getString(1), "", true),
        new Integer(rs.getInt(2)),
        StringUtils.getString(rs.getString(3), "", true),
        status);
      // register records duplicates in status rather than throwing, and the check after the loop
      // stops the load.
      register(at, status);
    }
    rs.close();
    
    if (status.errorsOccurred())
      return;
    
    // Read our current list of pre-existing AnnotationTypes and compare against the list from the xml file
    Set atsNotDefined = new HashSet();
    // Both registries are added so a type held in only one of them is still tracked. The set holds
    // each object once.
    atsNotDefined.addAll(registry.values());
    atsNotDefined.addAll(idRegistry.values());
    
    boolean dbNeedsUpdate = false;
    AnnotationType at;
    logger.log(3, "Iterating through AnnotationType objects...");
    NodeList nl = XPathAPI.selectNodeList(rootElement, "AnnotationTypes/AnnotationType");
    for (int j = 0; j < nl.getLength(); j++)
    {
      Element annotationType = (Element)nl.item(j);
      String name =    StringUtils.getString(annotationType.getAttribute("name"),   "");
      // A missing id defaults to "0", which leaves the type for dynamic id assignment.
      String idString = StringUtils.getString(annotationType.getAttribute("id"), "0");
      String label =   StringUtils.getString(annotationType.getAttribute("label"), "");
      
      Integer id = null;
      // A non-numeric id leaves id null, but the error check below returns before the null can be
      // used.
      if (StringUtils.isNumeric(idString)) id = new Integer(idString);
      else
        status.addErrorMsg(new StringBuffer().append("<AnnotationType name='").append(name).append("'>").toString(),
         (new StringBuffer()).append("Invalid field encountered (id must be numeric): name=[").append(name).append("] label=[").append(label).append("] id=[").append(idString).append("]").toString());
      
      if (!StringUtils.isValidIdentifier(name))
        status.addErrorMsg(new StringBuffer().append("<AnnotationType name='").append(name).append("'>").toString(),
          (new StringBuffer()).append("Invalid field encountered (name must only contain letters/numbers/underscores and be at least one character long): name=[").append(name).append("] label=[").append(label).append("] id=[").append(id).append("]").toString());
      
      if (status.errorsOccurred())
        return;
      
      // See if we have a pre-existing AnnotationType object with either this name or id.
      at = (AnnotationType)registry.get(name);
      // The name match wins. For example, XML name=FOO id=155 picks the stored FOO even if FOO
      // holds id 152.
      if (at == null)  at = (AnnotationType)idRegistry.get(id);
      
      // If not, create one.
      if (at == null)
      {
        at = new AnnotationType(name, id, label, status);
        register(at, status);
        dbNeedsUpdate = true;
      }
      
      // Fill in the object as necessary.
      if (!at.name.equals(name))  {registry.remove(at.name);        at.name = name;  registry.put(at.name, at);   dbNeedsUpdate = true;}
      // Continuing that example, if another type held 155, it loses that id and drops to 0 so it
      // gets a dynamic id below. An XML id of 0 keeps the stored id.
      if (!at.id.equals(id) && id.intValue() != 0)                //The xml file gives this type a new id; take that id away from any other type.
                                  {AnnotationType at2;
      														 at2 = (AnnotationType)idRegistry.remove(id);           if(at2!=null) at2.id = new Integer(0);
                                   idRegistry.remove(at.id);         at.id = id;                  idRegistry.put(at.id,at); dbNeedsUpdate = true;}

      if (!at.label.equals(label)){at.label = label; dbNeedsUpdate = true;}
      
      // Whatever is left in this set after the loop was not named by any XML element.
      atsNotDefined.remove(at);
    }
    
    if (status.errorsOccurred())
      return;
    
    // Assign ids to dynamic AnnotationTypes.
    Set allATs = new HashSet();
    // Union of both registries, so types with an empty name or id 0 are included.
    allATs.addAll(registry.values());
    allATs.addAll(idRegistry.values());
    
    // For example, with dynamicIdStart 200 and 200 in use, the first type at 0 gets 201 and the
    // counter moves to 202. New ids are not put into idRegistry, but the rising counter keeps them
    // distinct.
    int nextDynId = dynamicIdStart;
    Integer id = null;
    Iterator allATsIterator = allATs.iterator();
    while(allATsIterator.hasNext())
    {
      at = (AnnotationType)allATsIterator.next();
      if (at.id.intValue() == 0)
      {
        id = new Integer(nextDynId++);
        //Skip ids that are already in use.
        while (idRegistry.containsKey(id))
          id = new Integer(nextDynId++);
        at.id = id;
        dbNeedsUpdate = true;
      }
    }
    
    // AnnotationTypes in the database that are not mentioned in the xml file
    // are either dropped or reported.
    Iterator notDefinedIterator = atsNotDefined.iterator();
    while(notDefinedIterator.hasNext())
    {
      at = (AnnotationType)notDefinedIterator.next();
      // Removing the type from allATs keeps it from being reinserted and from being registered
      // again.
      if (deleteIfNotDefined)                    {allATs.remove(at); dbNeedsUpdate = true;}
      else logger.log(2, MsgMgr.dmh5377w(at.id.toString(), at.name));
    }
    
    // If anything was added/dropped/renamed, we "replace" the ENTIRE stored list of AnnotationTypes.
    if (dbNeedsUpdate)
    {
      // Every stored row is deleted and the whole final set is inserted again, instead of updating
      // single rows. The second delete covers ids strictly between 150 and 170.
      query = "delete from  "+DMH+".DMH_SYSTEM_ATTR where SYS_INT_ATTR = 150";
      st.executeUpdate(query);
      query = "delete from  "+DMH+".DMH_ATTR_NAME where ATTR_TYPE_ID > 150 and ATTR_TYPE_ID < 170";
      st.executeUpdate(query);

      Iterator insertIterator = allATs.iterator();
      while(insertIterator.hasNext())
      {
        at = (AnnotationType)insertIterator.next();
        query = "insert into "+DMH+".DMH_SYSTEM_ATTR(SYS_ATTR_ID,SYS_INT_ATTR,SYS_CHAR_ATTR,UPDATE_TIMESTAMP) values ("+
          at.id+", 150, '"+at.name+"', current timestamp)";
        st.executeUpdate(query);
        // Single quotes are doubled so the label fits inside the quoted SQL literal.
        String label = (at.label.indexOf('\'') == -1) ? at.label : StringUtils.replace(at.label, "'", "''");
        query = "insert into "+DMH+".DMH_ATTR_NAME(ATTR_TYPE_ID, DESCRIPTION) values ("+at.id+", '"+label+"')";
        st.executeUpdate(query);
      }
    }
    
    // Rebuild the registries from the final set of AnnotationTypes.
    registry.clear();
    idRegistry.clear();
    Iterator registerIterator = allATs.iterator();
    while(registerIterator.hasNext())
      register((AnnotationType)registerIterator.next(), status);

    // The commit runs only if every statement succeeded. A SQLException skips it and is recorded
    // with the failing query text.
    DbAdmin.getThreadConnection().commit();
  }
  catch(SQLException e)
  { status.addException("AnnotationType", (new StringBuffer()).append("Exception caught running this query: [").append(query).append("]").toString(), e); }
  finally
  { DbAdmin.close(st, rs); }
  
  } catch(Exception e)
  { status.addException("AnnotationType", null, e); }
  finally
  {
    logger.log(2, status.toString());
    if (status.errorsOccurred())
      throw new ModelFileException(configFileName, status);
    else logger.log(2, status.toString());
  }
}

private static void register(AnnotationType at, Status status)
{
  // Duplicates keep the first entry and record an error. An empty name or id 0 skips the matching
  // registry.
  if (!at.name.equals(""))
  {
    if (registry.containsKey(at.name))
      status.addErrorMsg("<AnnotationType>","Duplicate annotation type name encountered:  ["+at.name+"]");
    else
      registry.put(at.name, at);
  }
  if (at.id.intValue() != 0)
  {
    if (idRegistry.containsKey(at.id))
      status.addErrorMsg("<AnnotationType>","Duplicate annotation type id encountered:  ["+at.id+"]");
    else
      idRegistry.put(at.id, at);
  }
}

/**
 * Create a new AnnotationType.
 */
protected AnnotationType(String name, Integer id, String label, Status status)
{
  this.name = name;
  this.label = label;
  this.id = id;
}

}
