/*
 * Pairs a content string with a completion flag and gives value equality over both fields.
 */
package app.cache.page.model

class Feel(var content: String, var isComplate: Boolean) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Feel) return false
        return content == other.content && isComplate == other.isComplate
    }

    /**
     * Content "a" (hash 97) with the flag true gives 97*31+1 = 3008.
     */
    override fun hashCode(): Int = content.hashCode() * 31 + if (isComplate) 1 else 0

    override fun toString(): String = "SPWVB(content=$content, isComplate=$isComplate)"
}
