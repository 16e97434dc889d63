/*
 * Sends a scan request as an encrypted binary body, and passes it to the next handler in the chain
 * whenever it can't. request() gzips the JSON text and encrypts it under a fresh random key and
 * IV. It wraps that key material with a provider built from a cached key blob, frames three
 * records with EncodedPayload and posts them. parseBody() checks the framed reply, decrypts it
 * with the same per-request provider and parses it as JSON. The disabled flag and the cached key
 * list are shared across calls: a failure marked through markStatus sends later requests to the
 * fallback until reset() clears both.
 */
package com.sec.engine.cloud.binary;

import android.os.Bundle;
import android.text.TextUtils;

import com.sec.engine.config3.EngineConfig;
import com.sec.engine.cloud.scan.CloudException;
import com.sec.engine.cloud.scan.CloudRequest;
import com.sec.engine.core.AppContext;
import com.sec.engine.http.dns.DnsResolver;
import com.sec.engine.security.AVLA;
import com.sec.engine.util.Charsets;
import com.sec.engine.util.GzipUtil;
import com.sec.engine.util.IOUtils;
import com.sec.engine.util.Logger;
import com.sec.engine.cipher.CipherProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class BinaryScanRequest extends CloudRequest {

	/**
	 * Three slices of the key blob (1, 8 and 294 bytes). loadKeys fills it and reset clears it,
	 * both under the lock on this object.
	 */
	public List<byte[]> cachedKeys;

    /**
     * Once set, request() skips the binary path and goes straight to the fallback; only reset()
     * clears it.
     */
    public final AtomicBoolean disabled = new AtomicBoolean(false);

    public final String avlUrl;

	public BinaryScanRequest(AppContext context, EngineConfig config) {
		super(context, config);

        // Location handed to AVLA.gpubkc when the key blob is loaded.
        this.avlUrl = context.getPath("av") + "/avl";
	}

    /**
     * Hands the original JSON text to the next handler in the chain. With no next handler the scan
     * fails with CloudException rather than returning null.
     */
    private JSONObject sendFallback(String cloudRequest) throws CloudException, IOException, JSONException {

        CloudRequest fallback = getChain();

        if (fallback == null) { throw new CloudException("cloud scan next handle is null"); }

        return fallback.request(cloudRequest);
    }

    private List<byte[]> loadKeys() {

        synchronized (this) {

            // Returns a new list on each call, so callers can't change the cached list, though the
            // byte arrays inside it are shared.
            if (this.cachedKeys != null && !this.cachedKeys.isEmpty()) {return new ArrayList<>(this.cachedKeys);}

			byte[] publicKey = AVLA.getInstance().gpubkc(this.avlUrl);

            // Only a blob of exactly 303 bytes (1 + 8 + 294) is accepted; otherwise nothing is
            // cached and the next call tries the load again.
            if (null == publicKey || 303 != publicKey.length) {return null;}

            // key blob layout: 1 byte, 8 bytes, 294 bytes
            byte[] sign = new byte[1];
            byte[] iv = new byte[8];
            byte[] key = new byte[294];

            System.arraycopy(publicKey, 0, sign, 0, 1);
            System.arraycopy(publicKey, 1, iv, 0, 8);
            System.arraycopy(publicKey, 9, key, 0, 294);

            this.cachedKeys = new ArrayList<>();
            this.cachedKeys.add(sign);
            this.cachedKeys.add(iv);
            this.cachedKeys.add(key);

            return new ArrayList<>(this.cachedKeys);
        }
    }

    /**
     * Reads the first four bytes as a big-endian int, e.g. {0, 0, 1, 4} gives 256 + 4 = 260; a
     * first byte of 0x80 or more gives a negative result.
     */
    public static int readInt(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value += (bytes[i] & 0x000000FF) << shift;
        }
        return value;
    }

    /**
     * Expects one leading byte that is not checked, then a four-byte big-endian length, then
     * exactly that many bytes of ciphertext. Returns the decrypted bytes, or null on a short or
     * mismatched reply or any decryption error.
     */
    public static byte[] parseResponse(CipherProvider provider, byte[] response) {

        if (null == response || response.length <= 5) {return null;}

        new StringBuilder("parseResponse responseLength:").append(response.length);

        byte[] out = null;

        try {
            byte[] length = new byte[4];

            System.arraycopy(response, 1, length, 0, 4);

            int dataLength = readInt(length);

            // The declared length must account for the whole reply: a 16-byte payload needs a
            // 21-byte response. A negative length can never match, so it also returns null.
            if (response.length != dataLength + 4 + 1) {return null;}

            byte[] data = new byte[dataLength];

            System.arraycopy(response, 5, data, 0, dataLength);

            out = provider.getDecryptor().decrypt(data);

        } catch (Exception e) {
            Logger.logWarnThrowable(e);
        }

        return out;
    }

    public static boolean isEmpty(byte[] data) {return data == null || data.length == 0;}

    @Override
    public JSONObject request(String data) throws CloudException, IOException, JSONException {

        if (this.disabled.get()) {return sendFallback(data);}

        // Without a target URL the handler disables itself before falling back.
        if (TextUtils.isEmpty(getAccessToken())) {
			markStatus(101);
            return sendFallback(data);
        }

        validate();

        List<byte[]> publicKey = loadKeys();

        if (null == publicKey || publicKey.isEmpty()) {
			markStatus(102);

            return sendFallback(data);
        }

        SecureRandom random = new SecureRandom();

        // A fresh 16-byte key and 16-byte IV are drawn for every request; ki holds the key then
        // the IV, 32 bytes in all, and is sent to the server in wrapped form.
        byte[] k = new byte[16];
        byte[] iv = new byte[16];
        byte[] ki = new byte[32];

        random.nextBytes(k);
        random.nextBytes(iv);

        System.arraycopy(k, 0, ki, 0, 16);
        System.arraycopy(iv, 0, ki, 16, 16);

        Bundle args = new Bundle();
        args.putByteArray("k", k);
        args.putByteArray("iv", iv);
        args.putByteArray("ki", ki);

        // This provider encrypts the request and later decrypts the reply in parseBody, so the
        // reply has to be encrypted under this same per-request key and IV.
        CipherProvider cipherProvider = CipherProvider.create(1, args);

        // The JSON text is encoded with the platform default charset, then gzipped before
        // encryption.
        byte[] jsonBytes = data.getBytes(Charset.defaultCharset());

        byte[] gzipped = GzipUtil.gzip(jsonBytes);
        byte[] encrypt = cipherProvider.getEncryptor().encrypt(gzipped);
		// ki is read back from the bundle after the provider was created, so whatever the bundle
		// holds at that point is what gets wrapped.
		ki = args.getByteArray("ki");

        byte[] key2 = publicKey.get(2);
		Bundle filteredKey = new Bundle();
		filteredKey.putByteArray("k", key2);

        byte[] kiEncrypt = null;
        // The 294-byte slice of the key blob builds a second provider that encrypts ki. If create
        // returns null, kiEncrypt stays null and the request falls back below.
        CipherProvider filteredKeyProvider = CipherProvider.create(3, filteredKey);
        if (filteredKeyProvider != null) {
            kiEncrypt = filteredKeyProvider.getEncryptor().encrypt(ki);
        }

        byte[] key1 = publicKey.get(1);
        byte[] dataToSend = null;

        // Frames three records in order: type 1 is the encrypted body, type 2 the wrapped ki and
        // type 3 the 8-byte slice of the key blob. Each record adds a five-byte header, so the
        // 8-byte slice becomes 13 bytes.
        if (!isEmpty(encrypt)
                && !isEmpty(kiEncrypt)
                && !isEmpty(key1)) {

            EncodedPayload encrypt1 = new EncodedPayload((byte) 1, encrypt.length, encrypt);
            EncodedPayload kiPayload = new EncodedPayload((byte) 2, kiEncrypt.length, kiEncrypt);
            EncodedPayload filteredKeyPayload = new EncodedPayload((byte) 3, key1.length, key1);

            byte[] encrypt1Bytes = encrypt1.encode();
            byte[] kiPayloadBytes = kiPayload.encode();
            byte[] filteredKeyPayloadBytes = filteredKeyPayload.encode();

            if (!isEmpty(encrypt1Bytes)
                    && !isEmpty(kiPayloadBytes)
                    && !isEmpty(filteredKeyPayloadBytes)) {

                dataToSend = new byte[encrypt1Bytes.length + kiPayloadBytes.length + filteredKeyPayloadBytes.length];
                System.arraycopy(encrypt1Bytes, 0, dataToSend, 0, encrypt1Bytes.length);
                System.arraycopy(kiPayloadBytes, 0, dataToSend, encrypt1Bytes.length, kiPayloadBytes.length);
                System.arraycopy(filteredKeyPayloadBytes, 0, dataToSend, encrypt1Bytes.length + kiPayloadBytes.length, filteredKeyPayloadBytes.length);
            }
        }

        // Any missing piece leaves dataToSend null, which disables the handler and falls back.
        if (isEmpty(dataToSend)) {

			markStatus(103);

            return sendFallback(data);
        }

        JSONObject response = parseBody(cipherProvider, dataToSend);

        // A null here means a 520 status or an unreadable reply, both already marked. HTTP errors
        // other than 520 are thrown instead and reach the caller without a fallback.
        if (null == response) {return sendFallback(data);}

        return response;
    }

    /**
     * Posts the framed bytes to the access-token URL, then reads, checks and decrypts the reply
     * with this request's own provider. Returns null when the caller should fall back, and throws
     * for other HTTP errors or an empty body.
     */
    private JSONObject parseBody(CipherProvider cipherProvider, byte[] body)
            throws CloudException, IOException, JSONException {

        OutputStream os = null;
        InputStream is = null;

        try {

            URL url = new URL(getAccessToken());
            int connectTimeout = getTimeout();
            int postTimeout = getTimeout();
            boolean cloudEnabled = isCloudEnabled();

            DnsResolver.resolve(url, postTimeout);

            HttpURLConnection conn = null;
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Asks the server to close the connection when isCloudEnabled() is true, otherwise to
            // keep it alive.
            conn.setRequestProperty("Connection", cloudEnabled ? "Close" : "Keep-Alive");
            conn.setRequestProperty("Content-Type", "application/octet-stream");

            conn.setRequestProperty("Content-Encoding", "gzip");
            conn.setConnectTimeout(postTimeout);
            conn.setReadTimeout(connectTimeout);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            getAccessToken();

            os = conn.getOutputStream();

            os.write(body);

            int code = conn.getResponseCode();

            if (code != HttpURLConnection.HTTP_OK) {
                if (code == 520) {
                    markStatus(104);

                    return null;
                }

                throw new IOException("http code " + code + " is not HTTP_OK");
            }

            byte[] results = null;

            is = conn.getInputStream();

            InputStream inputStream = is;

            conn.getHeaderFields();

            results = IOUtils.readBytes(inputStream);
            if (null == results) { throw new CloudException("response body is empty"); }

            byte[] res = parseResponse(cipherProvider, results);

            if (isEmpty(res)) {
                markStatus(105);

                return null;
            }
            new StringBuilder("decryptResponse:").append(new String(res, Charsets.UTF8));

            JSONObject result = new JSONObject(new String(res, Charsets.UTF8));
            // The recorded size is the bytes sent plus the raw bytes received, counted before
            // decryption.
            addTimestamp(result, (long) body.length + results.length);
            return result;

        } finally {
            IOUtils.closeQuietly(os);
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * Sets disabled so later requests go straight to the fallback; compareAndSet leaves an already
     * set flag as it is.
     */
    private void markStatus(int stat) {
		this.disabled.compareAndSet(false, true);
    }

	/**
	 * Uses the security request URL as this handler's target, then passes the same config down the
	 * chain so each fallback handler is configured too.
	 */
	@Override
	public void configure(EngineConfig config) {

		if (config == null) {return;}

		String url = config.getSecurityRequestUrl();

		setAccessToken(url);

		applyConfig(config);

		if (super.getChain() != null) {super.getChain().configure(config);}
	}


	/**
	 * Re-enables the binary path and drops the cached key list, so the next request loads the key
	 * blob again.
	 */
	@Override
	public void reset() {

        this.disabled.compareAndSet(true, false);

		synchronized (this) {
			this.cachedKeys = null;
		}
	}
}
