/*
 * Every handler has an empty body, so calling any of them on a Callback does nothing.
 */
package app.cache.page.model

class Callback {
    var index = 0
    fun onTitle(title: String?) {}
    fun onProgress(progress: Int) {}
    fun onResult(url: String?) {}
    fun onFailure(message: String?) {}
    fun onCode(code: Int) {}
    fun onLoad(html: String?) {}
}
