/*
 * Supplies a jar's signing certificates, opening a JarSignatureReader for the path on first use
 * when none was given.
 */
package com.sec.engine.security.signature;

import com.sec.engine.util.CertificateStore;
import com.sec.engine.util.IOUtils;
import com.sec.engine.util.Logger;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Hashtable;

public final class CertificateSource implements CertificateStore {
  public final String jarPath;
  public JarSignatureReader metaInfFile;

  public CertificateSource(String path, JarSignatureReader file) {
    jarPath = path;
    this.metaInfFile = file;
  }

  @Override
  public final Hashtable<String, Collection<X509Certificate>> getCertificates() {
    // If opening fails, a warning is logged and null is returned. The next call tries again
    // because the field stays null.
    if (metaInfFile == null) {
      try {
        metaInfFile = new JarSignatureReader(jarPath);
      } catch (IOException error) {
        Logger.logWarnMessage("ACFU", "create metaInfFile meets IOException");
      }
    }
    final JarSignatureReader store = metaInfFile;
    if (store == null) { return null; }
    return store.getCertificates();
  }

  /**
   * Closes the reader held in the field, whether it was passed in or opened lazily.
   */
  public final void closeMetaInf() {
    IOUtils.closeQuietly(metaInfFile);
  }
}
