package com.ibm.etools.j2ee.commonarchivecore;

import com.ibm.etools.j2ee.common.DescriptorNode;
import com.ibm.etools.j2ee.commonarchivecore.exception.SaveFailureException;
import com.ibm.etools.j2ee.commonarchivecore.impl.CommonarchiveFactoryImpl;
import com.ibm.etools.j2ee.commonarchivecore.strategy.LoadStrategy;
import com.ibm.etools.j2ee.commonarchivecore.strategy.SaveStrategy;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.w3c.dom.Element;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Stand-in for the J2EE archive model's Archive: a zip file or folder (or one nested in another
 * archive), its files listed and read through its load strategy. Nested archives among its files
 * are archives themselves; save writes them all through a save strategy.
 */
public class Archive extends File {
  private final LoadStrategy loadStrategy;
  private EList files;

  public Archive(Archive container, String uri, LoadStrategy loadStrategy) {
    super(container, uri);
    this.loadStrategy = loadStrategy;
  }

  public LoadStrategy getLoadStrategy() {
    return loadStrategy;
  }

  public String getName() {
    return uri;
  }

  public boolean isArchive() {
    return true;
  }

  /** Releases the archive's open zip file. */
  public void close() {
    loadStrategy.close();
  }

  public EList getFiles() {
    if (files == null) {
      files = new BasicEList();
      try {
        for (String name : loadStrategy.getEntries()) {
          files.add(LoadStrategy.isArchiveName(name)
              ? CommonarchiveFactoryImpl.getActiveFactory().openNested(this, name) : new File(this, name));
        }
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return files;
  }

  /** Saves every file: plain files through strategy.save, nested archives through saveNested. */
  public void save(SaveStrategy strategy) throws SaveFailureException {
    for (Object o : getFiles()) {
      File f = (File) o;
      if (f.isArchive()) {
        strategy.saveNested((Archive) f);
      } else {
        try (InputStream in = f.getInputStream()) {
          strategy.save(f, in);
        } catch (IOException e) {
          throw new SaveFailureException(f.getURI(), e);
        }
      }
    }
    strategy.finish();
  }

  /** The document element of the descriptor at uri. */
  protected Element descriptor(String uri) {
    try (InputStream in = loadStrategy.getInputStream(uri)) {
      return DescriptorNode.parse(in);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
