/*
 * Creates dependency links between the bytecode assets of one crawl root. For each stored class it
 * resolves the classes it uses, its interfaces and its superclass through the class's scope space.
 * At granularity level 1 it also links each method to the classes, methods and fields it
 * references, and each field to its type. Class names that fail to resolve are remembered per root
 * scope space as black boxes, so later lookups skip them. Member links depend on a per-method
 * cache of the classes found by the method-to-class step, so that step must run first. Counters
 * gathered along the way are logged at the end.
 */
package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.analyzer.bytecode.ClassFileAnalyzer;
import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.persistency.PersistencyFilter;
import com.ibm.assetlocator.persistency.PersistencyFilterUnit;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.scopespace.JavaClassScopeSpace;
import com.ibm.assetlocator.scopespace.ScopeSpace;
import com.ibm.assetlocator.scopespace.ScopeSpaceLookupManager;
import com.ibm.assetlocator.tablemanagers.RefsManager;
import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.db.DbUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BytecodeLinkPP extends AbstractPP implements PostProcessor {

    /**
     * Both table keys are resolved once, when the class loads. The method table name is used
     * exactly as spelled here, and it is the same name bindMethods passes to getKeyForTable for
     * each record.
     */
    private static short methodTableId = TablesManager.getKeyForTable("DMH_METHOD_BYTECDE");
    private static short fieldTableId = TablesManager.getKeyForTable("DMH_FIELD_BYTECODE");

    /**
     * The member tables are loaded lazily by getMethodTable and getFieldTable. classTable is
     * reassigned on every bindClasses run.
     */
    private DbTable methodTable;
    private DbTable fieldTable;
    private DbTable classTable;

    /**
     * These selectors tell bindMethod2Members and getFilteredMemberList which link type, table and
     * table key to use.
     */
    private static final int FIELD_MEMBER = 1;
    private static final int METHOD_MEMBER = 2;

    /**
     * Copied from the analyzer's granularity when the object is built. Only the value 1 enables
     * method and field binding.
     */
    private int detailLevel = 0;
    /**
     * Maps the physical id of each class resolved from one method's class references to its class
     * element. bindMethod2Classes fills it, getFilteredMemberList uses its keys to limit member
     * queries, and it is cleared after each method.
     */
    private Map targetCache = new HashMap();

    /**
     * Entries are added only in bindClass2Class, when a lookup returns null. They are kept for the
     * life of this processor, so a name that failed once is never looked up again under the same
     * root.
     */
    private Map blackBoxes = new HashMap();   // {<root ScopeSpace> -> Set(<Strings>)}

    /**
     * Counts only classes that ran to the end of the loop body. A class with no scope space, or
     * one that threw, is not counted.
     */
    private int classCounter = 0;

    private int class2FieldLinkCounter;
    private int method2MemberLinkCounter;
    private int method2ClassLinkCounter;
    private int class2InterfaceLinkCounter;
    private int class2ClassLinkCounter;

    /**
     * Counts references that produced no link: unresolved or blackboxed names in bindClass2Class,
     * member names with no match, and null target lists passed to addRefs. Names skipped by the
     * black-box test in bindMethod2Classes and bindFields are not counted.
     */
    private int brokenLinks = 0;

    private long startTime;

    //------------------------------------------------------------------------

    public BytecodeLinkPP() {
        detailLevel = ClassFileAnalyzer.getGranularityLevel();
    }

    //------------------------------------------------------------------------

    public void doPostProcessing(CrawlRootResourceDO crawlRoot)
            throws AssetLocatorException {

        this.startTime = System.currentTimeMillis();

        logger.log(2, "ByteCode Link post processor started...");

        // Reset the lookup counters before a new run.
        ScopeSpaceLookupManager.cacheMissCount = 0;
        ScopeSpaceLookupManager.lookupCount = 0;

        bindClasses(crawlRoot);

        displayStats();
    }

    //------------------------------------------------------------------------

    private void displayStats() {

        // Returning early here also prevents a division by zero in the per-class time below.
        if (classCounter == 0) {
            logger.log(2, "ByteCode Link post had nothing to do.");
            return;
        }

        long total_time = System.currentTimeMillis() - startTime;
        // Whole seconds are used. For example, 2500 ms over 4 classes gives 2 s in total and 0.5 s
        // per class, and any run under one second reports 0.
        long total_time_sec = total_time / 1000;
        float time_per_class = (float) total_time_sec / (float) classCounter;

        // Black-box (broken) references are logged separately and are not part of this total.
        int linksCounter = class2FieldLinkCounter +
                           class2InterfaceLinkCounter +
                           class2ClassLinkCounter +
                           method2MemberLinkCounter +
                           method2ClassLinkCounter;

        logger.log(2, "ByteCode Link post processor finished." +
                                "  Classes processed=" + this.classCounter +
                                "  Total links found =" + linksCounter +
                                "  class2Field links=" + this.class2FieldLinkCounter +
                                "  class2Interface links=" + this.class2InterfaceLinkCounter +
                                "  class2Class links=" + this.class2ClassLinkCounter +
                                "  method2Member links=" + this.method2MemberLinkCounter +
                                "  method2Class links=" + this.method2ClassLinkCounter +
                                "  BlackBox Links=" + this.brokenLinks +
                                "  Total time=[" + total_time_sec + "s]" +
                                "  Time per class =[" + time_per_class + "s]" +
                                "  Lookup counter= " + ScopeSpaceLookupManager.lookupCount +
                                "  Lookup cache-miss count= " + ScopeSpaceLookupManager.cacheMissCount
        );
    }

    //------------------------------------------------------------------------

    private void bindClasses(CrawlRootResourceDO crawlRoot)
            throws AssetLocatorException {
        // Each record gives the class asset id, the physical id by which the method and field
        // tables point back to the class, the superclass name and the encoded interface list.
        this.classTable = persistencyHelper.getTableByName("DMH_BYTECODE_CLASS");
        String[] columns = new String[]{"ASSET_ID", "PHYSICAL_ID", "SUPER_CLASS", "INTERFACE"};

        Iterator class_iter = getAllAssetsForCrawlRoot(classTable, null, columns, crawlRoot);
        // status 3 stops the post processing
        while (class_iter.hasNext() && PostProcessorManager.getPostProcessorStatus() != 3) {

            // Errors are caught per class, so a failing record is logged and the loop moves on to
            // the next one without counting it.
            try {
                Object[] record = (Object[]) class_iter.next();
                int i = 0;
                AssetID source_class_id = new AssetID(classFileTableId, ((Integer) record[i++]).intValue());
                Integer physical_class_id = (Integer) record[i++];
                String super_class = (String) record[i++];
                String interfaces = (String) record[i++];

                // The names of the classes this class uses, read from a side table keyed by the
                // class asset index.
                List dest_classes = getExternalList("DMH_CLSFIL_USDCLSS",
                        "USED_CLASS_NAME",
                        source_class_id.index);

                ScopeSpace class_ss = JavaClassScopeSpace.findScope(source_class_id);

                // Without a scope space no name can be resolved, so the whole class is skipped and
                // counted as a single broken link.
                if (class_ss == null) {
                    brokenLinks++;
                    continue;      // nothing to do...
                }

                // Process Class2Class, Class2Interface and Class2SuperClass links

                bindClass2Classes(source_class_id, dest_classes, class_ss);
                // Interfaces and the superclass pass false, which reverses the direction: each ref
                // runs from the resolved target to this class.
                bindClass2Interfaces(source_class_id, interfaces, class_ss);

                if (super_class != null) {
                    bindClass2Class(source_class_id,
                            super_class,
                            LinksTypes.LINK_EXTENDS,
                            class_ss,
                            false);
                }

                // Process Class2Member and Member2Member links.

                if (shouldBindMethods()) bindMethods(class_ss, physical_class_id);

                // Both member passes select rows by the class's physical id, not its asset id.
                if (shouldBindFields()) bindFields(class_ss, physical_class_id);


                classCounter++;

            } catch (AssetLocatorException e) {
                String location = this.getClass().getName() + ".doPostProcessing()";
                String message = "Exception of type [" + e.getClass().getName() + "]" +
                        " occurred in [" + location + "]:  " +
                        e.getMessage();
                logger.logErr(1, message, e);
            }
        }

        System.out.println();
    }

    //------------------------------------------------------------------------

    private void bindClass2Classes(AssetID source_class_id, List dest_classes, ScopeSpace class_ss)
            throws AssetLocatorException {

        // A null list means there are no used-class entries. It is not counted as broken.
        if (dest_classes == null) return;

        Iterator iter = dest_classes.iterator();
        while (iter.hasNext()) {
            if (bindClass2Class(source_class_id, (String) iter.next(),
                    LinksTypes.LINK_CLASS2CLASS,
                    class_ss, true)) {
                // The counter rises once per name that resolved, however many target elements that
                // name produced.
                class2ClassLinkCounter++;
            }
        }
    }

    //------------------------------------------------------------------------

    private void bindClass2Interfaces(AssetID source_class_id, String interfaces, ScopeSpace class_ss)
            throws AssetLocatorException {

        if (interfaces == null) return;

        // Splits the stored interface string into separate names using the database value
        // separator.
        String[] values = DbUtil.getValuesSeperatedByValueSeperator(interfaces);

        for (int i = 0; i < values.length; i++) {
            String inter = values[i];

            if (bindClass2Class(source_class_id,
                    inter,
                    LinksTypes.LINK_IMPLEMENTS,
                    class_ss,
                    false)) {
                class2InterfaceLinkCounter++;
            }
        }
    }

    //------------------------------------------------------------------------

    private boolean shouldBindMethods() {
        // Any value other than 1, including the default 0, limits the run to class-level links.
        return (detailLevel == 1);
    }

    //------------------------------------------------------------------------

    private boolean shouldBindFields() {
        return (detailLevel == 1);
    }

    //------------------------------------------------------------------------

    /**
     * Creating method-to-class and method-to-member links
     */
    private void bindMethods(ScopeSpace source_ss, Integer physical_class_id)
            throws AssetLocatorException {
        // Selects every method row whose PHYSICAL_ID equals this class's physical id.
        DbTable methods = getMethodTable();
        String[] columns = new String[]{"ASSET_ID"};
        Map filter = new HashMap(1);
        filter.put("PHYSICAL_ID", physical_class_id);
        Iterator method_iter = persistencyHelper.getAllTableValues(filter, methods, columns, true);

        while (method_iter.hasNext()) {
            Object[] record = (Object[]) method_iter.next();
            int i = 0;
            // This key is the same one held in methodTableId.
            AssetID caller_id = new AssetID(
                    TablesManager.getKeyForTable("DMH_METHOD_BYTECDE"),
                    ((Integer) record[i++]).intValue());

            // The three reference lists come from side tables keyed by the method's asset id.
            List dest_classes = getExternalList("DMH_M_BCD_CLS_RFS",
                    "CLASS_REFS",
                    caller_id.getId());

            List dest_fields = getExternalList("DMH_M_BCD_FLD_RFS",
                    "FIELD_REF_NAME",
                    caller_id.getId());

            List dest_methods = getExternalList("DMH_M_BCD_MTHD_RFS",
                    "METHOD_REFS",
                    caller_id.getId());

            // This call must come before the member passes. It fills targetCache with the classes
            // this method references, and members are searched only inside those classes. If none
            // of them resolve, every field and method reference of this method counts as broken.
            bindMethod2Classes(caller_id, dest_classes.iterator(), source_ss);

            bindMethod2Members(caller_id, dest_methods.iterator(), METHOD_MEMBER, source_ss);
            bindMethod2Members(caller_id, dest_fields.iterator(), FIELD_MEMBER, source_ss);

            // Clearing the cache per method stops one method's resolved classes from widening the
            // member search of the next method.
            targetCache.clear();
        }
    }

    //------------------------------------------------------------------------

    /**
     * Creating M2C link
     */
    private void bindMethod2Classes(AssetID caller_id, Iterator dest_classes_iter, ScopeSpace source_ss)
            throws ConfigException {

        if (dest_classes_iter == null) return;

        while (dest_classes_iter.hasNext()) {
            String target_class_name = (String) dest_classes_iter.next();

            // Names already known to be unresolved are skipped here without adding to brokenLinks.
            if (blackBoxTest(source_ss, target_class_name)) continue;

            // A lookup can return several elements. Each one gets a ref, and the counter rises by
            // the size of the list.
            List targets = source_ss.lookup(target_class_name);


            if (targets != null) {
                addRefs(caller_id,
                        targets,
                        LinksTypes.LINK_METHOD2CLASS);

                fillCache(targets);
                method2ClassLinkCounter += targets.size();
            } else {
                brokenLinks++;
            }
        }
    }

    //------------------------------------------------------------------------

    private void fillCache(List targets) {
        Iterator i = targets.iterator();

        while (i.hasNext()) {
            JavaClassScopeSpace.ClassElement class_element = (JavaClassScopeSpace.ClassElement) i.next();
            // Keyed by physical id so the key set can go straight into the PHYSICAL_ID IN filter.
            // A class seen twice keeps a single entry.
            this.targetCache.put(class_element.getPhysicalId(), class_element);
        }
    }

    //------------------------------------------------------------------------

    /**
     * Creating M2M link
     */
    private void bindMethod2Members(AssetID caller_id, Iterator dest_members_iter, int member_type, ScopeSpace source_ss)
            throws AssetLocatorException {

        if (dest_members_iter == null) return;

        // Any other member_type leaves the link type at 0.
        short link_type = 0;
        switch (member_type) {
            case FIELD_MEMBER:
                link_type = LinksTypes.LINK_METHOD2FIELD;
                break;

            case METHOD_MEMBER:
                link_type = LinksTypes.LINK_METHOD2METHOD;
                break;
        }

        while (dest_members_iter.hasNext()) {
            String full_target_name = (String) dest_members_iter.next();

            List target_ids = getFilteredMemberList(full_target_name, member_type);

            // Counts one broken link per name with no match in any cached class. This includes
            // every name looked up while the cache is empty.
            if (target_ids.size() == 0) brokenLinks++;  // no links were created...

            Iterator i = target_ids.iterator();

            while (i.hasNext()) {
                AssetID target_member_id = (AssetID) i.next();

                // --- avoid bound loops ---
                if (member_type == METHOD_MEMBER && caller_id.getId() == target_member_id.getId()) continue;

                // A name that matches members in two cached classes yields two refs and adds two
                // to the counter.
                RefsManager.addRef(caller_id, target_member_id, link_type);
                method2MemberLinkCounter++;
            }
        }
    }

    //------------------------------------------------------------------------

    /**
     * Get a list of all members in the cache identified by the full_target_name
     */
    private List getFilteredMemberList(String full_target_name, int member_type)
            throws AssetLocatorException {
        List results = new LinkedList();

        if (targetCache.keySet().isEmpty()) return results;  // --- empty target cache nothing to do ---

        DbTable members_table;
        short table_key = 0;

        // The member kind selects both the table to query and the key used to build the resulting
        // asset ids.
        members_table = (member_type == FIELD_MEMBER) ? getFieldTable() : getMethodTable();
        table_key = (member_type == FIELD_MEMBER) ? fieldTableId : methodTableId;


        PersistencyFilter filter = new PersistencyFilter("AND");
        String name_field = (member_type == FIELD_MEMBER) ? "FULL_NAME" : "FULL_NAME";
        filter.add(
                new PersistencyFilterUnit(
                        name_field,
                        "=",
                        DbUtil.encodeString(full_target_name)));
        // Under AND, a row must have exactly this full name and belong to one of the classes
        // cached for the current method.
        filter.add(new PersistencyFilterUnit("PHYSICAL_ID", "IN", targetCache.keySet()));

        String[] columns = new String[]{"ASSET_ID"};
        Iterator member_iter = persistencyHelper.getAllTableValues(members_table, filter, columns, false);

        while (member_iter.hasNext()) {
            Object[] record = (Object[]) member_iter.next();
            int i = 0;
            AssetID member_id = new AssetID(table_key,
                    ((Integer) record[i++]).intValue());

            results.add(member_id);
        }

        return results;
    }

    //------------------------------------------------------------------------

    /**
     * Creating C2F link
     */
    private void bindFields(ScopeSpace source_ss, Integer physical_class_id)
            throws AssetLocatorException {

        // Reads each field of this class together with its declared type name.
        DbTable fields = getFieldTable();
        String[] columns = new String[]{"ASSET_ID", "TYPE"};
        Map filter = new HashMap(1);
        filter.put("PHYSICAL_ID", physical_class_id);
        Iterator method_iter = persistencyHelper.getAllTableValues(filter, fields, columns, true);

        while (method_iter.hasNext()) {
            Object[] record = (Object[]) method_iter.next();
            int i = 0;
            AssetID field_id = new AssetID(fieldTableId,
                    ((Integer) record[i++]).intValue());

            String field_type = (String) record[i++];

            // --- check for black box ---
            if (blackBoxTest(source_ss, field_type)) continue;

            // The type is resolved through the declaring class's scope space. A null result is
            // counted as broken inside addRefs, and a resolved type adds one to
            // class2FieldLinkCounter per field, whatever the number of elements.
            List targets = source_ss.lookup(field_type);

            addRefs(field_id,
                    targets,
                    LinksTypes.LINK_FIELD2TYPE);

            if (targets != null) class2FieldLinkCounter++;
        }
    }

    //------------------------------------------------------------------------

    private DbTable getMethodTable() throws ConfigException, AssetLocatorException {
        // The table is looked up once and then reused. Any failure while loading it is wrapped as
        // an AssetLocatorException.
        if (methodTable == null) {
            try {
                methodTable = PersistencyHelperManager.getPersistencyHelper().getTableByName("DMH_METHOD_BYTECDE");
            } catch (Exception e) {
                throw new AssetLocatorException(e);
            }
        }

        return methodTable;
    }

    //------------------------------------------------------------------------

    private DbTable getFieldTable() throws ConfigException, AssetLocatorException {
        if (fieldTable == null) {
            try {
                fieldTable = PersistencyHelperManager.getPersistencyHelper().getTableByName("DMH_FIELD_BYTECODE");
            } catch (Exception e) {
                throw new AssetLocatorException(e);
            }
        }

        return fieldTable;
    }

    //------------------------------------------------------------------------

    /**
     * Wrapper for RefsManager.addRef(source_id, targetLogicalId, linkType)
     */
    public void addRefs(AssetID source_id, List targets, short refType)
            throws ConfigException {

        // A null list counts as a single broken link and creates no refs. A non-null list gets one
        // ref per element, pointing at its logical id.
        if (targets == null) {
            brokenLinks++;
            return;
        }

        Iterator i = targets.iterator();
        while (i.hasNext()) {
            ScopeSpace.Element target = (ScopeSpace.Element) i.next();

            RefsManager.addRef(source_id, target.getLogicalId(), refType);
        }
    }

    //------------------------------------------------------------------------

    /**
     * Creating C2C Link
     */
    private boolean bindClass2Class(AssetID source_id,
                                    String target_classname,
                                    short ref_type,
                                    ScopeSpace ss,
                                    boolean sourceIdasSource)
            throws ConfigException {

        // A name already blackboxed under this root counts as broken again, but no lookup is made.
        if (blackBoxTest(ss, target_classname)) {
            brokenLinks++;
            return false;
        }

        List targets = ss.lookup(target_classname);

        if (targets == null) {
            // The first failure blackboxes the name under the root, so later calls here, in
            // bindMethod2Classes and in bindFields skip it.
            updateBlackboxList(ss, target_classname);
            brokenLinks++;
            return false;
        }

        Iterator i = targets.iterator();
        while (i.hasNext()) {
            ScopeSpace.Element target = (ScopeSpace.Element) i.next();

            // true creates source-to-target refs (this class uses the target). false reverses
            // them; for LINK_EXTENDS, for example, the ref runs from the resolved superclass
            // element to this class asset.
            if (sourceIdasSource) {
                RefsManager.addRef(source_id, target.getLogicalId(), ref_type);
            } else {
                RefsManager.addRef(target.getLogicalId(), source_id, ref_type);
            }
        }

        // An empty but non-null lookup result also returns true, so the caller's counter rises
        // even though no ref was created.
        return true;
    }

    //------------------------------------------------------------------------

    private boolean blackBoxTest(ScopeSpace ss, String target_classname) {

        // Black boxes are shared by every scope space under the same root, so a name that fails
        // for one class is skipped for all classes of that root.
        ScopeSpace ss_root = ss.getRoot();

        Set black_boxes = (Set) blackBoxes.get(ss_root);
        if (black_boxes != null && black_boxes.contains(target_classname)) return true;

        return false;
    }

    //------------------------------------------------------------------------

    private void updateBlackboxList(ScopeSpace ss, String class_name) {
        ScopeSpace ss_root = ss.getRoot();

        Set root_black_boxes = (Set) blackBoxes.get(ss_root);
        if (root_black_boxes == null) {
            root_black_boxes = new HashSet();
            blackBoxes.put(ss_root, root_black_boxes);
        }

        root_black_boxes.add(class_name);
    }

    //------------------------------------------------------------------------

    public List getHandledLinks() {
        // These seven link types match those passed to RefsManager.addRef in this class.
        List linksList = new LinkedList();
        linksList.add(new Short(LinksTypes.LINK_CLASS2CLASS));
        linksList.add(new Short(LinksTypes.LINK_METHOD2CLASS));
        linksList.add(new Short(LinksTypes.LINK_METHOD2FIELD));
        linksList.add(new Short(LinksTypes.LINK_METHOD2METHOD));
        linksList.add(new Short(LinksTypes.LINK_FIELD2TYPE));
        linksList.add(new Short(LinksTypes.LINK_EXTENDS));
        linksList.add(new Short(LinksTypes.LINK_IMPLEMENTS));
        return linksList;
    }

    //------------------------------------------------------------------------

    public boolean supportIncremental() {
        return true;
    }
}
