/*
 * Builds an EAR holding a WAR and an EJB jar, lets ResourceOrganizer unpack it into a work folder,
 * and checks both the unpacked layout and getOriginLocation, which maps a work-folder path back to
 * a path inside the archive. Origin paths join the archive path and the nested entry names with
 * the configured separator, here $. ResourceOrganizer keeps static state, so flush runs after each
 * test.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.wsaa.util.ConfigMgr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The post-processor unpacks an EAR (its WAR as a folder, other modules as jars) and maps back. */
public class ResourceOrganizerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Takes alternating entry names and contents. A content is either a byte array, written as is,
     * or a String, written as UTF-8. An odd count throws ArrayIndexOutOfBoundsException on the
     * missing content. Passing the result of one zip call as a content nests an archive.
     */
    static byte[] zip(Object... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                Object data = entries[i + 1];
                out.write(data instanceof byte[] ? (byte[]) data : ((String) data).getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    @After
    public void flush() {
        ResourceOrganizer.flush();
    }

    @Test
    public void extractsEarAndMapsTemporaryPathsToTheirOrigin() throws Exception {
        File cfg = tmp.newFolder("cfg");
        Files.write(new File(cfg, "InternalConfiguration.cfg").toPath(), "[SeparatingChars]\nEXTRACTOR_SEPARATOR=$\n".getBytes());
        ConfigMgr.load(cfg + File.pathSeparator);
        byte[] war = zip("WEB-INF/web.xml", "<web-app/>", "WEB-INF/classes/a/S.class", "s",
            "WEB-INF/lib/u.jar", zip("u/U.class", "u"));
        byte[] ejbJar = zip("META-INF/ejb-jar.xml", "<ejb-jar/>", "b/B.class", "b");
        File ear = tmp.newFile("shop.ear");
        try (FileOutputStream out = new FileOutputStream(ear)) {
            out.write(zip("META-INF/application.xml", "<application/>", "shop.war", war, "ejbs.jar", ejbJar));
        }

        ResourceOrganizer.init(tmp.newFolder("work").getPath(), "/opt/was");
        String dir = ResourceOrganizer.extractJarToDir(ear.getPath());

        assertEquals("s", new String(Files.readAllBytes(new File(dir, "shop.war/WEB-INF/classes/a/S.class").toPath())));
        try (ZipFile jar = new ZipFile(new File(dir, "ejbs.jar"))) {
            assertTrue(jar.getEntry("b/B.class") != null);
        }
        // The WAR is unpacked as a folder, so its origin ends with the separator and the inner
        // path follows; for example, dir/shop.war/WEB-INF/lib/u.jar maps to the EAR path +
        // $shop.war$WEB-INF/lib/u.jar. The EJB jar stays a file, so its origin ends at its own
        // name.
        String origin = ear.getPath() + "$shop.war$";
        assertEquals(origin + "WEB-INF/classes", ResourceOrganizer.getOriginLocation(dir + "/shop.war/WEB-INF/classes"));
        assertEquals(origin + "WEB-INF/lib/u.jar", ResourceOrganizer.getOriginLocation(dir + "/shop.war/WEB-INF/lib/u.jar"));
        assertEquals(ear.getPath() + "$ejbs.jar", ResourceOrganizer.getOriginLocation(dir + "/ejbs.jar"));
    }
}
