package secure.data.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Decodes the "data" field of the key server's answer: Base64 of UTF-8 JSON text.
 */
public final class DataDecoder {
    public static String decode(String data) {
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
