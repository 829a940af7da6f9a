/*
 * A DmhViewCheckbox with its type set to "radio"; the constructors chain to also set the name and
 * checked state.
 */
package com.ibm.dmh.uiview;

public class DmhViewRadioButton extends DmhViewCheckbox
{
    public DmhViewRadioButton()
    {
        type="radio";
    }

    public DmhViewRadioButton(String name) {
        this();
        setName(name);
    }

    public DmhViewRadioButton(String name, boolean isChecked)
    {
        this(name);
        setChecked(isChecked);
    }

}
