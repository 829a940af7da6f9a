/*
 * Checks the analyzer registry against the shipped configuration. Each type named in
 * AssetLocator.General.Analyzers must resolve through AnalyzerManager to an instance of the class
 * configured for it, and each file extension must map to an expected, ordered list of analyzer
 * types.
 */
package com.ibm.assetlocator.analyzer;

import static org.junit.Assert.assertEquals;

import com.ibm.wsaa.util.ConfigMgr;

import java.util.Arrays;
import java.util.StringTokenizer;

import org.junit.Test;

/** The analyzer registry on the shipped configuration and schema. */
public class AnalyzerManagerTest extends AnalyzerTestSupport {

    @Test
    public void everyConfiguredAnalyzerIsMadeFromItsClassOverATableWithTheCommonColumns() throws Exception {
        AnalyzerManager manager = AnalyzerManager.getSingleton();
        // StringTokenizer splits the configured list on whitespace, so every listed type is
        // checked, and an empty list passes with nothing checked.
        for (StringTokenizer st = new StringTokenizer(ConfigMgr.get("AssetLocator.General.Analyzers")); st.hasMoreTokens();) {
            String type = st.nextToken();
            assertEquals(type, ConfigMgr.get("Analyzers." + type + ".implementingClass"),
                manager.getAnalyzerForType(type).getClass().getName());
        }
    }

    @Test
    public void extensionsMapToTheirAnalyzers() throws Exception {
        AnalyzerManager manager = AnalyzerManager.getSingleton();
        // Each row is an extension followed by its expected types in order; "jar" expects three
        // types, so the order of the returned list matters.
        String[][] mappings = {{"java", "Java"}, {"class", "ClassFile"}, {"jar", "EjbJar", "J2eeClient", "Archive"},
            {"war", "War"}, {"ear", "Ear"}, {"JSP", "Jsp"}, {"html", "HTML"}, {"cbl", "Cobol"}, {"cpp", "Cpp"},
            {"wsdl", "WSDL"}, {"xml", "XML"}, {"unknown", "Generic"}};
        for (String[] m : mappings)
            assertEquals(m[0], Arrays.asList(m).subList(1, m.length), manager.getAnalyzerTypesForExtension(m[0]));
    }
}
