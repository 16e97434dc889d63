package com.obvivik.weather

/** Request of configInfo/list.json: which configuration value the app asks for */
class ConfigRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
