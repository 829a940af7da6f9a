/*
 * Holds an ordered list of points forming a polyline connector; segment n runs from point n to
 * point n+1.
 */
package com.ibm.dmh.graph;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;

public class DmhLine {

  ArrayList points = new ArrayList();

  /**
   * Returns one less than the point count, or 0 when the line is empty.
   */
  public int getSegmentCount() {
    int count = 0;
    if (points.size() > 0) {
      count = points.size() - 1;
    }
    return count;
  }

  /**
   * Takes a 1-based index and returns null when the index is out of range.
   */
  public Point getPoint(int point) {
    if (point <= 0 || point > points.size()) {
      return null;
    }

    return (Point) points.get(point - 1);
  }

  void addPoint(Point point) {
    points.add(point);
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("line=");
    Iterator p = points.iterator();
    while (p.hasNext()) {
      Point point = (Point) p.next();
      buffer.append(point.toString());
      if (p.hasNext()) {
        buffer.append(" ");
      }
    }

    return buffer.toString();
  }
}
