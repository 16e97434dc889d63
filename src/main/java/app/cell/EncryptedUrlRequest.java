package app.cell;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class EncryptedUrlRequest extends EncodingBase {
    public Object[] args;
    public String urlFormat;
    public Preconditions preconditions;

    public EncryptedUrlRequest(Context context, EncodingBase inner, Preconditions preconditions,
                               String format, Object... formatArgs) {
        super(inner);
        this.urlFormat = format;
        this.preconditions = preconditions;
        this.args = formatArgs;
    }

    @Override
    public final byte[] encode(byte[] data) throws CertificateException, NoSuchAlgorithmException, IOException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, InvalidKeyException, InvalidKeySpecException {
        byte[] result = null;
        String hexData = CryptoUtil.toHex(data);
        if (!TextUtils.isEmpty(hexData)) {
            String url = buildUrl();
            byte[] paramData = CryptoUtil.toBytes(url);
            paramData = preconditions.encode(paramData);
            String pinfo = CryptoUtil.toHex(paramData);
            url = new StringBuilder().append("{\"pinfo\":\"").append(pinfo).append("\",\"els\":[").append(hexData).append("]}").toString();
            result = CryptoUtil.toBytes(url);
        }
        return result;
    }

    public final String buildUrl() {
        String s = "";
        try {
            String url = CryptoUtil.decodeUrl(urlFormat);
            s = String.format(url, args);
        } catch (Throwable e) {
            e.printStackTrace();
            CrashLogger.log(e, "ofm", "gpj");
        }
        return s;
    }

}
