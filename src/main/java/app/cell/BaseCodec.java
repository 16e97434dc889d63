/*
 * Runs a chain of byte-array transforms as a singly linked list of codec links. Each subclass
 * supplies transform, and runChain walks the links from this one, passing each link's output into
 * the next link's data field. Only the starting link's data must be set by the caller, and the
 * last link's output is returned.
 */
package app.cell;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class BaseCodec {
    /**
     * Input for this link's transform; runChain overwrites it on every link after the first.
     */
    public byte[] data = null;
    /**
     * Following link, or null to end the chain; runChain stops only at null.
     */
    public BaseCodec next = null;

    public BaseCodec() {
    }

    public BaseCodec(BaseCodec next) {
        this.next = next;
    }

    public abstract byte[] transform(byte[] data) throws CertificateException,
            NoSuchAlgorithmException, IOException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException,
            InvalidKeyException, InvalidKeySpecException;

    // Runs each link's transform and feeds its output to the next link's data.
    public final byte[] runChain() throws CertificateException,
            NoSuchAlgorithmException, IOException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException,
            InvalidKeyException, InvalidKeySpecException {
        BaseCodec cur = this;
        // Stays null only if transform returns null; otherwise it holds the latest link's output.
        byte[] data = null;
        while (true) {
            data = cur.transform(cur.data);
            cur = cur.next;
            if (cur == null)
                break;
            // The next link's input is set just before its own transform runs in the following
            // pass.
            cur.data = data;
        }
        return data;
    }

    /**
     * No-op by default; runChain never calls it.
     */
    public void consume(byte[] data) {
    }
}
