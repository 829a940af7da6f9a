package com.ibm.dmh.uiview;

/**
 * DmhViewNumericField.java
 *
 * DmhViewNumericField input field.
 */

public class DmhViewNumericField extends DmhViewTextField
{
   private boolean isComplex = false;

   /** Constructor
    */
   public DmhViewNumericField()
   {
   }

   /** Constructor
    *
    * param name numeric-valued html input text field name
    */
   public DmhViewNumericField(String name)
   {
      // Only this constructor sets the size and the key-press handler. The other two keep whatever
      // DmhViewTextField sets.
      super(name);
      setAllowComplexValues(false);
   }

   /** Constructor
    *
    * param name   numeric-valued html input text field name
    * param value  numeric-valued html input text field value
    */
   public DmhViewNumericField(String name, String value)
   {
      super(name, value);
   }

   /** determines whether non-numeric values are allowed in the field
    */
   public void setAllowComplexValues(boolean isComplex)
   {
      this.isComplex=isComplex;
      // Calling this replaces the key-press handler: complex fields get size 32 and pass true to
      // validateNumeric, while plain numeric fields get size 16 and pass false.
      setSize(isComplex?32:16);
      setOnKeyPress("return validateNumeric(this,event,"+(isComplex?"true":"false")+");");
   }

   public boolean isAllowComplexValues()
   {
      return isComplex;
   }
}
