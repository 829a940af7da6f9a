package com.ibm.dmh.uiview;

import com.ibm.dmh.util.DmhString;

/** 
 * Represents an HTML text field.  This is the 1-line, 2-line or scrollable text input field
 * that allows the user to type information.  This class is really a wrapper for the HTML INPUT
 * element with a type of text.
 * 
 *  
 * @see DmhView
 */
public class DmhViewTextField extends DmhViewField
{
  /**
   * -1 means the matching attribute is omitted from the rendered markup.
   */
  int    maximumLength  = -1;                 
  int    size           = -1;
  private int columns   = -1;
  private int rows      = -1;
  String value = null;

  /************************************************************************************************/
  
  /** Constructs an empty text field.  */
  public DmhViewTextField() {
    super();
  }
  
  /**
   * Constructs a text field and initializes the name to the given value.
   *
   * @param name  A String with the name to use for the input field.
   */
  public DmhViewTextField(String name) {
    this();
    setName(name);
  }
  
  
  /**
   * Constructs a text field and initializes the name to the given value.
   *
   * @param name  A String with the name to use for the input field.
   * @param value A String with the initial value of the text input field.
   */
  public DmhViewTextField(String name, String value) {
    this(name);
    setValue(value);
  }  
  
  
  /************************************************************************************************/
  
 /**
  * Returns the maximum number of characters a user is allowed to type in the text field
  *
  * @return The maximum length allowed
  */
  public int getMaximumLength() {
    return this.maximumLength;
  }
  
 /**
  * Returns the size of the text field in characters.  This is vendor-specific.
  *
  * @return The size of the text field
  */
  public int getSize() {
    return this.size;
  }

   
 /**
  * Gets the initial value of the text field
  *
  * @return The initial/default value of the text field
  */
  public String getValue() {
    return this.value;
  }

  
 /**
  * Sets the maximum number of characters a user is allowed to type in the text field
  *
  * @param     i  Maximum length allowed
  */
  public void setMaximumLength(int i) {
    this.maximumLength = i;
  }


 /**
  * Sets the size of the text field
  *
  * @param     i  The size of the text field in characters
  */
  public void setSize(int i) {
    this.size = i;
  }


 /**
  * Sets the initial value of the text field
  *
  * @param     value  The initial/default value of the text field
  */
  public void setValue(String value) {
    this.value = value;
  }
  

  /** 
   * Renders the text entry field in HTML.
   *
   * @return HTML text representing the text entry field
   * 
   */
  public String toString() {
  	StringBuffer buffer = new StringBuffer();

  	//Append the label, if any.
    buffer.append(this.getAutoLabel());

    //So we know what we are looking at, doesn't hurt to be explicit.
  	String inputType = isTextarea() ? "textarea" : "text";

  	//Put the class in if this view hasn't already.
    if (this.getCSSClass().length() == 0) {
      if (this.isTextarea()) {
        this.setCSSClass("textarea");
      } else {
        this.setCSSClass("textfield");
      }
    }

  	//Open the form field tag.
  	if(this.isTextarea()) {
  		buffer.append("<TEXTAREA");
  	} else {
  		buffer.append("<INPUT type=\"text\"");
  	}

  	//Put the properties and initial value, if any, in the form field definition.
  	buffer.append(super.toString());
    // size applies only to a single-line input and is ignored once the field is a textarea.
    if (!this.isTextarea() && this.getSize() != -1) {
      buffer.append(" size=\"").append(this.getSize()).append("\"");
    }
    if (this.isTextarea() && this.getRows() != -1) {
      buffer.append(" rows=\"").append(this.getRows()).append("\"");
    }
    if (this.isTextarea() && this.getColumns() != -1) {
      buffer.append(" cols=\"").append(this.getColumns()).append("\"");
    }
    if (this.getMaximumLength() != -1) {
      buffer.append(" maxLength=\"").append(this.getMaximumLength()).append("\"");
    }
    // A textarea with a maximum length also gets a key handler that calls the page script
    // truncateToMaxLength.
    if (this.getMaximumLength() != -1 && this.isTextarea()) {
      buffer.append(" onKeyUp=\"return truncateToMaxLength(this);\"");
    }

    //If this is a text area, close the opening tag and then put the text
    //between opening and closing tag.  If it is an input, use the value.
    if (this.isTextarea()) {
      buffer.append(">");
      if (this.getValue() != null && this.getValue().length() > 0) {
        // Textarea content is XML-escaped. The input value only has its double quotes replaced
        // because it sits inside a double-quoted attribute.
        String tempText = DmhView.toXMLSafeString(this.getValue());
        buffer.append(tempText);
      }
      buffer.append("</TEXTAREA>");
    }else{
      if (this.getValue() != null && this.getValue().length() > 0) {
        String tempText = DmhString.replace(this.getValue(), "\"", "&quot;");
        buffer.append(" value=\"").append(tempText).append("\"");
      }
      buffer.append("/>");
    }
    
    return buffer.toString();
  }

  /**
   * Setting rows or columns turns the field into a textarea.
   */
  private boolean isTextarea() {
    return getRows() != -1 || getColumns() != -1;
  }

  public void setColumns(int columns) {
    this.columns = columns;
  }

  public int getColumns() {
    return columns;
  }

  public void setRows(int rows) {
    this.rows = rows;
  }

  public int getRows() {
    return rows;
  }
}
