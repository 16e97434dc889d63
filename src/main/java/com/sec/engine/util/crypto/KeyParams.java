package com.sec.engine.util.crypto;

import com.sec.engine.util.Hasher;

import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Signing certificates of an APK signature block and the text of their public key.
 */
public final class KeyParams {
    private KeyParams() {
    }

    @SuppressWarnings("unchecked")
    public static Collection<X509Certificate> parseCertificates(InputStream in) throws CertificateException, NoSuchProviderException {
        return (Collection<X509Certificate>) CertificateFactory.getInstance("X.509").generateCertificates(in);
    }

    /** The signer's certificate: the first one. */
    public static X509Certificate pickCertificate(Collection<X509Certificate> certificates) {
        return certificates == null || certificates.isEmpty() ? null : new ArrayList<>(certificates).get(0);
    }

    public static String encodePublicKey(PublicKey key) {
        return key == null || key.getEncoded() == null ? null : Hasher.toHex(key.getEncoded());
    }
}
