package com.ibm.etools.j2ee.commonarchivecore;

import com.ibm.etools.client.ApplicationClient;
import com.ibm.etools.j2ee.commonarchivecore.strategy.LoadStrategy;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Stand-in for the J2EE archive model's ApplicationClientFile: an archive holding META-INF/application-client.xml, read as its
 * deployment descriptor,
 * and META-INF/MANIFEST.MF (empty when missing) as its manifest.
 */
public class ApplicationClientFile extends Archive {
  public ApplicationClientFile(Archive container, String uri, LoadStrategy loadStrategy) {
    super(container, uri, loadStrategy);
  }

  public ApplicationClient getDeploymentDescriptor() {
    return new ApplicationClient(descriptor("META-INF/application-client.xml"));
  }

  public boolean isApplicationClientFile() {
    return true;
  }

  public ArchiveManifest getManifest() {
    ArchiveManifest manifest = new ArchiveManifest();
    try (InputStream in = getLoadStrategy().getInputStream("META-INF/MANIFEST.MF")) {
      manifest.read(in);
    } catch (FileNotFoundException e) {
      // no manifest: an empty one
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return manifest;
  }
}
