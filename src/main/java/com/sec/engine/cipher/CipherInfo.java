package com.sec.engine.cipher;

public interface CipherInfo {
    /**
     * 获取加密向量
     *
     * @return iv
     */
    byte[] getIv();

    /**
     * 获取块大小
     *
     * @return 块大小
     */
    int getBlockSize();
}
