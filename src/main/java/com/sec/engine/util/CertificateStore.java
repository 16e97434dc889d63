package com.sec.engine.util;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Hashtable;

/**
 * The signing certificates of an APK, by signature file.
 */
public interface CertificateStore {
    Hashtable<String, Collection<X509Certificate>> getCertificates();
}
