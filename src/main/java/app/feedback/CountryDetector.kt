package app.feedback

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager

/** Detects the user's two-letter ISO country code from SIM, network and locale. */
object CountryDetector {
  /**
   * Only trims and uppercases, so " us " becomes "US"; validation happens in firstValidCode.
   */
  private fun normalizeCode(s: String?): String? = s?.trim()?.uppercase()

  fun detectCountry(context: Context): String? {
    // Each source is wrapped on its own, so a missing telephony service or a throwing getter only
    // drops that candidate.
    val tm = runCatching {
      context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    }.getOrNull()
    val sim: String? = if (tm != null) {
      runCatching { @Suppress("DEPRECATION") tm.simCountryIso }.getOrNull()
    } else null
    val network: String? = if (tm != null) {
      runCatching { @Suppress("DEPRECATION") tm.networkCountryIso }.getOrNull()
    } else null
    val locale: String? = runCatching {
      if (Build.VERSION.SDK_INT >= 24) context.resources.configuration.locales[0].country
      else @Suppress("DEPRECATION") context.resources.configuration.locale.country
    }.getOrNull()
    // SIM wins over network, network over locale, e.g. sim "", network "de", locale "US" gives
    // "DE".
    return firstValidCode(sim, network, locale)
  }

  /**
   * The first candidate that is a real ISO‑3166 alpha‑2 code (exactly two A–Z letters), trimmed and
   * uppercased.
   */
  fun firstValidCode(sim: String?, network: String?, locale: String?): String? =
    listOf(sim, network, locale).asSequence()
      .mapNotNull { normalizeCode(it) }
      .firstOrNull { it.length == 2 && it.all { c -> c in 'A'..'Z' } }
}
