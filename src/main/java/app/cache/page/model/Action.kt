/*
 * Mutable action holder; the Boolean constructor sets isEnabled, leaving other fields at defaults.
 */
package app.cache.page.model

class Action() {
    constructor(isEnabled: Boolean) : this() {
        this.isEnabled = isEnabled
    }

    var id = 0
    var title: String? = null
    var position = 0
    var level = 0
    var isEnabled = false
}
