/*
 * Loads the Java processor configuration and checks that both construction settings name static
 * int fields of JANConfiguration, and that a jar under lib counts as extractable.
 */
package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation;

import static org.junit.Assert.assertTrue;

import com.ibm.toad.jan.construction.JANConfiguration;

import org.junit.After;
import org.junit.Test;

/**
 * The shipped javaProcessorConfig.xml names constants the analysis library's configuration has.
 */
public class ShippedJavaProcessorConfigTest {

    @After
    public void tearDown() {
        JavaProcessorConfiguration.rootElement = null;
    }

    @Test
    public void constructionsNameConstantsOfTheLibrary() throws Exception {
        JavaProcessorConfiguration.rootElement = null;
        new JavaProcessorConfiguration();
        // getField throws NoSuchFieldException, failing the test, when the value is not a public
        // field name. getInt(null) also requires the field to be static.
        JANConfiguration.class.getField(JavaProcessorConfiguration.getJanStringValue("hgConstruction")).getInt(null);
        JANConfiguration.class.getField(JavaProcessorConfiguration.getJanStringValue("cgConstruction")).getInt(null);
        assertTrue(JavaProcessorConfiguration.isExtractable("lib/a.jar"));
    }
}
