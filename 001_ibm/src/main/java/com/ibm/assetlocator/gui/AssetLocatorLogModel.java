/*
 * A Swing list model that caps its size at a line count read from configuration on the first add,
 * dropping the oldest entries. Reads of an out-of-range index return null instead of throwing.
 */
package com.ibm.assetlocator.gui;

import com.ibm.wsaa.util.ConfigMgr;

import javax.swing.DefaultListModel;

public class AssetLocatorLogModel extends DefaultListModel
{  
    private int maxLinesInCrawlerState;
    
    public AssetLocatorLogModel() {
        maxLinesInCrawlerState = -100;
    }
    
    private int getCrawlerStateMaxLines() {
        if(maxLinesInCrawlerState == -100) {
            maxLinesInCrawlerState = new Integer(ConfigMgr.get("InternalConfiguration.General.ScannerStatePaneLength")).intValue();
        }
        return maxLinesInCrawlerState;
    }
    
    public void addElement(Object obj) {
        
        int max_lines = getCrawlerStateMaxLines();
        if(max_lines >= 0 && getSize() > max_lines) {
            synchronized(this) {
                // DefaultListModel.removeRange is inclusive: with max 100 and size 101 it removes
                // indices 0 and 1, leaving 99, and the add brings the size back to 100. A negative
                // limit disables trimming.
                removeRange(0, getSize() - max_lines);
            }
        }
        super.addElement(obj);
    }
   
    public Object getElementAt(int index) {
        synchronized(this) {
            try {
                return super.getElementAt(index);
            }
            catch(ArrayIndexOutOfBoundsException e) {
                return null;
            }
        }
    }
}
