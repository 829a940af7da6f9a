/*
 * Produces JavaScript source text that describes a graph of assets and their links for a
 * browser-side graph view. init builds link-type and node-type definition arrays from the
 * configuration once and caches them. getJsInitData builds the first graph around a start asset:
 * its ancestors, plus the partners of its reference and translational links. getJsIncData builds
 * the extra data shown when one node is expanded. Both query the link tables, collect assets
 * through addToGraph, send the collected assets grouped by asset type to
 * QueryService.doGraphViewQuery, and write one array row per returned record. Every public
 * generator method is static synchronized, so the cached schema and definitions are shared under
 * the class lock.
 */
package com.ibm.assetlocator.svg;

import com.ibm.assetlocator.util.ConfigException;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.DataSet;
import com.ibm.dmh.ui.Prop;
import com.ibm.dmh.ui.QueryService;
import com.ibm.dmh.ui.svg.LinkTypeConfig;
import com.ibm.dmh.ui.svg.NodeTypeConfig;
import com.ibm.wsaa.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

public class IAGraphGenerator {
    /**
     * Schema name set by init from DbAdmin and put in front of every table name in the queries
     * below.
     */
    private static String SCHEMA;
    /**
     * Set true only after init finishes building jsDefinitions, so a failing init leaves it false
     * and the next caller retries.
     */
    private static boolean initialized = false;
    /**
     * Cached linkTypeDefs and nodeTypeDefs script text, built once by init and returned as is by
     * getJsDefinitions.
     */
    private static String jsDefinitions;

    public static synchronized void init() throws WsaaException {
        StringBuffer sb = new StringBuffer();
        SCHEMA = DbAdmin.getSchemaName();

        /**
         * Create link definitions
         */
        Vector linkDefs = new Vector();

        // The TreeSet sorts the configured names so the output order is stable between runs, and a
        // repeated name is emitted only once.
        SortedSet ts = new TreeSet(Arrays.asList(LinkTypeConfig.getAllNames()));
        Iterator linkIt = ts.iterator();
        while (linkIt.hasNext()) {
            String name = (String)linkIt.next();
            LinkTypeConfig ltc = LinkTypeConfig.lookup(name, null);
            // A lookup that returns null is skipped, and so is a link type that is not visible, so
            // hidden types never reach the client.
            if (ltc != null && ltc.isVisible) {
                // Entry layout is [linkTypeId,'style','tooltip','shortTooltip'], with the string
                // values placed inside single quotes.
                linkDefs.add("[" + ltc.linkType.id + ",'" + ltc.style + "','" + ltc.tooltip + "','" + ltc.shortTooltip + "']");
            }
        }
        // Joining with ",\n" leaves no trailing comma; with no visible link types the result is
        // "linkTypeDefs=[\n\n];".
        sb.append("linkTypeDefs=[\n" + StringUtils.join(linkDefs.iterator(), ",\n") + "\n];\n\n");

        /**
         * Create node definitions
         */
        Vector nodeDefs = new Vector();
        ts = new TreeSet(Arrays.asList(NodeTypeConfig.getAllNames()));
        Iterator nodeIt = ts.iterator();
        while (nodeIt.hasNext()) {
            String name = (String)nodeIt.next();
            NodeTypeConfig n = NodeTypeConfig.lookup(name);
            // A node type with no sub types yields one entry whose second field is an empty
            // string, where a sub type would carry its case statement.
            if (n.subNodeTypes.size() == 0) {
                nodeDefs.add(
					"[" + n.assetType.id + ",'','" +
					n.icon + "'," + n.iconWidth + "," + n.iconHeight + ",'" +
					Prop.getPropNamesAsString(n.queryProps) + "','" +
					n.style + "','" + n.text + "','" +
					n.tooltip + "','" + n.hyperlink + "']"
				);
            } else {
                // Else, we have sub node types, so we treat this node type as a container for more node types ...
                for (int j=0 ; j<n.subNodeTypes.size() ; j++) {
                    // Each sub type gets its own entry, with its caseStatement in double quotes as
                    // the second field; the query property names come from the container n, so all
                    // sub types share them.
                    NodeTypeConfig s = (NodeTypeConfig)n.subNodeTypes.get(j);
                    nodeDefs.add(
						"[" + s.assetType.id + ",\"" +
						s.caseStatement + "\",'" + s.icon + "'," +
						s.iconWidth + "," + s.iconHeight + ",'" +
						Prop.getPropNamesAsString(n.queryProps) + "','" +
						s.style + "','" + s.text + "','" +
						s.tooltip + "','" + s.hyperlink + "']"
					);
                }
            }
        }
        // Entry layout is
        // [assetTypeId,caseStatement,'icon',width,height,'queryProps','style','text','tooltip','hyperlink'].
        sb.append("nodeTypeDefs=[\n" + StringUtils.join(nodeDefs.iterator(), ",\n") + "\n];\n\n");

        // The cache is assigned before the flag is set, so a reader that sees initialized as true
        // also sees the finished text.
        jsDefinitions = sb.toString();
        initialized = true;
    }

