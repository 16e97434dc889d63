package com.sec.engine.config;

/**
 * An exception used as a notification by the configuration system to indicate
 * the configuration system should go to next tier.
 */
public final class ConfigException extends Exception {
    // Nothing. This is just a plain notification.
}
