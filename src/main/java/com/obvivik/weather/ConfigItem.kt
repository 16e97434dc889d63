package com.obvivik.weather

/** One configuration value from configInfo/list.json; configValue is JSON text */
data class ConfigItem(var configValue: String? = null)
