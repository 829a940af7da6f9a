// Stands in for com.ibm.toad.analyses.usedvalues.UsePointSet of the class-file analysis library
// (no registry serves it): the use points of a method in offset order.
package com.ibm.toad.analyses.usedvalues;

import java.util.Collection;

public class UsePointSet {

    private final Collection<UsePoint> points;

    UsePointSet(Collection<UsePoint> points) {
        this.points = points;
    }

    public UsePoint.Iterator getUsePointIterator() {
        return new UsePoint.Iterator(points.iterator());
    }
}
