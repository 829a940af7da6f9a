package com.ibm.assetlocator.javaProcessor.j2eeEngine.patterns.impl;

import static org.junit.Assert.assertEquals;

import com.ibm.assetlocator.javaProcessor.j2eeEngine.patterns.J2eePatternsConfig;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The J2EE pattern engine reads the pattern file shipped under the home folder: its component
 * verifiers are created and its Java pattern is found.
 */
public class ShippedPatternsTest {

    @Test
    public void jdbcPatternFileLoads() throws Exception {
        byte[] file = Files.readAllBytes(Paths.get("src/main/home/assetloc/config/patterns/Java/J2EE/JDBCPatternsConfig.xml"));
        J2eePatternsConfigImpl config = new J2eePatternsConfigImpl(null, J2eePatternsConfig.class, "data",
            new InputStream[] {new ByteArrayInputStream(file)});
        assertEquals(1, config.getJavaInterestingPatterns().length);
    }
}
