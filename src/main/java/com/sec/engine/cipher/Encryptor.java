package com.sec.engine.cipher;

public interface Encryptor extends CipherInfo {
    /**
     * 加密数据块
     *
     * @param in 明文，byte[]
     * @return byte[]
     */
    byte[] encrypt(byte[] in);
}
