/*
 * Holds the settings for one list view: its kind, the property arrays used for searching, showing,
 * sorting and grouping, and the action widgets placed on the page, the table or each row.
 * ListViewMgr.addName creates each instance. Then either setAttrs(Element, Status) reads the XML
 * element's attributes or the other setAttrs overload takes the arrays directly, and addAction is
 * called once per Action element. Problems are recorded on the supplied Status instead of being
 * thrown, and ListViewInput later reads the defaults and allowed search props from these fields.
 */
package com.ibm.dmh.ui;

import com.ibm.assetlocator.util.xml.XPathAPI;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.ui.custom.listview.ACustomListView;
import com.ibm.dmh.ui.widgets.ActionWidget;
import com.ibm.dmh.util.ArrayUtils;
import com.ibm.dmh.util.ListUtils;
import com.ibm.wsaa.util.StringUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class holds configuration information for the AssetLocator ListView
 */
public class ListViewConfig extends IViewConfig {

  /**
   * Values for type, chosen in setAttrs from the type attribute "AssetType", "Raw" or "Custom".
   */
  public static int ASSET_TYPE = 1;
  public static int RAW = 2;
  public static int CUSTOM = 3;
  /**
   * Stays 0 when the type attribute names none of the three kinds; an error is recorded in that
   * case.
   */
  public        int           type;

  /**
   * Fields with an initializer start as empty arrays; the others stay null until setAttrs fills
   * them, and stay null for a view that sets url.
   */
  public        Prop [ ]      searchProps              = new Prop[0];
  public        Prop [ ]      hiddenSearchProps;
  public        Prop [ ]      viewProps;
  public        Prop [ ]      defaultViewProps         = new Prop[0];
  public        Prop [ ]      groupByProps;
  public        Prop [ ]      sortProps;
  public        String []     sortDefault;
  public        Prop [ ]      mainSearchProps          = new Prop[0];
  public        boolean       hasDetailLinks;
  public        Prop [ ]      defaultSearchProps       = new Prop[0];
  public        String []     defaultSearchVals        = new String[0];
  public        ActionWidget[]pageActionWidgets        = new ActionWidget[0];
  public        ActionWidget[]tableActionWidgets       = new ActionWidget[0];
  public        ActionWidget[]rowActionWidgets         = new ActionWidget[0];
  /**
   * Props needed by ROW actions; being a Set, a prop used by several actions is held once.
   */
  public        Set           requiredProps            = new HashSet();
  public        Prop [ ]      rowActionProps           = new Prop[0];
  public        HelpWidget    helpWidget;
  public        String        url;
  public        ACustomListView customListView; //for custom list views


  //
  // Constructors
  //
  protected ListViewConfig(String name, Status status) {
    super(2, name, status);
  }

  /**
   * Handle the child node Action
   */
  public void addAction(Element e, Status status) {
    // A missing location attribute gives an empty string, which ends in the error branch below.
    String location = e.getAttribute("location");
    ActionWidget x = new ActionWidget(e, this.name, new HashSet(), status);
    if(location.equals("PAGE")) {
      // The grown array is assigned back, so widgets keep the order in which their Action elements
      // are handled.
      pageActionWidgets = (ActionWidget[])ListUtils.addToArray(pageActionWidgets, x);
    } else if(location.equals("TABLE")) {
      tableActionWidgets = (ActionWidget[])ListUtils.addToArray(tableActionWidgets, x);
    } else if(location.equals("ROW")) {
      rowActionWidgets = (ActionWidget[])ListUtils.addToArray(rowActionWidgets, x);
      requiredProps.addAll(Arrays.asList(x.props));
    } else {
      // The widget built above is dropped; only the message remains.
      status.addErrorMsg(getLocation()+"/Actions","Invalid location specified for action.  Must be [PAGE|TABLE|ROW].");
    }
  }

