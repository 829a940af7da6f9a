package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation;

import com.ibm.assetlocator.javaProcessor.JavaProcessorRuntimeException;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.ClassPathElement;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.impl.ApplicationScopeExportImpl;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.impl.ExplicitScopeExportImpl;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.impl.LibraryScopeExportImpl;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.impl.ScopeExportImpl;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.impl.ServletScopeExportImpl;
import com.ibm.dmh.msg.MsgMgr;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Creates the JAN configuration that can then be used
 * by the JAN analyzer.  The configuration file will
 * describe the component being constructed.
 */ 
public class JanConfigurationHandler {

    /*
     *   The ComponentConfiguration spec used by JAN.
     *  Only use the white box elements (i.e. don't use the "AdditionalSources"
     *  or "etc" parts of the configuration language).
     *
     *  The information sources are all the whiteBox items.
     *  The blackbox sources are all the blackBox items.
     */

    /**
     * 
     * Part I = ClassFiles_Information_Source
     */
    private static class ClassFileInfoSource {

        String name;
        String classpath;
        Set includedPackages = new HashSet();
        Set excludedPackages = new HashSet();

        ClassFileInfoSource(String s) {
           name = s;
        }

        void setClasspath(String cp) {
            classpath = cp;
        }

        /**
         * Included and excluded packages are mutually exclusive. Once either set has an entry,
         * additions to the other set are silently dropped.
         */
        void addIncludedPackage(String pkg) {
            if (excludedPackages.isEmpty()) {
                includedPackages.add(pkg);
            }
        }

        void addExcludedPackage(String pkg) {
            if (includedPackages.isEmpty()) {
                excludedPackages.add(pkg);
            }
        }

        /**
         * Renders a ClassFiles_InfoSource entry. The classpath goes inside the brackets as given,
         * so it must already be quoted and comma-separated. If both package sets were filled, only
         * the included packages would be written. Each package keeps a trailing ", " before "]".
         */
        public String toString() {
            StringBuffer result = new StringBuffer();
            result.append("ClassFiles_InfoSource(\n");
            result.append("\tName = \"").append(name).append("\";\n");
            result.append("\tClassPath = [").append(classpath).append("];\n");
            
            if (!includedPackages.isEmpty()) {
                result.append("\tIncludedPackages = [");
                Iterator iter = includedPackages.iterator();
                while (iter.hasNext()) {
                    result.append("\"").append(iter.next()).append("\", ");
                }
                result.append("];");
            
            } else if (!excludedPackages.isEmpty()) {
                result.append("\tExcludedPackages = [");
                Iterator iter = excludedPackages.iterator();
                while (iter.hasNext()) {
                    result.append("\"").append(iter.next()).append("\", ");
                }
                result.append("];");
            }
            result.append(")\n\n");
            return result.toString();
        }
    }

    /**
     * 
     * Part II = Components_Analysis_Scope
     * Export
     */
    private static class Export {
    }

    /**
     * 
     * Part II = Components_Analysis_Scope
     * Servlet
     */
    private static class ServletExport extends Export {

        String className;

        ServletExport(String c) {
           className = c;
        }

        public String toString() {
            return "\t\t\t\tServlet( servletClass = \"" + className + "\")";
        }
    }

    /**
     * 
     * Part II = Components_Analysis_Scope
     * Library
     */
    private static class LibraryExport extends Export {

        LibraryExport() {
        }

        public String toString() {
            return "\t\t\t\tLibrary()";
        }
    }

    /**
     * 
     * Part II = Components_Analysis_Scope
     * Application
     */
    private static class ApplicationExport extends Export {

        String className;

        ApplicationExport(String c) {
           className = c;
        }

        public String toString() {
            return "\t\t\t\tApplication( mainClass = \"" + className + "\")";
        }
    }

    /**
     * 
     * Part II = Components_Analysis_Scope
     * Explicit
     */
    private static class ExplicitExport extends Export {

        Set methods;

        ExplicitExport(Set s) {
           methods = s;
        }

