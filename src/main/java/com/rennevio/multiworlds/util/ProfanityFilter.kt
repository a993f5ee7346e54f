package com.rennevio.multiworlds.util

/**
 * Checks and censors text against a word list. Words match case-insensitively anywhere in the
 * text, so a name that merely contains one is refused too.
 */
class ProfanityFilter {
    private var words: List<String> = emptyList()

    // Loaded at once so registration can check names before any server data arrives.
    init {
        loadJson()
    }

    /**
     * Reads the word list, a JSON array of strings. A missing file keeps the current list; it is
     * read again after the server's files are downloaded.
     */
    fun loadJson() {
        val json = JsonFile.load("data/profanity.json") ?: return
        words = json.asStringArray().map { it.lowercase() }.filter { it.isNotEmpty() }
    }

    fun isMessageAllowed(message: String): Boolean {
        val lower = message.lowercase()
        return words.none { it in lower }
    }

    // Replaces every listed word, in any case, with as many asterisks as it has letters.
    fun filterMessage(message: String): String {
        var result = message
        for (word in words) {
            result = result.replace(word, "*".repeat(word.length), ignoreCase = true)
        }
        return result
    }

    fun isEmailValid(email: String): Boolean {
        return EMAIL.matches(email)
    }

    companion object {
        // Something, one @, then a domain with at least one dot; no spaces anywhere.
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
    }
}
