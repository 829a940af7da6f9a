// Stands in for com.ibm.toad.analyses.usedvalues.MethodUVInfo of the class-file analysis library
// (no registry serves it): the use points of one method, by offset.
package com.ibm.toad.analyses.usedvalues;

import java.util.Map;

public class MethodUVInfo {

    private final Map<Integer, UsePoint> points;

    MethodUVInfo(Map<Integer, UsePoint> points) {
        this.points = points;
    }

    public UsePoint getUsePointByOffset(int offset) { return points.get(offset); }
    public UsePointSet getAllUsePoints() { return new UsePointSet(points.values()); }
}
