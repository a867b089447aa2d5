package app.feedback

import android.content.Context
import android.os.Build

internal object LocaleTags {
  /**
   * Each pair maps both ways, so either the old or the new code finds a value stored under the
   * other.
   */
  private val languageAliases = mapOf(
    "in" to "id", "id" to "in",
    "iw" to "he", "he" to "iw",
    "ji" to "yi", "yi" to "ji",
    "tl" to "fil", "fil" to "tl",
    "no" to "nb", "nb" to "no",
  )

  // Expands tags into lookup candidates: each tag (with '_' turned into '-'), its lowercased
  // primary language and that language's alias; always falls back to "en".
  fun expandLanguageTags(tags: List<String>): List<String> {
    // Insertion order keeps the caller's priority; duplicates keep their first position.
    val out = LinkedHashSet<String>()
    tags.forEach { raw ->
      val tag = raw.replace('_', '-')
      if (tag.isNotBlank()) {
        out += tag
        // "pt_BR" adds "pt-BR" and "pt"; "in-ID" adds "in-ID", "in" and "id".
        val lang = tag.substringBefore('-').lowercase()
        out += lang
        languageAliases[lang]?.let { out += it }
      }
    }
    // Added last, so "en" is the lowest-priority fallback and is present even for an empty tag
    // list.
    out += "en"
    return out.toList()
  }

  // The user's configured locales, most-preferred first (API 24+).
  fun systemLanguageTags(context: Context): List<String> {
    val config = context.resources.configuration
    return if (Build.VERSION.SDK_INT >= 24) {
      val list = config.locales
      (0 until list.size()).map { list.get(it).toLanguageTag() }
    } else {
      @Suppress("DEPRECATION")
      listOf(config.locale.toLanguageTag())
    }
  }

  // Supports plain-string messages and per-language maps.
  // Map keys are matched, lowercased, against the expanded candidates of languageTags.
  fun findLocalizedString(message: Any?, languageTags: List<String>): String? {
    // A blank string counts as no message.
    if (message is String) return message.trim().takeIf { it.isNotEmpty() }
    val raw = message as? Map<*, *> ?: return null
    // Non-string and blank entries are dropped, so a blank translation falls through to the next
    // candidate.
    val map = raw.entries
      .filter { it.key is String && it.value is String && (it.value as String).isNotBlank() }
      .associate { (k, v) ->
        (k as String).lowercase() to (v as String).trim()
      }
    // The first candidate with an entry wins; if none matches, not even "en", the result is null.
    expandLanguageTags(languageTags).forEach { tag ->
      map[tag.lowercase()]?.let { return it }
    }
    return null
  }
}
