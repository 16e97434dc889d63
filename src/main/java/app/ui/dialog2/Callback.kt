/*
 * Single-method interface through which a caller receives a string result.
 */
package app.ui.dialog2

interface Callback {
    fun onResult(result: String)
}
