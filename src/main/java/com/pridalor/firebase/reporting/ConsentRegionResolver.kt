/*
 * Works out whether consent must be asked from ranked signals: an override region, then the TCF
 * gdprApplies flag, then SIM, network and locale country codes. The first usable signal decides,
 * and the result records which source won and, for country signals, the normalized code.
 */
package com.pridalor.firebase.reporting

import java.util.Locale

internal object ConsentRegionResolver {
    private val EEA_COUNTRIES =
        setOf(
            "AT",
            "BE",
            "BG",
            "HR",
            "CY",
            "CZ",
            "DK",
            "EE",
            "FI",
            "FR",
            "DE",
            "GR",
            "HU",
            "IE",
            "IT",
            "LV",
            "LT",
            "LU",
            "MT",
            "NL",
            "PL",
            "PT",
            "RO",
            "SK",
            "SI",
            "ES",
            "SE",
        )

    private val EEA_TERRITORIES =
        setOf(
            "AX", // Aland Islands
            "GF", // French Guiana
            "GP", // Guadeloupe
            "MQ", // Martinique
            "RE", // Reunion
            "YT", // Mayotte
            "MF", // Saint Martin
            "EL", // Greece (EU code)
        )

    private val EFTA_COUNTRIES = setOf("IS", "LI", "NO")

    private val UK_COUNTRIES = setOf("GB", "UK", "GI", "GG", "JE", "IM")

    private val SWITZERLAND_COUNTRIES = setOf("CH")

    private val ALL_COUNTRIES =
        EEA_COUNTRIES +
            EEA_TERRITORIES +
            EFTA_COUNTRIES +
            UK_COUNTRIES +
            SWITZERLAND_COUNTRIES

    /**
     * True for any code in the combined set, so UK, Swiss and EFTA codes also make consent
     * required; expects an already normalized code.
     */
    internal fun isEeaCountry(code: String): Boolean = code in ALL_COUNTRIES

    internal fun normalizeCountryCode(code: String?): String? {
        // Trims and uppercases with Locale.ROOT, then keeps exactly two ASCII letters: " de "
        // gives "DE", while "DEU" or "D1" give null.
        val uppercased = code?.trim()?.uppercase(Locale.ROOT)?.takeIf { it.length == 2 && it.all { c -> c in 'A'..'Z' } }
        if (uppercased == "AA" || uppercased == "XX" || uppercased == "ZZ") return null
        return uppercased
    }

    internal fun resolve(signals: ConsentRegionSignals): ConsentRegion {
        // Only "eea" and "other", in any case, decide; any other value falls through.
        when (signals.overrideRegion?.trim()?.lowercase(Locale.ROOT)) {
            "eea" -> return ConsentRegion(required = true, source = ConsentRegionSource.OVERRIDE, country = null)
            "other" -> return ConsentRegion(required = false, source = ConsentRegionSource.OVERRIDE, country = null)
        }

        // Values other than 1 or 0, including null, fall through.
        when (signals.tcfGdprApplies) {
            1 -> return ConsentRegion(required = true, source = ConsentRegionSource.UMP, country = null)
            0 -> return ConsentRegion(required = false, source = ConsentRegionSource.UMP, country = null)
        }

        // Tried in order, so a valid SIM country beats network and locale; an invalid code is
        // skipped rather than ending the search.
        listOf(
            ConsentRegionSource.SIM to signals.simCountry,
            ConsentRegionSource.NETWORK to signals.networkCountry,
            ConsentRegionSource.LOCALE to signals.localeCountry,
        ).firstNotNullOfOrNull { (source, value) ->
            normalizeCountryCode(value)?.let { country ->
                ConsentRegion(required = isEeaCountry(country), source = source, country = country)
            }
        }?.let { return it }

        // Fail closed: an unknown region is treated as EEA, so consent is requested.
        return ConsentRegion(required = true, source = ConsentRegionSource.UNKNOWN, country = null)
    }
}
