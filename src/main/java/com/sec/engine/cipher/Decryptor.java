package com.sec.engine.cipher;

import java.io.IOException;
import java.io.InputStream;

public interface Decryptor extends CipherInfo {
    /**
     * 解密文本
     *
     * @param in base64密文
     * @return String 字符串明文
     */
    String decryptString(String in);

    /**
     * 解密数据块
     *
     * @param in 密文，byte[]
     * @return byte[]
     */
    byte[] decrypt(byte[] in);

    /**
     * 解密流
     *
     * @param inputStream 密文
     * @return byte[]
     * @throws IOException
     */
    byte[] decryptStream(InputStream inputStream) throws IOException;
}
