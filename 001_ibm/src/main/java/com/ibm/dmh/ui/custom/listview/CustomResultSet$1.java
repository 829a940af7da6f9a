/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ibm.dmh.ui.custom.listview;

class CustomResultSet$1
{
}