  /**
   * Handle parsing the main node
   */
  public void setAttrs(Element n, Status status) {
    // Label, description and parent view fall back to empty strings when absent.
    super.setAttrs(StringUtils.getString(n.getAttribute("label"),""),
                   StringUtils.getString(n.getAttribute("desc"),""),
                   StringUtils.getString(n.getAttribute("parentView"),""),
                   status);
    try {
      // An unknown asset type is only reported; parsing goes on with at null, so the Id prop below
      // is not added.
      AssetType at = AssetType.lookup(n.getAttribute("assetType"), null);
      if(at == null) {
        status.addErrorMsg(getLocation(),"Unknown AssetType encountered: ["+n.getAttribute("assetType")+"]");
      }
      // With no type attribute the view is an AssetType view.
      String s = StringUtils.getString(n.getAttribute("type"),"AssetType");
      if(s.equals("AssetType")) {
        type = ASSET_TYPE;
      } else if(s.equals("Raw")) {
        type = RAW;
      } else if(s.equals("Custom")) {
        type = CUSTOM;
      } else {
        status.addErrorMsg(getLocation(),"Unknown ListView type encountered: ["+s+"]");
      }
      // A non-empty url ends parsing here, so props, help, validation and the custom class are not
      // read and those fields keep their initial values.
      String url = StringUtils.getString(n.getAttribute("url"),"");
      if (!url.equals("")) {
        this.url = url;
        return;
      }
      // Each prop attribute is turned into a list and resolved by Utils.getProps, which is given a
      // location such as "<location>@searchProps" for its messages; note that the columnProps
      // attribute fills viewProps.
      searchProps        = Utils.getProps(getLocation()+"@searchProps", name,
                             ListUtils.getList(n.getAttribute("searchProps")          ,null), status);
      hiddenSearchProps  = Utils.getProps(getLocation()+"@hiddenSearchProps", name,
                             ListUtils.getList(n.getAttribute("hiddenSearchProps")    ,null), status);
      viewProps          = Utils.getProps(getLocation()+"@columnProps", name,
                             ListUtils.getList(n.getAttribute("columnProps")          ,null), status);
      defaultViewProps   = Utils.getProps(getLocation()+"@defaultColumnProps", name,
                             ListUtils.getList(n.getAttribute("defaultColumnProps")   ,null), status);
      sortProps          = Utils.getProps(getLocation()+"@sortProps", name,
                             ListUtils.getList(n.getAttribute("sortProps")            ,null), status);
      // Sort defaults are kept as raw strings split on commas, not resolved to Prop objects.
      sortDefault        = StringUtils.split(StringUtils.getString(n.getAttribute("sortDefault"),""),',');
      // Adding the asset type's Id prop to the hidden search props lets ListViewInput accept Id as
      // a search column even when no attribute lists it.
      if(at != null && Prop.lookup(at.name, "Id", null) != null) {
        hiddenSearchProps = (Prop[])ArrayUtils.append(Prop.lookup(at.name, "Id"), hiddenSearchProps);
      }
      hasDetailLinks     = StringUtils.getBoolean(n.getAttribute("hasDetailLinks"),true);
      // The XML form always resets these to empty; only the other overload can set default search
      // criteria.
      defaultSearchProps = new Prop[0];
      defaultSearchVals  = new String[0];
      mainSearchProps    = Utils.getProps(getLocation()+"@mainSearchProps", name,
                             ListUtils.getList(n.getAttribute("mainSearchProps")      ,null), status);

      // Only the first Help child is used.
      NodeList nl = XPathAPI.selectNodeList(n, "Help");
      if(nl.getLength() > 0) {
        helpWidget = new HelpWidget((Element)nl.item(0));
      }

      //validation
      Utils.ensureNoDuplicates(getLocation()+"@viewProps", viewProps, status);
      Utils.ensureNoDuplicates(getLocation()+"@searchProps", searchProps, status);
      // Default columns must be among the columns, and main search props among the search props; a
      // breach is recorded, not thrown.
      Utils.ensureSubset(getLocation(), defaultViewProps, viewProps,
          "@defaultColumnProps", "@columnProps", status);
      Utils.ensureSubset(getLocation(), mainSearchProps, searchProps,
          "@mainSearchProps", "@searchProps", status);
      // All non-sortable sort props are gathered so that one message names every one of them.
      List notSortable = new LinkedList();
      for(int i=0;i<sortProps.length; i++) {
        if(!sortProps[i].isSortable()) {
          notSortable.add(sortProps[i]);
        }
      }
      if(notSortable.size()>0) {
        status.addErrorMsg(getLocation()+"@sortProps","Contains the following non-sortable columns: ["+StringUtils.join(notSortable.iterator(),',',true)+"]");
      }

      // The flag is set on the Prop objects themselves, not on copies held by this config.
      for(int i=0;i<searchProps.length;i++) {
        searchProps[i].isSearchable = true;
      }
      List l = new LinkedList();
      // Group-by candidates are single-valued (minQty and maxQty both 1), sortable and not
      // timestamps; a column with maxQty 3, for example, is skipped.
      for(int i=0;i<viewProps.length;i++) {
        Prop p = viewProps[i];
        if(p.minQty != 1 || p.maxQty != 1 ||
           !p.isSortable() || SqlUtil.dataTypeIsTimestamp(p.dataType) ) {
          continue;
        }
        l.add(viewProps[i]);
      }
      groupByProps = (Prop[])l.toArray(new Prop[l.size()]);

      // A Custom view needs a customClass naming a class with a public no-argument constructor
      // that extends ACustomListView; a load or cast failure goes to the catch below.
      if( type == CUSTOM ) {
        String customClass = StringUtils.getString(n.getAttribute("customClass"), null);
        if(customClass == null) {
          status.addErrorMsg(getLocation(), "customClass attribute not specified on Custom ListView.");
          return;
        }
        customListView = (ACustomListView)Class.forName(customClass).newInstance();
      }

    } catch(Exception e) {
      // Any exception is recorded; fields assigned before it keep their new values.
      status.addException("ListViewConfig.init()",null,e);
    }
  }
  /**
   * Sets the attributes from explicitly supplied values
   */
  public void setAttrs(int xType, String xLabel, String xDesc, String xParentView,
                       Prop [ ] searchProps, Prop [ ] hiddenSearchProps, Prop [ ] columnProps,
                       Prop [ ] defaultColumnProps, Prop [ ] sortProps, String [ ] sortDefault,
                       Prop[ ] mainSearchProps, Prop[ ] defaultSearchProps, String [ ] defaultSearchVals,
                       Status status) {
    // Unlike the XML form, this one reads no url, help or custom class, skips the sortable and
    // main-search checks, and leaves isSortable out of the group-by filter.
    super.setAttrs(xLabel, xDesc, xParentView, status);
    try {
      this.type              = xType;
      this.searchProps       = searchProps;
      this.hiddenSearchProps = hiddenSearchProps;
      this.viewProps         = columnProps;
      this.defaultViewProps  = defaultColumnProps;
      this.sortProps         = sortProps;
      this.sortDefault       = sortDefault;
      this.mainSearchProps   = mainSearchProps;
      this.defaultSearchProps= defaultSearchProps;
      this.defaultSearchVals = defaultSearchVals;

      //validation
      Utils.ensureNoDuplicates(getLocation()+"@viewProps", columnProps, status);
      Utils.ensureNoDuplicates(getLocation()+"@searchProps", searchProps, status);
      // Messages here use the @defaultViewProps and @viewProps labels rather than the attribute
      // names.
      Utils.ensureSubset(getLocation(), defaultColumnProps, columnProps,
          "@defaultViewProps", "@viewProps", status);

      // A null searchProps or columnProps array makes these loops throw, which lands in the catch
      // below.
      for(int i=0;i<searchProps.length;i++) {
        searchProps[i].isSearchable = true;
      }
      List l = new LinkedList();
      for(int i=0;i<columnProps.length;i++) {
        Prop p = columnProps[i];
        if(p.minQty != 1 || p.maxQty != 1 ||
          SqlUtil.dataTypeIsTimestamp(p.dataType) ) {
          continue;
        }
        l.add(columnProps[i]);
      }
      groupByProps = (Prop[])l.toArray(new Prop[l.size()]);

    } catch(Exception e) {
      status.addException("ListViewConfig.init()",null,e);
    }
  }

  /**
   * Returns the results for the supplied ListViewInput object; this base
   * implementation returns null
   */
  public DataSet getResults(ListViewInput lvi){
    // Callers get null from this base class.
    return null;
  }
}