        /**
         * Renders an Explicit export that lists methods only; the classes list is always empty.
         */
        public String toString() {
            StringBuffer result = new StringBuffer();
            result.append("\t\t\t\tExplicit(\n");
            result.append("\t\t\t\t\tclasses = [];\n");
            result.append("\t\t\t\t\tmethods = [");
            Iterator iter = methods.iterator();
     
            while (iter.hasNext()) {
                String curMethod = (String)iter.next();
                String convertedMethod = Utils.java2MID(curMethod);
                result.append("\"").append(convertedMethod).append("\",");
            }
            // Removes only the one trailing comma. For methods {m1, m2} the list ends up as
            // "m1","m2" (after conversion). An empty set leaves "[" at the end, so nothing is
            // removed.
            if (result.charAt(result.length() - 1) == ',') {
                result.deleteCharAt(result.length() - 1);
            }

            result.append("];\n");
            result.append("\t\t\t\t)");
            return result.toString();
        }
    }

    /**
     * 
     * Part II = Components_Analysis_Scope
     * Member and the rest
     */
    private static class Component {

        String name;
        boolean isClosedWorld;
        List infoSources;
        List exports;
        List blackBoxSources;
        List additionalSources;

        Component(String n) {
            name = n;
            isClosedWorld = false;
            infoSources = new LinkedList();
            exports = new LinkedList();
            blackBoxSources = new LinkedList();
            additionalSources = new LinkedList();
        }

        void setClosedWorld(boolean closedWorld) {
            isClosedWorld = closedWorld;
        }

        void addInfoSource(String source) {
            infoSources.add(source);
        }

        void addExport(Export e) {
            exports.add(e);
        }

        void addBlackBoxSource(String source) {
            blackBoxSources.add(source);
        }

        void addAdditionalSource(String source) {
            additionalSources.add(source);
        }

        /**
         * Writes one Member that holds every info source and export. Each export is followed by
         * ",\n", including the last one.
         */
        public String toString() {
            StringBuffer result = new StringBuffer();
            result.append("Component(\n");
            result.append("\tName = \"").append(name).append("\";\n");

            result.append("\tAnalyzableSources = [\n");
            result.append("\t\tMember(\n");

            Iterator iter = infoSources.iterator();
            while (iter.hasNext()) {
                result.append("\t\t\tInfoSource = \"").append(iter.next()).append("\";\n");
            }
            iter = exports.iterator();
            result.append("\t\t\tExports = [\n");

            while (iter.hasNext()) {
                result.append(iter.next().toString()).append(",\n");
            }
            // With no exports, None() is written so the Exports list is never empty.
            if (exports.isEmpty()) {
                result.append("None()\n");
            }
            result.append("\t\t\t]\n");

            result.append("\t\t)\n");
            result.append("\t];\n");
          
            // Now print out the black box sources
            result.append("\tBlackBoxSources = [");

            // Black box and additional source names each keep a trailing ", " before "]".
            iter = blackBoxSources.iterator();
            while (iter.hasNext()) {
                result.append("\"").append(iter.next()).append("\", ");
            }
            result.append("];\n");
          
            result.append("\tAdditionalSources = [");
            iter = additionalSources.iterator();
            while (iter.hasNext()) {
                result.append("\"").append(iter.next()).append("\", ");
            }
            result.append("];\n");

            //Now determine if it is open or closed world
            result.append("\tAnalysisScopeType = ");
            if (isClosedWorld) {
                result.append("Closed();\n");
            } else {
                result.append("Open();\n");
            }
            result.append(")\n"); 
            return result.toString();
        }
    }


    // ------------------- Create the components for analysis -----------------

