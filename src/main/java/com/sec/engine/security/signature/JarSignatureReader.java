/*
 * Reads signing data from an APK or jar without JarFile verification. META-INF entry names come
 * from native code and are indexed by upper-cased name. getCertificates parses every .DSA, .RSA,
 * .DHP or .EC block once and caches the table plus a flat list of all certificates.
 * getSignatureHash uses that list to fingerprint one chosen certificate's public key, and
 * getManifestText encodes MANIFEST.MF. After close, opening entries throws IllegalStateException.
 */
package com.sec.engine.security.signature;

import android.text.TextUtils;

import com.sec.engine.util.crypto.CipherKeyException;
import com.sec.engine.util.hash.HashEncoder;
import com.sec.engine.util.hash.HashUtil;
import com.sec.engine.util.crypto.KeyParams;
import com.sec.engine.security.NativeUtils;
import com.sec.engine.util.Charsets;
import com.sec.engine.util.IOUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public final class JarSignatureReader implements Closeable {
  public final JarFile jarFile;
  public final String filePath;
  /**
   * Null until the first getCertificates call, then reused.
   */
  public Hashtable<String, Collection<X509Certificate>> certCache;
  public Collection<X509Certificate> allCertificates;
  /**
   * Keys are upper-cased entry names, so lookups must use upper case.
   */
  public Map<String, ZipEntry> entries = new HashMap<>();
  public final AtomicBoolean closed = new AtomicBoolean(false);

  public JarSignatureReader(String filePath) throws IOException {
    this.filePath = filePath;
    // The false argument turns off signature verification while opening.
    this.jarFile = new JarFile(filePath, false);
    loadEntries();
  }

  private Map<String, ZipEntry> loadEntries() {
    final String[] entryNames = readEntryNames();
    if (entryNames != null) {
      for (final String itemName : entryNames) {
        final String key = itemName.toUpperCase(Locale.ENGLISH);
        final ZipEntry item = jarFile.getEntry(itemName);
        entries.put(key, item);
      }
    }

    return entries;
  }

  private String[] readEntryNames() {
    // A null result leaves the entry map empty, so later lookups find nothing.
    byte[][] result = NativeUtils.getMetaInfEntryNames(filePath);
    if (result == null) {
      return null;
    }

    int size = result.length;
    String[] names = new String[size];
    for (int i = 0; i < size; i++) {
      try {
        names[i] = new String(result[i], Charsets.UTF8);
      } catch (Exception error) {
        // A name that cannot be decoded becomes an empty string, which collectCertificates skips.
        names[i] = "";
      }
    }

    return names;
  }

  public final String getManifestText() {
    ZipEntry entry = entries.get("META-INF/MANIFEST.MF");
    if (entry == null) {
      return null;
    }

    InputStream stream = null;
    try {
      stream = openEntry(entry);
      // Any IOException or SecurityException is printed and null is returned; an
      // IllegalStateException from a closed reader propagates.
      return HashEncoder.encode(stream);
    } catch (IOException error) {
      error.printStackTrace();
    } catch (SecurityException error) {
      error.printStackTrace();
    } finally {
      IOUtils.closeQuietly(stream);
    }
    return null;
  }

  // 一个dbl，可以解析出来多个pem cer

  @SuppressWarnings("unchecked")
  public final synchronized Hashtable<String, Collection<X509Certificate>> getCertificates() {
    // The method is synchronized, so concurrent callers share a single parse.
    if (certCache != null) {
      return certCache;
    }

    certCache = collectCertificates();
    return certCache;
  }

  private Hashtable<String, Collection<X509Certificate>> collectCertificates() {
    Hashtable<String, Collection<X509Certificate>> certificateMap = new Hashtable(5);
    this.allCertificates = new ArrayList<>();
    boolean isSignatureFile;

    for (Map.Entry<String, ZipEntry> entry : entries.entrySet()) {
      String key = entry.getKey();
      isSignatureFile = false;
      if (!TextUtils.isEmpty(key)) {
        String entryKey = key.toUpperCase(Locale.ENGLISH);
        isSignatureFile =
            entryKey.endsWith(".DSA") || entryKey.endsWith(".RSA") || entryKey.endsWith(".DHP")
                || entryKey.endsWith(".EC");
      }
      if (!isSignatureFile) {
        continue;
      }
      ZipEntry dataPair = entry.getValue();
      InputStream stream = null;
      try {
        stream = openEntry(dataPair);
        Collection<X509Certificate> certificates = KeyParams.parseCertificates(stream);
        if (certificates != null && !certificates.isEmpty()) {
          // Only the .RSA suffix is rewritten: META-INF/CERT.RSA is stored as META-INF/CERT.SF,
          // while META-INF/CERT.DSA keeps its name. Blocks yielding no certificates are left out.
          certificateMap.put(key.replace(".RSA", ".SF"), certificates);
          this.allCertificates.addAll(certificates);
        }
      } catch (IOException error) {
        error.printStackTrace();
      } catch (CertificateException error) {
        error.printStackTrace();
      } catch (NoSuchProviderException error) {
        error.printStackTrace();
      } catch (RuntimeException error) {
        // Includes the IllegalStateException openEntry throws after close, so a closed reader
        // yields an empty table.
        error.printStackTrace();
      } finally {
        IOUtils.closeQuietly(stream);
      }
    }
    return certificateMap;
  }

  public final String getSignatureHash() {
    // Called for its side effect of filling allCertificates.
    getCertificates();
    Collection ASame;
    X509Certificate BAccont = null;
    if ((ASame = allCertificates) == null
        || ASame.isEmpty()
        || (BAccont = KeyParams.pickCertificate(allCertificates)) == null) {
      // No certificates, or none chosen by pickCertificate, gives null.
      return null;
    }

    PublicKey publicKey;
    if ((publicKey = BAccont.getPublicKey()) != null) {
      publicKey.toString();
      String keyText = KeyParams.encodePublicKey(publicKey);
      if (!TextUtils.isEmpty(keyText)) {
        keyText = keyText.toUpperCase(Locale.US);
        if (!TextUtils.isEmpty(keyText)) {
          keyText = keyText.toUpperCase(Locale.US);
          byte[] data = keyText.getBytes(Charsets.UTF8);
          int checksum = (new CipherKeyException()).compute(data, data.length);
          // The result is the hex of HashUtil.hash over the upper-cased key text, left-padded with
          // zeros to at least 8 characters. It is followed by the checksum in 8 hex digits: a
          // checksum of 0x1a2b becomes 00001a2b, and a negative checksum already has 8 digits.
          return String.format("%8s", Long.toHexString(
              Long.valueOf(HashUtil.hash(new String(data, Charsets.UTF8))))).replace(" ",
              "0") + String.format("%8s", Integer.toHexString(checksum)).replace(" ", "0");
        }
      }
    }
    // An empty string, unlike null, means a certificate was found but its public key or its
    // encoding was missing.
    return "";
  }

  @Override
  public final void close() throws IOException {
    jarFile.close();
    // The flag is set only after the jar closes; if close throws, it stays false.
    closed.set(true);
  }

  private InputStream openEntry(ZipEntry entry) throws IOException {
    if (closed.get()) {
      throw new IllegalStateException(
          JarSignatureReader.class.getSimpleName() + ": file closed"
      );
    }
    return jarFile.getInputStream(entry);
  }
}