    /**
     * Synchronized like init. Any failure is logged to stderr and returned as a JS
     * error assignment instead of being thrown.
     */
    public static synchronized String getJsDefinitions() throws ConfigException, SQLException, WsaaException {
        // Throwable is caught, so Errors raised by init are also turned into the script error
        // string.
        try {
            if (!initialized) {
                init();
            }
        } catch (Throwable e) {
            e.printStackTrace(System.err);
            // For example, an SQLException yields var error='Exception of type
            // \'java.sql.SQLException\' occurred.  Check log file.'; where the doubled backslash
            // in Java becomes an escaped quote in JS.
            return "var error='Exception of type \\'" + e.getClass().getName() + "\\' occurred.  Check log file.';";
        }
        return jsDefinitions;
    }

    /**
     * Builds hierarchyLinkDefs, referenceLinkDefs, tcLinkDefs and nodeDefs for the asset of type
     * assetTypeName with this id. When showDsetInfo is true, each data set is also dumped as XML
     * inside a JS block comment.
     */
    public static synchronized String getJsInitData(String assetTypeName, int id, boolean showDsetInfo) throws WsaaException {
        if (!initialized) {
            init();
        }
        NodeTypeConfig.lookup(assetTypeName);
        AssetType at = AssetType.lookup(assetTypeName);
        StringBuffer sb = new StringBuffer();

        HashSet ancestorNodes = new HashSet();
        HashSet expandableNodes = new HashSet();
        HashSet visibleNodes = new HashSet();

        List refLinks = new LinkedList();
        List containmentLinks = new LinkedList();
        List transLinks = new LinkedList();

        // Assets are keyed by (table key, id); a probe CAsset built from the type id and the id is
        // used to find the model's asset.
        CAsset startNode = CModel.getAsset(new CAsset(at.id.shortValue(), id));
        // This check runs before the try block, so a missing start asset throws out of the method
        // instead of producing a script error string.
        if (startNode == null) {
            throw new RuntimeException("Couldn't find asset in CModel:  [" + at.id.shortValue() + "," + id + "]");
        }
        // Adds the start node plus its containment link to its parent, and marks that parent
        // expandable.
        addToGraph(startNode, containmentLinks, visibleNodes, expandableNodes);

        // First add any ancestor's to the list.
        CAsset cursor = startNode.parent;
        // Walks up to the root, so the whole chain of ancestors is drawn; ancestorNodes gets every
        // ancestor except the start node itself.
        while (cursor != null) {
            addToGraph(cursor, containmentLinks, visibleNodes, expandableNodes);
            ancestorNodes.add(cursor);
            // Stops an asset that is its own parent, which would otherwise keep this loop running
            // forever.
            if (cursor == cursor.parent) {
                throw new RuntimeException("asset [" + cursor.tableKey + "," + cursor.id + "] is it's own parent");
            }
            cursor = cursor.parent;
        }

        /**
         * Fetch the reference and translational links of the start node and add the
         * linked nodes to the graph, then query the attributes of all visible nodes.
         */

        Statement st = null;
        ResultSet rs = null;

        // Reference Links.  Add any nodes that fall under this containership hierarchy.
        CAsset sAsset, tAsset;
        // Reused for every row as lookup probes instead of allocating a key per row.
        CAsset srcKey = new CAsset();
        CAsset tgtKey = new CAsset();
        try {
            st = DbAdmin.getStatement();
            rs = st.executeQuery(
                "" +
                "select S_TABLE,S_ID,T_TABLE,T_ID,TYPE " +
                "from " + SCHEMA + ".DMH_LINKS_R " +
                "where " +
                "(S_TABLE=" + startNode.tableKey + " and S_ID=" + startNode.id + ")" +
                " or (T_TABLE=" + startNode.tableKey + " and T_ID=" + startNode.id + ")" +
                ""
            );
            // Each row has the start node as its source or as its target; a row with the start
            // node at both ends takes the source branch.
            while (rs.next()) {
                Integer key = new Integer(rs.getInt(5));
                LinkTypeConfig linkType = LinkTypeConfig.lookup(key, null);
                // Uses the same filter as init, so only link types that have a visible definition
                // on the client are sent.
                if (linkType == null || !linkType.isVisible)
                    continue;
                srcKey.set((short)rs.getInt(1), rs.getInt(2));
                tgtKey.set((short)rs.getInt(3), rs.getInt(4));
                if (startNode.equals(srcKey)) {
                    sAsset = startNode;
                    tAsset = CModel.getAsset(tgtKey);
                    // The partner is kept only if it has no parent or its parent is an ancestor of
                    // the start node. With start S under P, a target whose parent is P is kept,
                    // but a child of S or an asset under an unrelated Q is dropped.
                    if (tAsset == null || (tAsset.parent != null && !ancestorNodes.contains(tAsset.parent)))
                        continue;
                    addToGraph(tAsset, containmentLinks, visibleNodes, expandableNodes);
                } else {
                    sAsset = CModel.getAsset(srcKey);
                    tAsset = startNode;
                    if (sAsset == null || (sAsset.parent != null && !ancestorNodes.contains(sAsset.parent)))
                        continue;
                    addToGraph(sAsset, containmentLinks, visibleNodes, expandableNodes);
                }
                // Column 5 is the link type id, which RefLink.toString writes first.
                refLinks.add(new RefLink(sAsset, tAsset, (short)rs.getInt(5)));
            }
            rs.close();

            // Translational Links.
            rs = st.executeQuery(
                "" +
                "select S_TABLE,S_ID,T_TABLE,T_ID,COUNT,ANCHORSIDE " +
                "from " + SCHEMA + ".DMH_LINKS_TC " +
                "where " +
                "(S_TABLE=" + startNode.tableKey + " and S_ID=" + startNode.id + ")" +
                " or (T_TABLE=" + startNode.tableKey + " and T_ID=" + startNode.id + ")" +
                ""
            );
            // Translational rows use the same partner filter as reference rows but have no
            // link-type check.
            while (rs.next()) {
                srcKey.set((short)rs.getInt(1), rs.getInt(2));
                tgtKey.set((short)rs.getInt(3), rs.getInt(4));
                if (startNode.equals(srcKey)) {
                    sAsset = startNode;
                    tAsset = CModel.getAsset(tgtKey);
                    if (tAsset == null || (tAsset.parent != null && !ancestorNodes.contains(tAsset.parent)))
                        continue;
                    addToGraph(tAsset, containmentLinks, visibleNodes, expandableNodes);
                } else {
                    sAsset = CModel.getAsset(srcKey);
                    tAsset = startNode;
                    if (sAsset == null || (sAsset.parent != null && !ancestorNodes.contains(sAsset.parent)))
                        continue;
                    addToGraph(sAsset, containmentLinks, visibleNodes, expandableNodes);
                }
                // COUNT becomes the TransLink's refCount, which is the first value in its output.
                short count = (short)rs.getInt(5);
                short anchorSide = (short)rs.getInt(6);
                transLinks.add(new TransLink(sAsset, tAsset, count, anchorSide));
                // anchorSide 0 marks both ends as expandable, 1 marks only the target, and 2 marks
                // only the source.
                if (anchorSide == 1 || anchorSide == 0)
                    expandableNodes.add(tAsset);
                if (anchorSide == 2 || anchorSide == 0)
                    expandableNodes.add(sAsset);
            }
            rs.close();

            /**
             * Write links to the output string buffer.
             */
            sb.append("var hierarchyLinkDefs=[\n" + StringUtils.join(containmentLinks.iterator(), ",\n") + "\n];\n\n");
            sb.append("var referenceLinkDefs=[\n" + StringUtils.join(refLinks.iterator(), ",\n") + "\n];\n\n");
            sb.append("var tcLinkDefs=[\n" + StringUtils.join(transLinks.iterator(), ",\n") + "\n];\n\n");

            /**
             * Build an assets map to send into the query service to perform the node definition query
             */
            HashMap assetsMap = new HashMap();
            // The grouping loop needs assets with the same tableKey to sit next to each other
            // after this sort; otherwise a later run of one key would replace the map entry of an
            // earlier run.
            CAsset [] caa = (CAsset [])visibleNodes.toArray(new CAsset[visibleNodes.size()]);
            Arrays.sort(caa);
            // visibleNodes holds at least the start node here, so caa[0] exists.
            short key = caa[0].tableKey;
            List idList = new LinkedList();
            // Example: sorted assets (3,10),(3,12),(5,7) give the map {type 3: ["10","12"], type
            // 5: ["7"]}.
            for (int i=0 ; i<caa.length ; i++) {
                CAsset asset = caa[i];
                if (key != asset.tableKey) {
                    assetsMap.put(AssetType.lookup(new Integer(key)), (String [])idList.toArray(new String[idList.size()]));
                    key = asset.tableKey;
                    idList = new LinkedList();
                }
                idList.add("" + asset.id);
            }
            // Stores the last group, which the loop never flushes because no key change follows
            // it.
            assetsMap.put(AssetType.lookup(new Integer(key)), (String [])idList.toArray(new String[idList.size()]));

            DataSet [] dsets = QueryService.doGraphViewQuery(assetsMap);
            // Reused as a probe for each record's (table, id) so the highlight test can read it.
            cursor = new CAsset();
            Vector attrList = new Vector();
            LinkedList ll = new LinkedList();
            for (int i=0 ; i<dsets.length ; i++) {
                // Null entries in the returned array are skipped.
                if (dsets[i] == null)
                    continue;
                DataSet dset = dsets[i];
                if (showDsetInfo)
                    sb.append("/*\n" + dsets[i].toXml(true) + "\n*/");
                // Column 0 holds the asset id and the remaining columns are attributes, so
                // attrList gets one slot per attribute.
                attrList.setSize(dset.columnNames.length-1);
                while (dset.next()) {
                    AssetType assetType = dset.assetType;
                    cursor.set(assetType.id.shortValue(), Integer.parseInt(dset.getString(0)));
                    // Only the start asset is highlighted, and it alone gets no hyperlink; in the
                    // initial data hasChildren is always 1.
                    int isHighlighted = (cursor.tableKey == at.id.shortValue() && cursor.id == id) ? 1 : 0;
                    int hasHyperlink = isHighlighted == 0 ? 1 : 0;
                    int hasChildren = 1;
                    // Each attribute is escaped for JavaScript and wrapped in single quotes.
                    for (int j=0 ; j<attrList.size() ; j++)
                        attrList.set(j, "'" + StringUtils.toValidJavascriptParam(dset.getString(j + 1)) + "'");
                    // Row layout is [tableKey,id,hasHyperlink,isHighlighted,hasChildren,attrs...];
                    // for example, a non-start asset (3,10) with attributes A and B becomes
                    // [3,10,1,0,1,'A','B'].
                    ll.add(
                        "[" +
                            cursor.tableKey + "," + 
                            cursor.id + "," +
                            hasHyperlink + "," + 
                            isHighlighted + "," +
                            hasChildren +
                            (attrList.size() > 0 ? "," : "") +
                            StringUtils.join(attrList.iterator(), ",") +
                        "]"
                    );
                }
            }
            sb.append("var nodeDefs=[\n" + StringUtils.join(ll.iterator(), ",\n") + "\n];\n\n");

        } catch (Throwable e) {
            LoggerMgr.getMainLogger().logErr(1, e);
            sb.setLength(0);        // Just in case we wrote something to sb before the problem ...
            // Unlike getJsIncData, this error message does not include the exception message.
            sb.append("var error='Exception of type \\'" + e.getClass().getName() + "\\' occurred.  Check log file.';");
        } finally {
            // Runs on success, on error and on the early paths, and releases the statement, the
            // result set and the thread's connection.
            DbAdmin.close(st, rs);
            DbAdmin.closeThreadConnection();
        }
        return sb.toString();
    }

