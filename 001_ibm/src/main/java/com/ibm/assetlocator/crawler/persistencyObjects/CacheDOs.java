/*
 * Keeps up to maxObjects resource objects in a list, newest first, and finds one by asking each
 * object whether it matches a key.
 */
package com.ibm.assetlocator.crawler.persistencyObjects;

import java.util.Iterator;
import java.util.LinkedList;

public class CacheDOs {
  private LinkedList data = null;                                                            
  private Class type = null;
  private int maxObjects = 10;
  
  private void init(Class type) { 
    this.data = new LinkedList();
    this.type = type;     
  }
    
  public CacheDOs(Class type, int maxObjects) {
    init(type);
    this.maxObjects = maxObjects;
  }


  public CacheDOs(Class type) {
    init(type);
  }
    
  
  /**
   * Scans from newest to oldest, returns the first object whose isCachedUsing accepts the key, or
   * null.
   */
  public CrawlerResourceDO get(Object keyValue) {
    Iterator iter = data.iterator();
    CrawlerResourceDO r;
    
    while (iter.hasNext()) {
      r = (CrawlerResourceDO)iter.next();
      if (r.isCachedUsing(keyValue)) {
        return r;
      }
    }
    return null;
  }

  
  /**
   * When the list is full, the oldest entry is dropped before the new one goes in front. With the
   * default of 10, the eleventh add removes the first one added. Duplicates are not checked.
   */
  public void add(CrawlerResourceDO r) {
    if (data.size() >= maxObjects) {
      data.removeLast();
    }
    
    data.addFirst(r);
  }


  public boolean remove(CrawlerResourceDO r) {
    return data.remove(r);
  }
    
  public void flush() {
    data.clear();
  }

}
