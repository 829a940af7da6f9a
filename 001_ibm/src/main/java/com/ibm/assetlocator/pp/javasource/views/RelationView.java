package com.ibm.assetlocator.pp.javasource.views;

import com.ibm.assetlocator.pp.javasource.RuntimeAsset;
import com.ibm.assetlocator.pp.javasource.ViewResponse;
import com.ibm.assetlocator.pp.javasource.ViewResponseException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Walks the relation graph one level per recursive call, adding assets to the response until the
 * record limit, the depth or the nodes run out. Subclasses supply each next level through
 * getNextLevel.
 */
public abstract class RelationView extends AbstractView {

    /**
     * level counts the further levels still allowed. A call with level 0 still processes its
     * nodes, so a start level of 2 covers the given nodes plus two more levels.
     */
    protected void recursiveQuery(Request r, ViewResponse vr,
            HashSet notCollectedNodes, ArrayList nodes, int level, int byWhat,
            int where) throws ViewResponseException {

        if (vr.getResults().size() >= r.getRecLimit()) {
            return; // hard limit on number of returned assets
        } // if

        if (level < 0) {
            return; // limit on depth of relation fetch
        }

        if (nodes.size() == 0) {
            return; // no more asset ids to check
        } // if

        // check all nodes of the given level. Put in results only nodes at
        // startFromRecord or above, if were not collected earlier,
        //
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            Integer id = (Integer) it.next();
            // Nodes are skipped into notCollectedNodes until that set reaches startFromRecord,
            // which pages by chunk. For example, chunk 1 with recLimit 20 skips the first 20
            // distinct ids. An id already in the set is never returned.
            if (r.getStartFromRecord() <= notCollectedNodes.size()
                    && !notCollectedNodes.contains(id)
                    && id.intValue() >= 10) // ids below 10 are skipped
            {
                RuntimeAsset ra = (RuntimeAsset) iGraph.graph.get(id);

                if (r.getDetail() == Request.FIRST) {
                    vr.addResult(ra); // short response
                } else {
                    // Detailed responses hold a clone rather than the graph's own object, because
                    // setMode later changes the mode of every returned asset.
                    vr.addResult((RuntimeAsset) ra.clone());
                } // if

                // check if too many results
                if (vr.getResults().size() >= r.getRecLimit()) {
                    // The not-completed flag is set only when nodes remain at this level. Reaching
                    // the limit on a level's last node leaves it unset.
                    if (it.hasNext()) {
                        vr.setNotCompleted();
                    }
                    return; // limit on number of returned assets
                } // if
            } else {
                notCollectedNodes.add(id);
            } // if
        } // for

        // Now get the next level
        ArrayList nextLevel = getNextLevel(r, vr, notCollectedNodes, nodes,
                byWhat, where);
        // recursively continue to the next level:
        recursiveQuery(r, vr, notCollectedNodes, nextLevel, level - 1, byWhat,
                where);
    } // recursiveQuery

    /**
     * Returns the ids of the level after nodes. An empty list ends the recursion.
     */
    protected abstract ArrayList getNextLevel(Request r, ViewResponse vr,
            HashSet notCollectedNodes, ArrayList nodes, int byWhat, int where)
            throws ViewResponseException;

} // class RelationView
