/*
 * Checks that AnalyzersUtil.createArchiveFile opens both a zipped .war file and an unpacked .war
 * folder as a WARFile. getPathSeparator must answer the configured extractor separator for the zip
 * and File.separator for the folder. A plain text file must be refused with BadResourceException.
 */
package com.ibm.assetlocator.analyzer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.dmh.msg.MsgMgrTable;
import com.ibm.etools.j2ee.commonarchivecore.Archive;
import com.ibm.etools.j2ee.commonarchivecore.WARFile;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The analyzers open a resource as a typed archive; zip and folder archives name paths differently. */
public class AnalyzersUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void opensArchivesAndRejectsOtherFiles() throws Exception {
        MsgMgrTable.init();
        // The message table and a one-setting InternalConfiguration.cfg are loaded before any
        // archive is opened. The "$" that getPathSeparator is expected to return for the zip is
        // the EXTRACTOR_SEPARATOR value written here.
        File cfg = tmp.newFolder("cfg");
        Files.write(new File(cfg, "InternalConfiguration.cfg").toPath(), "[SeparatingChars]\nEXTRACTOR_SEPARATOR=$\n".getBytes());
        ConfigMgr.load(cfg + File.pathSeparator);
        File war = tmp.newFile("shop.war");
        // The war holds only WEB-INF/web.xml. The try-with-resources closes the ZipOutputStream,
        // which writes the zip's central directory before the file is opened as an archive.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(war))) {
            out.putNextEntry(new ZipEntry("WEB-INF/web.xml"));
            out.write("<web-app/>".getBytes());
        }
        Archive archive = AnalyzersUtil.createArchiveFile(war);
        assertTrue(archive instanceof WARFile);
        assertEquals("$", AnalyzersUtil.getPathSeparator(archive));
        // The folder is named like a war and holds the same descriptor, so it opens as the same
        // archive type but reports the platform separator instead of "$".
        File folder = tmp.newFolder("unpacked.war");
        new File(folder, "WEB-INF").mkdir();
        Files.write(new File(folder, "WEB-INF/web.xml").toPath(), "<web-app/>".getBytes());
        archive = AnalyzersUtil.createArchiveFile(folder);
        assertTrue(archive instanceof WARFile);
        assertEquals(File.separator, AnalyzersUtil.getPathSeparator(archive));
        // The BadResourceException is the pass condition here; reaching fail means a text file was
        // accepted as an archive.
        try {
            AnalyzersUtil.createArchiveFile(tmp.newFile("notes.txt"));
            fail("a file that is no archive opened");
        } catch (BadResourceException expected) {
        }
    }
}