    /**
     * Adds each asset at most once: a repeat call returns early, so no duplicate containment link
     * is written. Passing null for expandableNodes adds the asset without marking its parent as
     * expandable.
     */
    public static void addToGraph(CAsset asset, List containmentLinks, Set visibleNodes, HashSet expandableNodes) {
        if (visibleNodes.contains(asset)) {
            return;
        }
        visibleNodes.add(asset);
        if (asset.parent != null) {
            // ContainmentLink takes the child first, then the parent, then the asset's parentLink
            // type.
            containmentLinks.add(new ContainmentLink(asset, asset.parent, asset.parentLink));
            if (expandableNodes != null) {
                expandableNodes.add(asset.parent);
            }
        }
    }

    /**
     * Build the incremental JavaScript data for expanding a node.
     */
    public static synchronized String getJsIncData(String EN, String TCLN, boolean showAllChildren) throws WsaaException {
        // EN is "table,id" of the node being expanded. TCLN, when present, is a flat comma list of
        // table,id pairs for the nodes joined to it by translational links. The output uses inc*
        // variable names so the client can merge it into the existing graph.
        StringBuffer sb = new StringBuffer();

        CAsset scratch = new CAsset();
        List refLinks = new LinkedList();
        List transLinks = new LinkedList();
        List containmentLinks = new LinkedList();
        // Holds the translational links between the expanding node and the TCLN nodes, sorted for
        // getTransLink. Each one is decremented as the links at child level that it summarises are
        // drawn.
        TransLink [] oldTransLinks = null;
        // Probe for getTransLink; only sAsset and tAsset matter, because compareTo ignores
        // refCount and anchorSide.
        TransLink reuseTransLink = new TransLink(null, null, 0, 0);

        Set visibleNodes = new HashSet();
        Set expandableNodes = new HashSet();

        ResultSet rs = null;
        Statement st = null;

        try {
            // init is called inside the try here, so a failing init becomes a script error string,
            // unlike in getJsInitData.
            if (!initialized)
                init();

            // Find the expanded node ...
            if (EN.indexOf(',') < 0)
                return "var error='Invalid parameters passed.  EN=" + jsText(EN) + "&TCLN=" + jsText(TCLN) + "';";
            StringTokenizer stok = new StringTokenizer(EN, ",");
            // For EN "3,10", the expanding asset is table 3, id 10; a non-numeric token throws
            // NumberFormatException, which is caught below.
            CAsset expAsset = CModel.getAsset(scratch.set(Short.parseShort(stok.nextToken()), Integer.parseInt(stok.nextToken())));
            if (expAsset == null)
                return "var error='Could not find matching asset for expanding node.  EN=" + jsText(EN) + "';";

            LinkedList ll = null;

            // Translational links in the input parameter ...
            st = DbAdmin.getStatement();
            // Tokens are read in pairs, so an odd token count throws on the missing id and ends in
            // the catch block.
            if (TCLN != null) {
                HashSet refNodes = new HashSet();
                stok = new StringTokenizer(TCLN, ",");
                while (stok.hasMoreTokens()) {
                    CAsset refAsset = CModel.getAsset(scratch.set(Short.parseShort(stok.nextToken()), Integer.parseInt(stok.nextToken())));
                    if (refAsset == null) {
                        // A return from inside the try still runs the finally block, so the
                        // statement is closed.
                        return "var error='Could not find matching asset for ref node.  table=" +
                            scratch.tableKey + ", id=" + scratch.id + "';";
                    }
                    refNodes.add(refAsset);
                }

                // Takes every translational link that touches the expanding node and keeps those
                // whose other end is a TCLN node.
                rs = st.executeQuery("" +
                    "select TC.S_TABLE, TC.S_ID, TC.T_TABLE, TC.T_ID, TC.COUNT, TC.ANCHORSIDE " +
                    "	from " + SCHEMA + ".DMH_LINKS_TC TC" +
                    "	where (TC.T_TABLE=" + expAsset.tableKey + " and TC.T_ID=" + expAsset.id + ")" +
                    "	or (TC.S_TABLE=" + expAsset.tableKey + " and TC.S_ID=" + expAsset.id + ")" +
                    ""
                );
                ll = new LinkedList();
                while (rs.next()) {
                    CAsset sAsset = CModel.getAsset(scratch.set(rs.getShort(1), rs.getInt(2)));
                    CAsset tAsset = CModel.getAsset(scratch.set(rs.getShort(3), rs.getInt(4)));
                    // The ends are compared with expAsset by reference (==), so this match needs
                    // CModel.getAsset to return the same object for the same key.
                    if ((sAsset == expAsset && refNodes.contains(tAsset)) || (tAsset == expAsset && refNodes.contains(sAsset))) {
                        TransLink tl = new TransLink(sAsset, tAsset, rs.getInt(5), rs.getInt(6));
                        ll.add(tl);
                    }
                }
                rs.close();

                // Sorted with TransLink.compareTo, which getTransLink's binary search requires.
                oldTransLinks = (TransLink [])ll.toArray(new TransLink[ll.size()]);
                Arrays.sort(oldTransLinks);
                // Finds reference links whose target is a child of the expanding node, using the
                // containment table; only rows whose source is a TCLN node are used.
                rs = st.executeQuery("" +
                    "select R.S_TABLE, R.S_ID, R.T_TABLE, R.T_ID, R.TYPE " +
                    "	from " + SCHEMA + ".DMH_LINKS_R R, " + SCHEMA + ".DMH_LINKS_C C" +
                    "	where (C.P_TABLE=" + expAsset.tableKey + " and C.P_ID=" + expAsset.id + ")" +
                    "	and (R.T_TABLE=C.C_TABLE and R.T_ID=C.C_ID)" +
                    ""
                );
                // numFound counts rows across all four queries and numUsed counts the ones that
                // pass the TCLN check; both are written out as a JS comment.
                int numFound = 0;
                int numUsed = 0;
                // The old links in this direction run from a TCLN node to the expanding node, so
                // the probe's target is fixed to it.
                reuseTransLink.tAsset = expAsset;
                while (rs.next()) {
                    numFound++;
                    scratch.set((short)rs.getInt(1), rs.getInt(2));
                    if (!refNodes.contains(scratch))
                        continue;

                    CAsset sAsset = CModel.getAsset(scratch);
                    CAsset tAsset = CModel.getAsset(scratch.set((short)rs.getInt(3), rs.getInt(4)));
                    if (sAsset == null || tAsset == null) {
                        continue;
                    }
                    numUsed++;
                    reuseTransLink.sAsset = sAsset;
                    // Example: an old link from R to E with count 3 and two reference links from R
                    // into children of E leave refCount at 1, so the old link is still sent later.
                    TransLink tl = getTransLink(oldTransLinks, reuseTransLink);
                    // A missing summary link is treated as inconsistent data; the exception is
                    // caught below and returned as a script error.
                    if (tl == null)
                        throw new RuntimeException("Couldn't find old trans link between [" +
                            reuseTransLink.sAsset + "] and [" + reuseTransLink.tAsset + "]");
                    tl.refCount--;
                    refLinks.add(new RefLink(sAsset, tAsset, (short)rs.getInt(5)));
                    addToGraph(tAsset, containmentLinks, visibleNodes, null);
                }
                rs.close();

                // The mirror case: reference links whose source is a child of the expanding node
                // and whose target is a TCLN node, matched against the old link from the expanding
                // node to that TCLN node.
                rs = st.executeQuery("" +
                    "select R.S_TABLE, R.S_ID, R.T_TABLE, R.T_ID, R.TYPE " +
                    "	from " + SCHEMA + ".DMH_LINKS_R R, " + SCHEMA + ".DMH_LINKS_C C" +
                    "	where (C.P_TABLE=" + expAsset.tableKey + " and C.P_ID=" + expAsset.id + ")" +
                    "	and (R.S_TABLE=C.C_TABLE and R.S_ID=C.C_ID)" +
                    ""
                );
                reuseTransLink.sAsset = expAsset;
                while (rs.next()) {
                    numFound++;
                    scratch.set((short)rs.getInt(3), rs.getInt(4));
                    if (!refNodes.contains(scratch))
                        continue;

                    CAsset tAsset = CModel.getAsset(scratch);
                    CAsset sAsset = CModel.getAsset(scratch.set((short)rs.getInt(1), rs.getInt(2)));
                    if (sAsset == null) {
                        continue;
                    }
                    numUsed++;
                    reuseTransLink.tAsset = tAsset;
                    TransLink tl = getTransLink(oldTransLinks, reuseTransLink);
                    if (tl == null)
                        throw new RuntimeException("Couldn't find old trans link between [" +
                            reuseTransLink.sAsset + "] and [" + reuseTransLink.tAsset + "]");
                    tl.refCount--;
                    refLinks.add(new RefLink(sAsset, tAsset, (short)rs.getInt(5)));
                    addToGraph(sAsset, containmentLinks, visibleNodes, null);
                }
                rs.close();

                // Translational links from TCLN nodes into children of the expanding node lower
                // the old link by their own COUNT, because they stand for that many underlying
                // links.
                rs = st.executeQuery("" +
                    "select TC.S_TABLE, TC.S_ID, TC.T_TABLE, TC.T_ID, TC.COUNT, TC.ANCHORSIDE " +
                    "	from " + SCHEMA + ".DMH_LINKS_TC TC, " + SCHEMA + ".DMH_LINKS_C C" +
                    "	where (C.P_TABLE=" + expAsset.tableKey + " and C.P_ID=" + expAsset.id + ")" +
                    "	and (TC.T_TABLE=C.C_TABLE and TC.T_ID=C.C_ID)" +
                    ""
                );
                reuseTransLink.tAsset = expAsset;
                while (rs.next()) {
                    numFound++;
                    scratch.set((short)rs.getInt(1), rs.getInt(2));
                    if (!refNodes.contains(scratch))
                        continue;
                    numUsed++;
                    CAsset sAsset = CModel.getAsset(scratch);
                    CAsset tAsset = CModel.getAsset(scratch.set((short)rs.getInt(3), rs.getInt(4)));
                    if (sAsset == null || tAsset == null) {
                        continue;
                    }
                    short count = (short)rs.getInt(5);
                    short anchorSide = (short)rs.getInt(6);
                    reuseTransLink.sAsset = sAsset;
                    TransLink tl = getTransLink(oldTransLinks, reuseTransLink);
                    if (tl == null)
                        throw new RuntimeException("Couldn't find old trans link between [" +
                            reuseTransLink.sAsset + "] and [" + reuseTransLink.tAsset + "]");
                    tl.refCount -= count;
                    transLinks.add(new TransLink(sAsset, tAsset, count, anchorSide));
                    // Only the target (the child) can be marked here; anchorSide 2 has no effect
                    // in this direction.
                    if (anchorSide == 1 || anchorSide == 0)
                        expandableNodes.add(tAsset);
                    addToGraph(tAsset, containmentLinks, visibleNodes, null);
                }
                rs.close();

                rs = st.executeQuery("" +
                    "select TC.S_TABLE, TC.S_ID, TC.T_TABLE, TC.T_ID, TC.COUNT, TC.ANCHORSIDE " +
                    "	from " + SCHEMA + ".DMH_LINKS_TC TC, " + SCHEMA + ".DMH_LINKS_C C" +
                    "	where (C.P_TABLE=" + expAsset.tableKey + " and C.P_ID=" + expAsset.id + ")" +
                    "	and (TC.S_TABLE=C.C_TABLE and TC.S_ID=C.C_ID)" +
                    ""
                );
                reuseTransLink.sAsset = expAsset;
                while (rs.next()) {
                    numFound++;
                    scratch.set((short)rs.getInt(3), rs.getInt(4));
                    if (!refNodes.contains(scratch))
                        continue;
                    numUsed++;
                    CAsset tAsset = CModel.getAsset(scratch);
                    CAsset sAsset = CModel.getAsset(scratch.set((short)rs.getInt(1), rs.getInt(2)));
                    if (sAsset == null || tAsset == null) {
                        continue;
                    }
                    short count = (short)rs.getInt(5);
                    short anchorSide = (short)rs.getInt(6);
                    reuseTransLink.tAsset = tAsset;
                    TransLink tl = getTransLink(oldTransLinks, reuseTransLink);
                    if (tl == null)
                        throw new RuntimeException("Couldn't find old trans link between [" +
                            reuseTransLink.sAsset + "] and [" + reuseTransLink.tAsset + "]");
                    tl.refCount -= count;
                    transLinks.add(new TransLink(sAsset, tAsset, count, anchorSide));
                    // Only the source (the child) is marked here, for anchorSide 2 or 0.
                    if (anchorSide == 2 || anchorSide == 0)
                        expandableNodes.add(sAsset);
                    addToGraph(sAsset, containmentLinks, visibleNodes, null);
                }
                rs.close();
                sb.append("// Number of rows returned=[" + numFound + "], number of rows used=[" + numUsed + "]\n\n");
            }

            // All direct children.
            if (showAllChildren) {
                // Adds every direct child from the containment table, whether or not it has links
                // to the TCLN nodes.
                rs = st.executeQuery("" +
                    "select C_TABLE, C_ID, TYPE " +
                    "	from " + SCHEMA + ".DMH_LINKS_C " +
                    "	where (P_TABLE=" + expAsset.tableKey + " and P_ID=" + expAsset.id + ")" +
                    ""
                );
                while (rs.next()) {
                    scratch.set((short)rs.getInt(1), rs.getInt(2));
                    CAsset cAsset = CModel.getAsset(scratch);
                    if (cAsset != null) {
                        addToGraph(cAsset, containmentLinks, visibleNodes, null);
                    }
                }
                rs.close();
            }

            // Next, add old translational links to list (if refcount is non-zero) ...
            if (TCLN != null) {
                // A non-zero refCount means some underlying links were not broken down to child
                // level, so the summary link is sent again; at zero it was fully replaced.
                for (int i=0 ; i<oldTransLinks.length ; i++) {
                    if (oldTransLinks[i].refCount != 0) {
                        System.out.println("Adding old translink " + oldTransLinks[i]);
                        transLinks.add(oldTransLinks[i]);
                    }
                }
            }

            // Tells the client which node this incremental data belongs to.
            sb.append("expandingNode = [" + expAsset.tableKey + "," + expAsset.id + "];\n\n");
            sb.append("incHierarchyLinkDefs=[\n" + StringUtils.join(containmentLinks.iterator(), ",\n") + "\n];\n\n");
            sb.append("incReferenceLinkDefs=[\n" + StringUtils.join(refLinks.iterator(), ",\n") + "\n];\n\n");
            sb.append("incTcLinkDefs=[\n" + StringUtils.join(transLinks.iterator(), ",\n") + "\n];\n\n");

            /**
             * Process node records
             */
            HashMap assetsMap = new HashMap();
            // Unlike the initial view, visibleNodes can be empty here, for example with no matches
            // and showAllChildren false; an empty map is then passed to the query.
            if (visibleNodes.size() > 0) {
                CAsset [] caa = (CAsset [])visibleNodes.toArray(new CAsset[visibleNodes.size()]);
                Arrays.sort(caa);
                short key = caa[0].tableKey;
                List idList = new LinkedList();
                for (int i=0 ; i<caa.length ; i++) {
                    CAsset asset = caa[i];
                    if (key != asset.tableKey) {
                        assetsMap.put(AssetType.lookup(new Integer(key)), (String [])idList.toArray(new String[idList.size()]));
                        key = asset.tableKey;
                        idList = new LinkedList();
                    }
                    idList.add("" + asset.id);
                }

                assetsMap.put(AssetType.lookup(new Integer(key)), (String [])idList.toArray(new String[idList.size()]));
            }

            DataSet [] dsets = QueryService.doGraphViewQuery(assetsMap);
            scratch = new CAsset();
            Vector attrList = new Vector();
            ll = new LinkedList();
            for (int i=0 ; i<dsets.length ; i++) {
                if (dsets[i] == null)
                    continue;
                DataSet dset = dsets[i];
                attrList.setSize(dset.columnNames.length-1);
                while (dset.next()) {
                    AssetType at = dset.assetType;
                    scratch.set(at.id.shortValue(), Integer.parseInt(dset.getString(0)));
                    int isHighlighted = 0;
                    int hasHyperlink = 1;
                    // A node shows as having children if a translational anchor marked it or all
                    // children were requested; no node is highlighted in incremental data.
                    int hasChildren = (expandableNodes.contains(scratch) || showAllChildren) ? 1 : 0;
                    for (int j=0 ; j<attrList.size() ; j++)
                        attrList.set(j, "'" + StringUtils.toValidJavascriptParam(dset.getString(j + 1)) + "'");
                    ll.add(
                        "[" +
                            scratch.tableKey + "," + 
                            scratch.id + "," +
                            hasHyperlink + "," + 
                            isHighlighted + "," +
                            hasChildren +
                            (attrList.size() > 0 ? "," : "") +
                            StringUtils.join(attrList.iterator(), ",") +
                        "]"
                    );
                }
            }
            sb.append("incNodeDefs=[\n" + StringUtils.join(ll.iterator(), ",\n") + "\n];\n\n");
        } catch (Throwable e) {
            LoggerMgr.getMainLogger().logErr(1, e);
            sb.setLength(0);        // Just in case we wrote something to sb before the problem ...
            // The exception message goes through jsText, so a null message becomes the text "null"
            // instead of failing.
            sb.append("var error='Exception of type \\'" + e.getClass().getName() + "\\' occurred.  " +
                jsText(e.getLocalizedMessage()) + "'");
        } finally {
            DbAdmin.close(st, rs);
            DbAdmin.closeThreadConnection();
        }
        return sb.toString();
    }

