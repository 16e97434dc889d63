/*
 * Pairs an integer code with a text label; both constructor arguments may be omitted.
 */
package app.ui.dialog2

class OptionItem(
    val code: Int = 0,
    val label: String = ""
)
