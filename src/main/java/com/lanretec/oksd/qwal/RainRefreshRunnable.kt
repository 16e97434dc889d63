/*
 * Runnable that calls refresh on its Weather when run.
 */
package com.lanretec.oksd.qwal

import app.weather.core.base.model.Weather

class RainRefreshRunnable(private val weather: Weather): Runnable {

    override fun run() {
        weather.refresh()
    }

}