    /**
     * Written by toString as [linkType,sourceTable,sourceId,targetTable,targetId] when the lists
     * are joined into script arrays.
     */
    private static class RefLink {
        CAsset sAsset, tAsset;
        short linkType;
        public RefLink(CAsset sAsset, CAsset tAsset, short linkType) {
            this.sAsset = sAsset;
            this.tAsset = tAsset;
            this.linkType = linkType;
        }
        public String toString() {
            return "[" + linkType + "," + sAsset.tableKey + "," + sAsset.id + "," + tAsset.tableKey + "," + tAsset.id + "]";
        }
    }

    /**
     * Written as [linkType,childTable,childId,parentTable,parentId]; note that the constructor
     * takes the child first.
     */
    private static class ContainmentLink {
        CAsset pAsset, cAsset;
        short linkType;
        public ContainmentLink(CAsset cAsset, CAsset pAsset, short linkType) {
            this.cAsset = cAsset;
            this.pAsset = pAsset;
            this.linkType = linkType;
        }
        public String toString() {
            return "[" + linkType + "," + cAsset.tableKey + "," + cAsset.id + "," + pAsset.tableKey + "," + pAsset.id + "]";
        }
    }

    /**
     * refCount starts as the link's COUNT and is lowered in getJsIncData as child-level links
     * replace it; it is written as the first value in the output.
     */
    private static class TransLink implements Comparable {
        CAsset sAsset, tAsset;
        int anchorSide;
        int refCount;
        public TransLink(CAsset sAsset, CAsset tAsset, int refCount, int anchorSide) {
            this.sAsset = sAsset;
            this.tAsset = tAsset;
            this.anchorSide = anchorSide;
            this.refCount = refCount;
        }
        public String toString() {
            return "[" + refCount + "," + sAsset.tableKey + "," + sAsset.id + "," + tAsset.tableKey + "," + tAsset.id + "]";
        }
        /**
         * Orders by source table, then target table, then source id, then target id. For example,
         * source (3,10) with target (5,1) sorts before source (3,2) with target (6,1), because 5
         * is less than 6 before the ids are compared.
         */
        public int compareTo(Object o) {
            TransLink other = (TransLink)o;
            if (sAsset.tableKey != other.sAsset.tableKey)
                return sAsset.tableKey - other.sAsset.tableKey;
            if (tAsset.tableKey != other.tAsset.tableKey)
                return tAsset.tableKey - other.tAsset.tableKey;
            if (sAsset.id != other.sAsset.id)
                return sAsset.id - other.sAsset.id;
            return tAsset.id - other.tAsset.id;
        }
    }

    /**
     * String.valueOf turns null into "null", so a null parameter or exception message is escaped
     * instead of being passed on as null.
     */
    private static String jsText(String s) {
        return StringUtils.toValidJavascriptParam(String.valueOf(s));
    }

    /**
     * transLinkList must be sorted by TransLink.compareTo, and null is returned when there is no
     * match. With equal keys, Arrays.binarySearch may return any of the matching elements.
     */
    public static TransLink getTransLink(TransLink [] transLinkList, TransLink reuseTransLink) {
        int i = Arrays.binarySearch(transLinkList, reuseTransLink);
        if (i < 0)
            return null;
        return transLinkList[i];
    }
}
