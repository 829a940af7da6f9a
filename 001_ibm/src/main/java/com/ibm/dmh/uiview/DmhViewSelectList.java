package com.ibm.dmh.uiview;

import com.ibm.dmh.model.DmhHTMLLink;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.wsaa.util.OrderedMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** 
 * Represents a HTML select list.  This is the combo-box type element with a visually customizable
 * list of choices to select.  This class is really a wrapper for the HTML element.
 * 
 *  
 * @see DmhView
 */
public class DmhViewSelectList extends DmhViewField
{
  /**
   * Test main method.
   *
   *@param     args  A String array
   */
  public static void main(String [ ] args) 
  {
    try {
      DmhViewSelectList list = new DmhViewSelectList();
      list.setSelectedText("AAA");
      list.addTextAndValue("AAA",               "aaa");
      list.addTextAndValue("ABC",               new Integer(1));
      list.addTextAndValue("A11",               "aa1");
      list.addTextAndValue("A01",               "a01");
      list.addTextAndValue("A01",               "a01");
      list.addSelectedText("A01");
      list.setName("sel1");
      System.out.println(list);
      
      list.setOrderByText(true);
      list.setSelectedValue(new Integer(1));
      list.setName("sel2");
      System.out.println(list);
      
      list.setOrderByText(true);
      list.addSelectedText   ("ABC");
      list.addSelectedText   ("A11");
      list.addSelectedText   ("FOOBAR");
      list.setMultipleSelect(true);
      list.setName("sel3");
      list.setId(null);
      list.setLabel("Some selection list");
      list.setAllowSelectAll(true);
      System.out.println(list);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
    
  /**
   * Keys are the displayed option texts and values are the string forms of the option values.
   * getSelectedTextSet and getTextWithValue look up a position in valueList and read the same
   * position in keyList, so both lists must stay aligned.
   */
  private boolean isMultipleSelect  = false;
  private boolean isAllowSelectAll  = false;
  private String  customLink        = null;
  private boolean isOrderByText     = false;
  private OrderedMap map           = new OrderedMap();
  /**
   * selectedSet caches the selection resolved from selectedTextSet or selectedValueSet. Every
   * method that changes the options or selections resets it to null so that it is rebuilt.
   */
  private Set selectedTextSet    = null;
  private Set selectedValueSet   = null;
  private Set selectedSet        = null;
  /**
   * When -1, the size attribute is left out of the rendered markup.
   */
  private int size               = 1;
  
  /************************************************************************************************/
  
  /**
   * Constructs an empty select list.
   *
   */
  public DmhViewSelectList() {
    super();
    setCSSClass("picklist");
  }
  
  /**
   * Constructs a select list and initializes the name to the given value.
   *
   *@param     name  A String with the name.
   */
  public DmhViewSelectList(String name) {
    this();
    setName(name);
  }  
  
  /**
   * Constructs a select list and initializes the name and the size property to the given value.
   *
   *@param     name  A String with the name.
   *@param     size  A int with the size (and thus height) of the select list.
   */
  public DmhViewSelectList(String name, int size) {
    this(name);
    this.size = size;
  }  
  
  /************************************************************************************************/
  
  /**
   * Adds the entries of the given map as options in this selection list.
   *
   *@param     idsAndNames  An OrderedMap containing id->name pairs
   */
  public void add(OrderedMap idsAndNames) {
    // Each key becomes the option value and its mapped String becomes the displayed text. A
    // non-String mapped value throws ClassCastException.
    Iterator i = idsAndNames.keySet().iterator();
    while (i.hasNext()) {
      Object id = i.next();
      String name   = (String)idsAndNames.get(id);
      addTextAndValue(name, id);
    }
  }
  
  /**
   * Adds the given value and text in this selection list.
   * When <i>getTextWithValue</i> is called with the value, the text will be returned.
   * When <i>getValueWithText</i> is called with the text, the value will be returned.
   *<p>
   * If the text is already added, the value will be added with slightly different text
   * (always with an extra "&amp;nbsp;" character)
   *
   *@param     text   A String with the name.
   *@param     value  A Object with the value; its string form is stored.
   */
  public void addTextAndValue(String text, Object value) {
    // Drop the cached selection, because a new option can make a pending text or value selection
    // valid.
    selectedSet = null;
    // Duplicate texts get "&nbsp;" appended until the text is unique. Adding "A01" twice stores
    // "A01" and "A01&nbsp;", so the second one is found only under the padded text.
    if(map.get(text) != null) {
      addTextAndValue(text + "&nbsp;", value);
      return;
    }
    // Only toString() is stored, so Integer 1 and "1" refer to the same option. A null value
    // throws NullPointerException here.
    map.put(text, value.toString());
    
  }
  
  /**
   * Gets the selected text list element text as a String.
   *
   *@return String containing first selected text
   */
  public String getSelectedText() {
    String selected = null;
    Set s = getSelectedTextSet();
    // selectedSet is a HashSet, so the "first" text returned here follows hash order, not option
    // order.
    if(s != null && s.size() > 0)
      selected = (String)s.iterator().next();

    return selected;
  }
  
  /**
   * Gets the set of strings representing the selected text list elements.
   *
   *@return Set of strings containing selected text list elements
   */
  public Set getSelectedTextSet() {
    // Text selections win over value selections when both are set. Only texts that exist as
    // options survive, so "FOOBAR" is dropped.
    if(selectedSet == null) {
      if(selectedTextSet != null) {
//      first verify the selected text is one of the possible selections
        Iterator i = selectedTextSet.iterator();
        selectedSet = new HashSet();
        while(i.hasNext()) {
          String text = (String)i.next();
          if(map.keyList().indexOf(text) > -1)
            selectedSet.add(text);
        }
      } else if(selectedValueSet != null) {
        selectedSet = new HashSet();
        Iterator v = selectedValueSet.iterator();
        while(v.hasNext()) {
          Object value = v.next();
          // Values are matched by their string form. When several options share a value, only the
          // first option is selected.
          int valueIndex = map.valueList().indexOf(value.toString());
          if(valueIndex > -1) {
            String selectedText = (String)map.keyList().get(valueIndex);
            selectedSet.add(selectedText);
          }
        }
      }
    }
    
    // Stays null when no text or value selection was ever made.
    return selectedSet;
  }
  
  /**
   * Returns the number of possible selections.
   *
   *@return Number of options
   */
  public int getCount() {
    return map.size();
  }
  
 /**
  * Returns the size of the selection list in rows
  *
  *@return The size
  */
  public int getSize() {
    return size;
  }
  
  /**
   * Returns the text associated with a given value.
   * The text is the displayed option in the selection list.
   *
   *@param     value  A String
   *
   *@return String containing the text
   */
  public String getTextWithValue(String value) {
    String result = null;
    // When values repeat, the text of the first option with that value is returned.
    if(map.values().contains(value)) {
      int i = map.valueList().indexOf(value);
      result = (String)map.keyList().get(i);
    }
    
    return result;
  }
  
  /**
   * Gets the value associated with the given text.
   * The text is the displayed option in the selection list.
   *
   *@param     text  A String
   *
   *@return    value a Object
   */
  public Object getValueWithText(String text) {
    // Returns the stored string form, or null for an unknown text.
    return map.get(text);
  }
  
  /**
   * Determines whether multiple selections are allowed.
   *
   *@return True when multiple selections are allowed
   */
  public boolean isMultipleSelect() {
    return isMultipleSelect;
  }
  
  /**
   * Gets whether the selection list will be sorted alphabetically when rendered.
   *
   *@return True when the selection list will be sorted alphabetically
   *@see #setOrderByText
   */
  public boolean isOrderByText() {
    return isOrderByText;
  }
  
  /**
   * Gets whether the text is one of the selected text list elements.
   *
   *@param     text  A String
   *
   *@return True when the text is selected
   */
  public boolean isTextSelected(String text) {
    return (getSelectedTextSet() == null) ? false : getSelectedTextSet().contains(text);
  }
  
  /**
   * Removes the current options and selections.
   *
   */
  public void clear() {
    selectedTextSet  = null;
    selectedValueSet = null;
    selectedSet      = null;
    map = new OrderedMap();
  }
  
  /**
   * Tells whether multiple-selections are allowed.
   *
   *@param     multipleSelect  A boolean
   */
  public void setMultipleSelect(boolean multipleSelect) {
    this.isMultipleSelect = multipleSelect;
  }
  
  /**
   * Tells whether the selection list is to be sorted alphabetically when rendered.
   *
   *@param     isOrderByText  True to sort the options by their text
   */
  public void setOrderByText(boolean isOrderByText) {
    this.isOrderByText = isOrderByText;
  }
  
  /**
   * Sets the single selected text.
   * The selected element is the one containing the given text.
   *
   *@param     text  New selected element
   */
  public void setSelectedText(String text) {
    // The value selections are cleared so that this text alone governs the selection.
    selectedTextSet = null;
    addSelectedText(text);
    selectedValueSet  = null;
    selectedSet       = null;
  }
  
  /**
   * Adds to the text selections. Any value selections remain but are ignored while a text
   * selection exists.
   */
  public void addSelectedText(String text) {
    selectedSet       = null;
    if(selectedTextSet == null)
      selectedTextSet = new HashSet();
      
    selectedTextSet.add(text);
  }
  
  /**
   * Sets the single selected element by setting its associated value.
   *
   *@param     value  A Object
   */
  public void setSelectedValue(Object value) {
    // The text selections must be cleared, otherwise they would still take precedence over this
    // value.
    selectedValueSet = null;
    addSelectedValue(value);
    selectedTextSet   = null;
    selectedSet       = null;
  }
  
  public void addSelectedValue(Object value) {
    selectedSet       = null;
    if(selectedValueSet == null)
      selectedValueSet = new HashSet();
      
    selectedValueSet.add(value);
  }
  
  /**
   * Sets the size/height of the selection list in rows
   *
   *@param     size  A int 
   */
  public void setSize(int size) {
    this.size = size;
  }
  
  /**
   * Returns null unless multiple selection is on. The link calls a page script with this list's
   * id.
   */
  public DmhHTMLLink getSelectAllLink() {
    DmhHTMLLink link = null;
    if(isMultipleSelect()) {
      link = new DmhHTMLLink(DmhMessageText.getText("view_All"), "javascript:selectAllInList('" + getId() + "');");
      link.setCSSClass("listlink");
    }
    return link;
  }

  public DmhHTMLLink getDeselectAllLink() {
    DmhHTMLLink link = null;
    if(isMultipleSelect()) {
      link = new DmhHTMLLink(DmhMessageText.getText("component_reset"), "javascript:deselectAllInList('" + getId() + "');");
      link.setCSSClass("listlink");
    }
    return link;
  }
  
  public String toString() {
    StringBuffer buffer = new StringBuffer();

    buffer.append("<SELECT");
    buffer.append(super.toString());
    if (getSize() != -1)
      buffer.append(" size=\"").append(getSize()).append("\"");
    if (isMultipleSelect())
      buffer.append(" multiple");
    buffer.append(">\n");      
      
    // Unsorted, options appear in the map's key order.
    Collection collection = (Collection)map.keySet();
    if (isOrderByText()) {
      // TreeSet orders by plain String comparison, so the order is case-sensitive and ignores
      // locale.
      collection = new TreeSet(collection);
      // the option with value "0" is always listed first
      if(map.values().contains("0")) {
        List list = new ArrayList(collection);
        String text = getTextWithValue("0");
        
        if(text != null) {
          list.remove(text);
          list.add(0, text);
        }
        collection = list;
      }
    }
    Iterator i = collection.iterator(); 
    boolean firstSelected = true;
    while (i.hasNext()) {
      String text = (String)i.next();
      buffer.append("  <option");
      // In single-select mode only the first selected option in rendered order gets the selected
      // attribute, so at most one is marked.
      if (isTextSelected(text) && (firstSelected || isMultipleSelect())) {
        buffer.append(" selected");
        firstSelected = false;
      }
      buffer.append(" value=\"").append(getValueWithText(text)).append("\">");
      buffer.append(text);
      buffer.append("</option>\n");
    }
    buffer.append("</SELECT>");
    
    StringBuffer tableTop = new StringBuffer();
    
    String autoLabel = getAutoLabel();
    // The wrapping table is only needed when there is a label, a custom link or a select-all link
    // to place above the list.
    boolean useTable = autoLabel.length() > 0 || getCustomLink() != null || (isMultipleSelect() && isAllowSelectAll());

    if (useTable) {
      tableTop.append("<TABLE border=\"0\" cellspacing=\"2\" cellpadding=\"0\" width=\"100%\">\n");
      tableTop.append(" <TR>\n");
      tableTop.append("  <TD nowrap>");
      tableTop.append(autoLabel);
      tableTop.append("  </TD>");
      tableTop.append("  <TD nowrap align=\"right\">");
      
      tableTop.append(getCustomLink() == null ? "" : getCustomLink());
      tableTop.append("  </TD>\n");
      if(isMultipleSelect() && isAllowSelectAll()) {
        DmhHTMLLink link = getSelectAllLink();
        // The link is non-null here because getSelectAllLink only returns null when multiple
        // selection is off.
        tableTop.append("  <TD nowrap align=\"right\">&nbsp;&nbsp;" + link.toString() + "</TD>\n");
      }
      tableTop.append(" </TR>\n");
      tableTop.append(" <TR>\n");
      // COLSPAN 8 exceeds the two or three header cells, so the list spans the full header row.
      tableTop.append("  <TD COLSPAN=\"8\">\n");
    }
    
    // The table head is built after the select markup and inserted at the front. It is empty when
    // no table is used.
    buffer.insert(0, tableTop);
     
    if (useTable) {
      buffer.append("\n  </TD>\n");
      buffer.append(" </TR>\n");
      buffer.append("</TABLE>");
    }
  
    return buffer.toString();
  }

  public boolean isAllowSelectAll() {
    return isAllowSelectAll;
  }

  public void setAllowSelectAll(boolean allowSelectAll) {
    this.isAllowSelectAll = allowSelectAll;
  }

  public String getCustomLink() {
    return customLink;
  }

  public void setCustomLink(String link) {
    customLink = link;
  }
}
