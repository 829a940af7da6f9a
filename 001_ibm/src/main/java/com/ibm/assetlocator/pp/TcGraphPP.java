/*
 * Rebuilds DMH_LINKS_TC from DMH_LINKS_R by deriving links between the ancestors of each linked
 * asset pair. doPostProcessing initialises CModel, whose getAsset lookups loadTable uses to
 * resolve link endpoints and their parent chains. loadTable clears the table, walks both endpoints
 * of each visible link up to their common root, and gathers every ancestor pair in a Hashtable of
 * TLink entries. Each entry counts the base links that produced it and records which side, if any,
 * is always an original endpoint. The gathered entries are then inserted one row at a time.
 */
package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.svg.CAsset;
import com.ibm.assetlocator.svg.CModel;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.ui.svg.LinkTypeConfig;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TcGraphPP extends AbstractPP implements
		com.ibm.assetlocator.pp.PostProcessor {
    public void doPostProcessing(CrawlRootResourceDO crawlRoot)
        throws AssetLocatorException {
      long startTime = System.currentTimeMillis();
        logger.log(2,
            getClass().getName() + ".doPostProcessing() called.");
      try {
        // CModel must be loaded first because loadTable resolves every link endpoint through
        // CModel.getAsset.
        CModel.init();
        loadTable();
      } catch (Exception e) {
        throw new AssetLocatorException(e);
      }
      logger
          .log(
              2,
              "Transitive closure link post processor finished.  Total time=["
                  + (System.currentTimeMillis() - startTime) + "ms].");
      System.gc();
    }

    public static void loadTable() throws Exception {
      Logger logger = LoggerMgr.getMainLogger();
      logger.log(2, "TcGraphPP.loadTable() called.");
      long startTime = System.currentTimeMillis();
      String schemaName = DbAdmin.getSchemaName();
      Statement st = null;
      ResultSet rs = null;
      PreparedStatement ps = null;
      try {
        st = DbAdmin.getStatement();
        // The old rows are deleted and committed before the recalculation, so each run replaces
        // the whole table.
        st.execute("DELETE FROM " + schemaName + "."
            + "DMH_LINKS_TC");
        DbAdmin.doCommit();
        long deleteTime = System.currentTimeMillis() - startTime;
        Hashtable linkTable = new Hashtable(); // tc link list
        // retrieve all links in the links_r table
        rs = st.executeQuery("select " + "S_TABLE"
            + "," + "S_ID" + ","
            + "T_TABLE" + ","
            + "T_ID" + ","
            + "TYPE" + " from " + schemaName
            + "." + "DMH_LINKS_R");
        // One scratch CAsset serves as the lookup key for both endpoint lookups of every row.
        CAsset x = new CAsset();
        while (rs.next()) {
          Short type = new Short(rs.getShort(5));
          LinkTypeConfig linkTypeConfig = LinkTypeConfig.lookup(type
              .toString(), null);
          // Link types with no configuration, or whose configuration is not visible, add nothing
          // to the closure.
          if ((linkTypeConfig == null) || !linkTypeConfig.isVisible) {
            continue; // hidden type
          }
          CAsset sAsset = CModel.getAsset(x.set((short) rs.getInt(1), rs
              .getInt(2)));
          CAsset tAsset = CModel.getAsset(x.set((short) rs.getInt(3), rs
              .getInt(4)));
          // Links whose endpoints are not in the model are skipped.
          if ((sAsset == null) || (tAsset == null)) {
            continue; // uh-oh bad wires on the links table
          }
          // find common root
          CAsset t;
          CAsset s;
          CAsset commonRoot = sAsset.findCommonRoot(tAsset);
          // skip self links, siblings and direct parent/child pairs
          if ((sAsset == tAsset) || (sAsset.parent == tAsset.parent)
              || (sAsset == tAsset.parent) || (sAsset.parent == tAsset)) {
            continue;
          }
          // from s to objects in splay
          TLink reuseLink = new TLink();
          // Both loops stop below the common root. For example, if A's parent is P, B's parent is
          // Q, and P and Q share root R, the pairs are (A,Q) with anchorSide 1, (P,B) with
          // anchorSide 2 and (P,Q) with anchorSide 0.
          for (s = sAsset; s != commonRoot; s = s.parent) {
            // from t to objects in splay
            for (t = tAsset; t != commonRoot; t = t.parent) {
              // The endpoint pair itself is already a direct link in DMH_LINKS_R.
              if ((s == sAsset) && (t == tAsset)) {
                continue;
              }
              // reuseLink only probes the table and is never stored, because a miss inserts a new
              // TLink, so overwriting it on each pass leaves stored entries unchanged.
              reuseLink.sAsset = s;
              reuseLink.tAsset = t;
              TLink tl;
              // if the link is not in the global list
              // create a copy and insert into the global list
              // otherwise increment the ref count in the existing
              // link
              tl = (TLink) linkTable.get(reuseLink);
              if (tl == null) {
                // missing link, create it
                short anchorSide = 0;
                if (s == sAsset) {
                  anchorSide = 1;
                } else if (t == tAsset) {
                  anchorSide = 2;
                }
                tl = new TLink(s, t, anchorSide);
                linkTable.put(tl, tl);
              } else {
                // link was found, just update the ref count and reset the
                // anchorside if it no longer holds
                tl.refCount++;
                // If another base link reaches the same pair through an ancestor on the anchored
                // side, that side is no longer always an endpoint, so the anchor drops to 0.
                if ((tl.anchorSide == 1
                    && s != sAsset)
                    || (tl.anchorSide == 2
                        && t != tAsset)) {
                  tl.anchorSide = 0;
                }
              }
            }
          }
        }
        // release rs
        DbAdmin.close(rs);
        // Elapsed time minus the delete phase gives the time spent building the in-memory closure.
        long calcTime = System.currentTimeMillis() - deleteTime - startTime;
        // create the prepared statement and load the data
        ps = DbAdmin.getPreparedStatement("insert into " + schemaName
            + "." + "DMH_LINKS_TC" + "("
            + "S_TABLE" + ","
            + "S_ID" + ","
            + "T_TABLE" + ","
            + "T_ID" + "," + "COUNT,"
            + "ANCHORSIDE) VALUES (?,?,?,?,?,?)");
        Iterator i = linkTable.values().iterator();
        while (i.hasNext()) {
          TLink tl = (TLink) i.next();
          ps.setInt(1, tl.sAsset.tableKey);
          ps.setInt(2, tl.sAsset.id);
          ps.setInt(3, tl.tAsset.tableKey);
          ps.setInt(4, tl.tAsset.id);
          ps.setInt(5, tl.refCount);
          ps.setInt(6, tl.anchorSide);
          ps.execute();
          // Each inserted row is committed as soon as it is written.
          ps.getConnection().commit();
        }
        // release ps
        DbAdmin.close(ps);
        long loadTime = System.currentTimeMillis() - deleteTime - calcTime - startTime;
        logger.log(2, "TCGraphPP.loadTable() times:  "
            + "delete=[" + deleteTime + "ms], " + "calc=[" + calcTime
            + "ms], " + "load=[" + loadTime + "ms]");
      } finally {
        DbAdmin.close(ps);
        DbAdmin.close(st, rs);
      }
    }

    /**
     * The same TLink object is both key and value in the table. Two entries are equal only when
     * both ends are the same CAsset objects, so (s,t) and (t,s) are different links.
     */
    private static class TLink {
      CAsset sAsset;
      CAsset tAsset;
      short refCount;
      short anchorSide;

      public TLink(CAsset sAsset, CAsset tAsset, short anchorSide) {
        this.sAsset = sAsset;
        this.tAsset = tAsset;
        this.refCount = 1;
        this.anchorSide = anchorSide;
      }

      /**
       * This constructor makes the empty probe key used for lookups.
       */
      public TLink() {
      }

      public int hashCode() {
        // The hash adds tableKey times id for each end, so the same two assets always give the
        // same hash.
        return (sAsset.tableKey * sAsset.id + tAsset.tableKey
            * tAsset.id);
      }

      public boolean equals(Object o) {
        TLink x = (TLink) o;
        return x.sAsset == sAsset && x.tAsset == tAsset;
      }
    }

    /**
     * @see PostProcessor.getHandledLinks()
     */
    public List getHandledLinks() {
      // No link types are reported as handled by this processor.
      return new LinkedList();
    }

    /**
     * @see com.ibm.assetlocator.pp.PostProcessor#supportIncremental()
     */
    public boolean supportIncremental() {
      return false;
    }

  }
