package com.ibm.assetlocator.util;

import com.ibm.dmh.msg.MsgMgr;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A utility class for doing various operations on Java arrays.
 */
public class ArrayUtil {

  /**
   * These Class objects are filled on first use through classForName. A race only repeats the
   * lookup, because Class.forName returns the same Class each time.
   */
  static Class objectClass;

  static Class integerClass;

  /**
   * Return a new array containing all the elements of the first array followed
   * by all the elements of the second array.
   * @param arr1
   * @param arr2
   * @return a new array containing all the elements of the first array followed
   * by all the elements of the second array.
   * @throws AssetLocatorException If either array contains, as an element, an Object
   * which is not assignable to java.lang.Object.
   */
  public static Object[] concat(Object[] arr1,
      Object[] arr2)
    throws AssetLocatorException {

    return
      concat(
        arr1,
        arr2,
        objectClass == null ?
          (objectClass = classForName("java.lang.Object")) :
            objectClass);
    }

  /**
   * Return a new array containing all the elements of the first array followed
   * by all the elements of the second array.
   * (The first and second array can contain<code>null</code> elements.)
   * @param arr1
   * @param arr2
   * @param elementClass The class or base class of the elements of the array
   * to be returned.
   * @return a new array containing all the elements of the first array followed
   * by all the elements of the second array.
   * @throws AssetLocatorException If either array contains, as an element, an Object
   * which is not assignable to the the class specified by <code>elementClass</code>.
   */
  public static Object[] concat(Object[] arr1,
      Object[] arr2,
      Class elementClass)
    throws AssetLocatorException {

    // A null array returns the other array itself, with no copy and no element check. If both
    // arrays are null, the result is null.
    if (arr1 == null) {
      return arr2;
      }
    if (arr2 == null) {
      return arr1;
      }

    // The result is always typed Object[] whatever elementClass is. Use castArray to get an array
    // of the element type.
    Object[] res = new Object[arr1.length + arr2.length];

    for (int i = 0; i < arr1.length; i = i + 1) {
      // Null elements are let through explicitly, because isInstance(null) is false. Any other
      // element that fails the check throws, and no partial result is returned.
      if (!elementClass.isInstance(arr1[i]) &&
          (arr1[i] != null)) {
        throw new AssetLocatorException(MsgMgr.dmh7613e(
                                          arr1[i].toString()));
        }
      res[i] = arr1[i];
      }

    // The second array is written after the first one. For example, lengths 2 and 3 put arr2[0] at
    // index 2, giving 5 elements in all.
    int resPtr = arr1.length;
    for (int i = 0; i < arr2.length; i = i + 1) {
      if (!elementClass.isInstance(arr2[i]) &&
          (arr2[i] != null)) {
        throw new AssetLocatorException(MsgMgr.dmh7613e(
                                          arr2[i].toString()));
        }
      res[resPtr] = arr2[i];
      resPtr = resPtr + 1;
      }

    return res;
    }


  /**
   * Copy the elements of an array into a new array whose component type is
   * <code>elementClass</code>.
   * @param objs The array to cast.
   * @param elementClass The class whose instances can be the elements of the result.
   * @return a new array whose elements are <code>objs[0]</code>, <code>obj[1]</code>,
   * ... <code>obj[objs.length -1]</code> and whose components are instances of
   * <code>elementClass</code>.
   * @throws AssetLocatorException If any of the array elements is not <code>null</code>
   * and not assignable to <code>elementClass</code>.
   */
  public static Object castArray(Object[] objs,
      Class elementClass)
    throws AssetLocatorException {
      // The component type is elementClass, so the result can be cast to a typed array such as
      // Integer[]. A null objs throws NullPointerException.
      Object newObjs = Array.newInstance(elementClass,
                                         objs.length);
      for (int i = 0; i < objs.length; i = i + 1) {
        if (!elementClass.isInstance(objs[i]) &&
            (objs[i] != null)) {
           throw new AssetLocatorException(MsgMgr.dmh7613e(
                                             objs[i].toString()));
           }
         // Array.set would reject a mismatched element with IllegalArgumentException. The check
         // above reports that case as AssetLocatorException instead.
         Array.set(newObjs, i, objs[i]);
         }

      return newObjs;
      }

  /**
   * Return a new array containing all the elements of the arrays in the List
   * arraysList in the order the arrays appear in the List.
   *
   *
   * @param arraysList A list of Object[] arrays
   * @return a new array containing all the elements of the arrays in the List
   * arraysList in the order the arrays appear in the List.
   * @throws AssetLocatorException If an element is not assignable to
   * java.lang.Object.
   */
  public static Object[] concat(List arraysList)
    throws AssetLocatorException {

    return
      concat(
        arraysList,
        objectClass == null ?
          (objectClass = classForName("java.lang.Object")) :
            objectClass);
    }

  /**
   * Return a new array containing all the elements of the arrays in the List
   * arraysList in the order the arrays appear in the List.
   *
   * @param arraysList A List of Object[] arrays
   * @param elementClass The class or base class of the elements of the array
   * to be returned.
   * @return a new array containing all the elements of the arrays in the List
   * arraysList in the order the arrays appear in the List.
   * @throws AssetLocatorException If either array contains, as an element, an Object
   * which is not assignable to the the class specified by <code>elementClass</code>.
   */
  public static Object[] concat(List arraysList,
      Class elementClass)
    throws AssetLocatorException {

    // The list is walked twice: the first pass sizes the result and the second copies into it. An
    // empty list gives a zero-length array. A null entry, or an entry that is not an Object[],
    // throws a runtime exception.
    Object[] res;
    int totalLength = 0;
    for (Iterator iter = arraysList.iterator();
         iter.hasNext(); ) {
      Object[] arr = (Object[]) iter.next();
      totalLength = totalLength + arr.length;
      }

    res = new Object[totalLength];

    int resPtr = 0;
    for (Iterator iter1 = arraysList.iterator();
         iter1.hasNext(); ) {
      Object[] arr = (Object[]) iter1.next();
      for (int i = 0; i < arr.length; i = i + 1) {
        if (!elementClass.isInstance(arr[i]) &&
            (arr[i] != null)) {
          throw new AssetLocatorException(MsgMgr.dmh7613e(
                                            arr[i].toString()));
          }
        res[resPtr] = arr[i];
        resPtr = resPtr + 1;
        }
      }

    return res;
    }

  /**
   * This demo prints array references, not their contents, because printing an array uses
   * Object.toString.
   */
  public static void main(String[] args) {
    List aList = new LinkedList();
    Object[] arr0 = new Object[] { new Integer(5), new Integer(8) };
    Object[] arr1 = new Object[] { new Integer(13), new Integer(21) };
    for (int i = 0; i < 5; i = i + 1) {
      Object[] arr = new Object[] { new Integer(i), new Integer(i*2) };
      aList.add(arr);
      }

    try {
      Object[] res = concat(aList);
      System.out.print(res);
      Object[] res1 = concat(arr0, arr1, integerClass == null ?
                    (integerClass = classForName("java.lang.Integer")) : integerClass);
      System.out.print(res1);
      }
    catch (AssetLocatorException ex) {
      ex.printStackTrace();
      }
    }

  /**
   * A missing class is rethrown as an Error, so callers need no checked handler. The java.lang
   * classes asked for here are always present.
   */
  static Class classForName(String s) {
    try {
      return Class.forName(s);
      }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
      }
    }
  }
