package com.data.model

/** One protocol page from protocol/config/getConfig.json: 1 privacy, 2 user, 7 SDK list, 8 personal-info list */
data class ConfigEntry(val protocolType: Int?, val protocolUrl: String?)
