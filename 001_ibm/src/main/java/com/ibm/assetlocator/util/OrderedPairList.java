/*
 * Stores a sequence of pairs as two parallel linked lists, where pair i is element i of each list.
 * Every add and clear changes both lists, so their sizes stay equal. contains checks each list on
 * its own, so a match needs the first value in the first list and the second value in the second
 * list, at any positions. The list getters return the internal lists, not copies.
 */
package com.ibm.assetlocator.util;

import java.util.LinkedList;
import java.util.List;

/* This class is used to keep data as first and second
 * semantically it is
 * ((first,second)^n)
 * which is
 *((first0,second0) (first1,second1) (first2,second2)...(first(n-1),second(n-1)))
 * where 0<=n
 */
public class OrderedPairList {

  private List fList= null;
  private List sList= null;

  private void init() {
    fList=new LinkedList();
    sList=new LinkedList();
  }

  public OrderedPairList() {
    init();
  }

  public void add(Object fO,Object sO) {
    fList.add(fO);
    sList.add(sO);
  }

  public void add(OrderedPair o) {
    add(o.getFirst(),o.getSecond());
  }

  public void addAll(OrderedPairList ol) {
    sList.addAll(ol.sList);
    fList.addAll(ol.fList);
  }

  /**
   * For example, after add(a,x) and add(b,y), contains(a,y) is true.
   */
  public boolean contains(Object fO,Object sO) {
    return (
      (fList.contains(fO)) &&
      (sList.contains(sO))
    );
  }

  public boolean contains(OrderedPair o) {
    return contains(o.getFirst(),o.getSecond());
  }

  public List getFirstObjects() {
    return fList;
  }

  public List getSecondObjects() {
    return sList;
  }

  public OrderedPair getFirst() {
    // Both lists always have the same size, so checking one is enough; an empty list yields null.
    if(sList.isEmpty()) {
      return null;
    }
    return //firstPair
      new OrderedPair(
        fList.get(0),
        sList.get(0)
      );

  }

  public OrderedPair getLast() {
    if(sList.isEmpty()) {
      return null;
    }
    return new OrderedPair(
        fList.get(fList.size()-1),
        sList.get(sList.size()-1)
      );

  }

  public void clear() {
    fList.clear();
    sList.clear();
  }


}
