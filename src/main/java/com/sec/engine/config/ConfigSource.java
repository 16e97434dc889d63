package com.sec.engine.config;

import com.sec.engine.core.SdkCallback;

import java.util.Map;

/**
 * 配置系统的基础接口。
 */
public interface ConfigSource {

    /**
     * 获取指定key的值
     *
     * @param key 某个配置的key
     * @return 获取到的Value
     */
    Object get(String key) throws ConfigException;

    /**
     * 添加一个配置监听器。当SDK实际使用的配置在内存中发生改变的时候，
     * 所有的监听器都将被调用。
     */
    void addListener(SdkCallback callback) throws ConfigException;

    /**
     * Indicates if the config source is ready to use.
     *
     * @return <code>true</code> if configuration is ready for use, else {@code false}
     */
    boolean isReady() throws ConfigException;

    boolean isEnabled(int opt) throws ConfigException;

    /**
     * Applies new configuration values for the given tier.
     */
    boolean applyUpdate(int tier, Map<String, Object> conf) throws ConfigException;
}
