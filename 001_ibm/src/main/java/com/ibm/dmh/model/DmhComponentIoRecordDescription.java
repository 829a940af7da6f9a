package com.ibm.dmh.model;

import com.ibm.dmh.util.DmhRequest;

/**
 * Class used to contain and act on data
 * about a DMH component of type IO_RECORD_DESCRIPTION.
 */
public class DmhComponentIoRecordDescription extends DmhComponent {
  static final String copyright =
    "Licensed Material - Property of Example Company\n" +
    "5655-D92\n" +
    "(C) Copyright Example Company 2000, 2001\n" +
    "The source code for this program is not published or otherwise\n" +
    "divested of its trade secrets, irrespective of what has been\n" +
    "deposited with the U.S. Copyright Office.";

  /**
   * Created on the first getDataElement call and reused after that.
   */
  private DmhComponentDataElement dea = null;

/******************************************************************************
 *
 * Constructors
 *
 */

  // Keep the parameterless constructors private so as not to
  // possibly mis-create the object requiring additional initialization.


  private DmhComponentIoRecordDescription() {
    super(null, null, (DmhComponentKey)null);
  }


  public DmhComponentIoRecordDescription(DmhRequest dmhRequest, DmhComponentKey key) {
    super(dmhRequest, DmhComponentType.IO_RECORD_DESCRIPTION, key);
  }

  public DmhComponentIoRecordDescription(DmhRequest dmhRequest, String keyValue) {
    super(dmhRequest, DmhComponentType.IO_RECORD_DESCRIPTION, new DmhComponentKey(keyValue));
  }

  public DmhComponentIoRecordDescription(DmhRequest dmhRequest, String keyValue, String name) {
    super(dmhRequest, DmhComponentType.IO_RECORD_DESCRIPTION, new DmhComponentKey(keyValue));
    // Sets the field directly, not through a setter.
    this.name = name;
  }

/******************************************************************************
 *
 * Get methods
 *
 */

  /**
   * Get this component's data element object (DMH_DATA_ELEMENT).
   *
   * @return DmhComponentDataElement the object
   */
  public DmhComponentDataElement getDataElement() {
    if (dea == null) {
      // Passes this record description, so the data element is tied to this component.
      dea = new DmhComponentDataElement(dmhRequest, this);
    }
    return dea;
  }


  /**
   * Get the URL for the component's details view,
   * taken from the component's data element.
   *
   * @return The details URL.
   */
  public String getDetailsUrl() {

    // The details view comes from the data element, so this component has no URL of its own.
    return getDataElement().getDetailsUrl();

  }

} // DmhComponentIoRecordDescription
