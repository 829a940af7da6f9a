package com.ibm.dmh.ui.widgets;

/**
 * <p>
 * IWidget.java --
 * 
 * <p>
 * A base class representing a widget.
 * 
 */
public abstract class IWidget
{
}
