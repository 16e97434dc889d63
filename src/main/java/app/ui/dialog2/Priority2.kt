/*
 * Holds a single integer priority value, which is zero when none is given.
 */
package app.ui.dialog2

class Priority2(val value: Int = 0)
