package com.ibm.dmh.ui;

import java.util.List;

/**
 *  This class sorta an array and a list in parallel.
 *  Basically it provides the same function as java.util.Arrays.sort but
 *  does the append a secondary list.
 */

public class ParallelQuickSort {

  /**
   * Sorts sortedList in place, with sorterList being the driver of the sort.
   * Both lists must have the same size and sorterList must contain
   * comparable elements.
   */
  public static void sort(List sortedList, List sorterList) throws Exception {
    // If either list is null, nothing happens.
    if ((sorterList != null) && (sortedList != null)){
      if (sortedList.size() != sorterList.size()){
        throw new Exception("Sorter and sorted lists are not the same size");
      }else{
        // Only sortedList is reordered. The keys are copied into an array, so sorterList is left
        // unchanged. Keys must be Comparable with each other, and a null key throws
        // NullPointerException in compare. The order of equal keys is not preserved.
        Object[] a = sorterList.toArray();
        sort(a,0, a.length -1, sortedList);
        return;
      }
    }else{
      return;
    }
  }

  /**
   * Sorts an array from low to high
   * @param a
   * @param lo0
   * @param hi0
   */

  private static void sort(Object[] a, int lo0, int hi0,List sortedList)throws Exception {
    int lo = lo0;
    int hi = hi0;

    // Ranges of zero or one element are done. Two elements are ordered by one compare.
    if (lo >= hi) {
      return;
    }else if( lo == hi - 1 ) {
      /*
       *  Sort a two element list by swapping the elements if necessary.
       */
      if( ParallelQuickSort.compare( a[ lo ], a[ hi ] ) > 0 ) {
        swap(lo,hi,a,sortedList);
      }
      return;
        }
    /*
     *  Pick a pivot and move it out of the way
     */
    Object pivot,pivot2;
    int pivotPoint;
    // The middle element is the pivot. It is parked at hi, and pivot2 keeps its partner from
    // sortedList.
    pivotPoint = (lo + hi) / 2;
    pivot = a[ pivotPoint ];
    pivot2 = sortedList.get(pivotPoint);
    ParallelQuickSort.swap( pivotPoint, hi, a,sortedList );


    // Every swap moves the key array and sortedList together, which keeps each pair aligned.
    while( lo<hi ) {
      /*
       * Search forward from a[ lo ] until an element is found that
       * is greater than the pivot or lo >= hi
       */
      while( compare(a[ lo ], pivot)<=0 && lo<hi ) {
        lo++;
      }

      /*
       * Search backward from a[ hi ] until element is found that is
       * less than the pivot, or lo >= hi
       */
      while( compare( pivot, a[ hi ] )<=0 && lo<hi ) {
        hi--;
          }
      /*
       * Swap elements a[ lo ] and a[ hi ]
       */
      if( lo<hi ) {
        swap( lo,hi, a,sortedList );
      }
        }
    /*
     * Put the median in the "center" of the list
     */
    a[ hi0 ] = a[ hi ];
    a[ hi  ] = pivot;
    sortedList.set(hi0, sortedList.get(hi));
    sortedList.set(hi, pivot2);

    /*
     *  Recursive calls, elements a[ lo0 ] to a[ lo-1 ] are less than or
     * equal to pivot, elements a[ hi+1 ] to a[ hi0 ] are greater than
     * or equal to pivot.
     */
    sort( a, lo0, lo-1, sortedList );
    sort( a, hi+1, hi0,sortedList );


  }
  /**
   * Swap helper method
   */
  private static void swap(int x1, int x2, Object[] a,List sortedList) {
    Object t = a[x1];
    a[x1] = a[x2];
    a[x2] = t;
    t = sortedList.get(x1);
    sortedList.set(x1,sortedList.get(x2));
    sortedList.set(x2,t);
  }
  /**
   * Compare helper method
   */
  private static int compare(Object a, Object b)throws Exception {
    if (a instanceof Comparable){
      return ((Comparable)a).compareTo((Comparable)b);
    }else{
      throw new Exception("Unsupported comparison type: "+a.getClass().getName());
    }
  }
}
