/*
 * Mutable diary entry; the repository matches entries by id when deleting or replacing them.
 */
package app.ui.dialog2

class DiaryItem(
    var id: Int = 0,
    var photoIds: IntArray? = null,
    var title: String? = "",
    var content: String? = "",
    var category: OptionItem? = null,
    var mood: OptionItem? = null,
    var priority: Priority2? = null
)