    /** 
     * Create the JAN configuration that describes the component being analyzed.
     * @param scope the scope under consideration.
     * @return the component configuration.
     */
    public static String createConfiguration(Scope scope) {
    
        StringBuffer result = new StringBuffer();

        // Create a default component.
        Component component = new Component("analysis");
        // Get the blackbox/whitebox information out of the scope
        // and create a ClassFile information source for the white box
        // elements and one for the black box elements. The ClassFileInfo
        // Source defines a name and a classPath.
        List cpList = scope.getUnifiedClassPath();
        Iterator iter = cpList.iterator();
        List whiteBoxSources = new LinkedList();
        List blackBoxSources = new LinkedList();
        // Splits the unified class path by isInteresting(). Interesting elements become white box
        // and the rest black box. Class path order is kept within each group.
        while (iter.hasNext()) {
            ClassPathElement cpElement = (ClassPathElement)iter.next();
            if (cpElement.isInteresting()) {
                whiteBoxSources.add(cpElement);
            } else {
                blackBoxSources.add(cpElement);
            }
        }
        // Now: Create Whitebox and Blackbox ClassFileInfo Sources
        
        //White Box:
        ClassFileInfoSource wbInfoSource = new ClassFileInfoSource("whiteBox");
        wbInfoSource.setClasspath(getClasspath(whiteBoxSources));
        component.addInfoSource("whiteBox");
        result.append(wbInfoSource.toString());
        result.append("\n\n");

        //Black Box:
        final String blackBoxName = "bb_";
        StringBuffer bbClasspath = new StringBuffer();
        iter = blackBoxSources.iterator();
        while (iter.hasNext()) {
            ClassPathElement blackBox = (ClassPathElement)iter.next();
            // Each entry ends with a quote, a comma and a newline. Deleting the last character
            // keeps the comma. For entries a and b the result is "a",\n"b", with a trailing comma.
            bbClasspath.append("\"").append(blackBox.toString()).append("\",\n");
        }
    
        // Delete the trailing newline in the BB classpath
        if (bbClasspath.length() >= 1) {
            bbClasspath.deleteCharAt(bbClasspath.length() - 1);
        }

        ClassFileInfoSource bbInfoSource = new ClassFileInfoSource(blackBoxName);
        bbInfoSource.setClasspath(bbClasspath.toString());
        component.addBlackBoxSource(blackBoxName);
        result.append(bbInfoSource.toString());
        result.append("\n\n");

        // Next print out the exports
        iter = scope.getExports().iterator();

        // Each scope export maps to exactly one JAN export kind. Any other ScopeExportImpl
        // subclass aborts the whole configuration with a runtime exception.
        while (iter.hasNext()) {
            ScopeExportImpl currentExport = (ScopeExportImpl)iter.next();
            if (currentExport instanceof ServletScopeExportImpl) {
                component.addExport(new ServletExport(((ServletScopeExportImpl)currentExport).getClassName()));
            } else if (currentExport instanceof ExplicitScopeExportImpl) {
                component.addExport(new ExplicitExport(((ExplicitScopeExportImpl)currentExport).getMethods()));
            } else if (currentExport instanceof ApplicationScopeExportImpl) {
                component.addExport(new ApplicationExport(((ApplicationScopeExportImpl)currentExport).getClassName()));
            } else if (currentExport instanceof LibraryScopeExportImpl) {
                component.addExport(new LibraryExport());
            } else {
                throw new JavaProcessorRuntimeException(MsgMgr.dmh7340e(currentExport.getClass().getName()));
            }
        }

        result.append("\n\n");

        result.append(component.toString());

        return result.toString();
    }

    /**
     * Return the location of a black box given this name that JAN
     * assigned.
     */
    public static String getBlackBoxLocation(String bbName) {
        // Strip one level of brackets that JAN may put around bbNames
        if (bbName.startsWith("[")) {
            // Drops the first and last characters whenever the name starts with "[", without
            // checking for a closing bracket. For example, "[bb_x.jar]" becomes "bb_x.jar".
            bbName = bbName.substring(1, bbName.length() - 1);
        }
        
        // Now, strip off the prefix we always put on the black box name.
        if (bbName.startsWith("bb_")) {
            // 3 is the length of "bb_", so "bb_x.jar" yields "x.jar". Any name without the prefix
            // throws.
            return bbName.substring(3);
        } else {
            throw new JavaProcessorRuntimeException(MsgMgr.dmh7341e(bbName));
        }
    }

    /**
     * Joins the elements as quoted, comma-separated entries, one per line. An empty list gives "".
     */
    private static String getClasspath(List cpElements) {
        //get its string representation
        if (cpElements.isEmpty()) {
            return "";
        }
        Iterator iter = cpElements.iterator();
        StringBuffer cp = new StringBuffer();
        while (iter.hasNext()) {
            cp.append('"');
            cp.append(((ClassPathElement)iter.next()).toString());
            cp.append("\",\n ");
        }
        
        // Take off the last "\n "
        if (cp.length() >= 2) {
            // Every element adds at least five characters, so a non-empty list always reaches this
            // branch. For a and b the result is "a",\n "b", with the trailing comma kept.
            cp.setLength(cp.length() - 2);
            return cp.toString(); 
        } else {
            return "";
        }
    }

}
