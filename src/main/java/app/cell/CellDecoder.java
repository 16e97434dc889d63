/*
 * Plugs cell-data decryption into the ByteProcessor type: its decrypt step hands the bytes to
 * CellCrypto.decryptBytes. One constructor takes another processor and passes it to the base
 * class.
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

public final class CellDecoder extends ByteProcessor {
   public CellDecoder() {
   }

   public CellDecoder(ByteProcessor processor) {
      super(processor);
   }

   @Override
   public final byte[] decrypt(byte[] data) throws CertificateException, NoSuchAlgorithmException, IOException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, InvalidKeyException, InvalidKeySpecException {
      // Certificate, key, padding, cipher and I/O failures are not caught here and reach the
      // caller unchanged.
      return CellCrypto.decryptBytes(data);
   }
}
