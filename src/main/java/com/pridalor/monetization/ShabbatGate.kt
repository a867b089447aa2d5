package com.pridalor.monetization

import app.analytics.NetworkTimeClock
import app.analytics.SafeReporter
import com.kosherjava.zmanim.AstronomicalCalendar
import com.kosherjava.zmanim.ZmanimCalendar
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar
import com.kosherjava.zmanim.util.GeoLocation
import android.app.Activity
import android.app.AlertDialog
import android.os.SystemClock
import android.text.format.DateUtils
import java.util.Calendar
import java.util.TimeZone

/**
 * Decides whether *right now* is Shabbat/Yom Tov for the device's current timezone, using the shared
 * trusted time from [NetworkTimeClock].
 *
 * Everything else in the SDK sees only the boolean "blocked / not blocked" from [isBlockedNow].
 *
 * Tweakable via [configure]: enable/disable, the candle-lighting/havdalah minute offsets, the
 * extendedRange flag passed to the day check, and an optional latitude/longitude override.
 *
 * When candle lighting or havdalah can't be calculated for a location/day, the block falls back to
 * fixed clock-time boundaries (15:00 on the day before the first blocked day until 23:00 on the last).
 */
object ShabbatGate {

    // @Volatile so configure()'s changes are visible to other threads that call
    // isBlockedNow()/resumeAt() without taking a lock.
    @Volatile private var enabled = true
    @Volatile private var candleMinutes = 40.0
    @Volatile private var havdalahMinutes = 72.0
    @Volatile private var extendedRange = false
    @Volatile private var overrideLatitude: Double? = null
    @Volatile private var overrideLongitude: Double? = null

    // Short in-memory cache of the (blocked, resumeAt) decision so frequent callers don't re-run the
    // calculation each time. [configure] invalidates it immediately.
    @Volatile private var cacheExpiresAt = 0L
    @Volatile private var cachedBlocked = false
    @Volatile private var cachedResumeAt = 0L

    /**
     * IANA timezone id (== JVM [TimeZone.getID]) -> (latitude, longitude) of a representative city.
     * Timezones not listed fall back to a rough longitude derived from their rawOffset.
     */
    private val cityCoordinates: Map<String, Pair<Double, Double>> = mapOf(
        // Americas
        "America/New_York" to (40.71 to -74.01),
        "America/Detroit" to (42.33 to -83.05),
        "America/Toronto" to (43.65 to -79.38),
        "America/Chicago" to (41.85 to -87.65),
        "America/Winnipeg" to (49.90 to -97.14),
        "America/Denver" to (39.74 to -104.98),
        "America/Edmonton" to (53.55 to -113.47),
        "America/Phoenix" to (33.45 to -112.07),
        "America/Los_Angeles" to (34.05 to -118.24),
        "America/Vancouver" to (49.28 to -123.12),
        "America/Anchorage" to (61.22 to -149.90),
        "Pacific/Honolulu" to (21.31 to -157.86),
        "America/Halifax" to (44.65 to -63.57),
        "America/St_Johns" to (47.56 to -52.71),
        "America/Mexico_City" to (19.43 to -99.13),
        "America/Monterrey" to (25.67 to -100.31),
        "America/Guatemala" to (14.61 to -90.52),
        "America/Panama" to (8.97 to -79.53),
        "America/Bogota" to (4.61 to -74.08),
        "America/Lima" to (-12.05 to -77.05),
        "America/Caracas" to (10.50 to -66.93),
        "America/Sao_Paulo" to (-23.55 to -46.64),
        "America/Argentina/Buenos_Aires" to (-34.59 to -58.67),
        "America/Santiago" to (-33.45 to -70.67),
        "America/Montevideo" to (-34.88 to -56.18),
        // Europe / Middle East
        "Europe/London" to (51.51 to -0.13),
        "Europe/Dublin" to (53.33 to -6.25),
        "Europe/Lisbon" to (38.72 to -9.13),
        "Europe/Madrid" to (40.42 to -3.70),
        "Europe/Paris" to (48.85 to 2.35),
        "Europe/Brussels" to (50.85 to 4.35),
        "Europe/Amsterdam" to (52.37 to 4.90),
        "Europe/Berlin" to (52.52 to 13.41),
        "Europe/Zurich" to (47.38 to 8.54),
        "Europe/Rome" to (41.90 to 12.50),
        "Europe/Vienna" to (48.21 to 16.37),
        "Europe/Prague" to (50.09 to 14.42),
        "Europe/Warsaw" to (52.23 to 21.01),
        "Europe/Budapest" to (47.50 to 19.04),
        "Europe/Stockholm" to (59.33 to 18.07),
        "Europe/Oslo" to (59.91 to 10.75),
        "Europe/Copenhagen" to (55.68 to 12.57),
        "Europe/Helsinki" to (60.17 to 24.94),
        "Europe/Athens" to (37.98 to 23.73),
        "Europe/Bucharest" to (44.43 to 26.10),
        "Europe/Kiev" to (50.45 to 30.52),
        "Europe/Kyiv" to (50.45 to 30.52),
        "Europe/Moscow" to (55.76 to 37.62),
        "Europe/Istanbul" to (41.01 to 28.98),
        "Asia/Jerusalem" to (31.78 to 35.22),
        "Asia/Beirut" to (33.89 to 35.50),
        "Asia/Amman" to (31.95 to 35.93),
        "Asia/Baghdad" to (33.34 to 44.40),
        "Asia/Dubai" to (25.27 to 55.30),
        "Asia/Riyadh" to (24.69 to 46.72),
        "Africa/Cairo" to (30.05 to 31.25),
        "Africa/Johannesburg" to (-26.20 to 28.05),
        "Africa/Lagos" to (6.45 to 3.39),
        "Africa/Nairobi" to (-1.28 to 36.82),
        "Africa/Casablanca" to (33.57 to -7.59),
        // Asia / Oceania
        "Asia/Karachi" to (24.86 to 67.01),
        "Asia/Kolkata" to (22.57 to 88.36),
        "Asia/Calcutta" to (22.57 to 88.36),
        "Asia/Dhaka" to (23.71 to 90.41),
        "Asia/Bangkok" to (13.75 to 100.50),
        "Asia/Jakarta" to (-6.21 to 106.85),
        "Asia/Singapore" to (1.29 to 103.85),
        "Asia/Manila" to (14.60 to 120.98),
        "Asia/Hong_Kong" to (22.28 to 114.16),
        "Asia/Shanghai" to (31.23 to 121.47),
        "Asia/Taipei" to (25.03 to 121.57),
        "Asia/Seoul" to (37.57 to 126.98),
        "Asia/Tokyo" to (35.69 to 139.69),
        "Australia/Perth" to (-31.96 to 115.86),
        "Australia/Adelaide" to (-34.93 to 138.60),
        "Australia/Brisbane" to (-27.47 to 153.03),
        "Australia/Sydney" to (-33.87 to 151.21),
        "Australia/Melbourne" to (-37.81 to 144.96),
        "Pacific/Auckland" to (-36.85 to 174.76)
    )

    /**
     * Update settings and clear the SDK block cache so a change takes effect immediately. Latitude/
     * longitude override the timezone-derived coordinates.
     */
    @JvmStatic
    @JvmOverloads
    fun configure(
        enabled: Boolean = this.enabled,
        candleLightingMinutes: Double = candleMinutes,
        havdalahFacMinutes: Double = havdalahMinutes,
        extendedRange: Boolean = this.extendedRange,
        latitude: Double? = overrideLatitude,
        longitude: Double? = overrideLongitude
    ) {
        this.enabled = enabled
        this.candleMinutes = candleLightingMinutes
        this.havdalahMinutes = havdalahFacMinutes
        this.extendedRange = extendedRange
        this.overrideLatitude = latitude
        this.overrideLongitude = longitude
        // cachedBlocked and cachedResumeAt are left as they are. An expired TTL alone stops them
        // from being returned.
        cacheExpiresAt = 0L // settings changed -> the cached decision is stale
    }

    private fun coordinatesFor(zone: TimeZone): Pair<Double, Double> {
        val latitude = overrideLatitude
        val longitude = overrideLongitude
        // Both values must be set. A latitude or longitude on its own is ignored.
        if (latitude != null && longitude != null) return latitude to longitude

        // Lookup is by exact zone id, which is why old and new aliases such as Kiev and Kyiv are
        // both listed.
        cityCoordinates[zone.id]?.let { return it }
        // Fallback: place the zone at its rough longitude (15 deg per hour), latitude 0.
        val lonByOffset = zone.rawOffset / 3_600_000.0 * 15.0
        // The raw offset ignores DST. UTC+2 gives 7,200,000 / 3,600,000 * 15 = 30 degrees. UTC+14
        // would give 210 degrees, which is clamped to 180.
        return 0.0 to lonByOffset.coerceIn(-180.0, 180.0)
    }

    /** Fallback window: 15:00 on the day before [firstDay] until 23:00 on [lastDay]. */
    private fun shabbatWindow(firstDay: Calendar, lastDay: Calendar, zone: TimeZone): Pair<Long, Long> {
        val start = (firstDay.clone() as Calendar).apply {
            // For a run ending on Saturday, this gives Friday 15:00 until Saturday 23:00.
            add(Calendar.DAY_OF_MONTH, -1)
            set(Calendar.HOUR_OF_DAY, 15)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            timeZone = zone
        }
        val end = (lastDay.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            timeZone = zone
        }
        return start.timeInMillis to end.timeInMillis
    }

    private fun isShabbat(day: Calendar): Boolean {
        // extendedRange is read on every call, so a configure() change applies to the next check.
        return JewishCalendar(day).also { it.setInIsrael(extendedRange) }.isAssurBemelacha()
    }

    /** A 12:00 reference instant on [trustedMillis]'s calendar day in [zone]. */
    private fun noonOf(trustedMillis: Long, zone: TimeZone): Calendar =
        Calendar.getInstance(zone).apply {
            // Set the instant first, so the fields below change only the time of day on that date
            // in zone.
            timeInMillis = trustedMillis
            set(Calendar.HOUR_OF_DAY, 12)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

    /**
     * Candle-lighting time on [day] using the [candleMinutes] offset. Returns null when no time can be
     * calculated for this location/day so the caller can fall back to clock-time boundaries.
     */
    private fun candleLightingMillis(location: GeoLocation, day: Calendar): Long? {
        val zman = ZmanimCalendar(location).also { it.setCalendar(day); it.setCandleLightingOffset(candleMinutes) }
        // A null here sends compute() to the clock-time fallback.
        return zman.candleLighting?.time
    }

    /** Havdalah = the calculated time on [day] plus [havdalahMinutes]; null when none can be calculated. */
    private fun havdalahMillis(location: GeoLocation, day: Calendar): Long? {
        val zman: AstronomicalCalendar = ZmanimCalendar(location)
        zman.setCalendar(day)
        val sunset = zman.sunset?.time ?: return null
        // With the default 72 minutes this adds 4,320,000 ms.
        return sunset + (havdalahMinutes * 60_000L).toLong()
    }

    /**
     * True when the trusted current time lies between candle lighting before a run of Shabbat/Yom Tov
     * days and Havdalah after it. Where those times can't be calculated, the fixed clock-time fallback
     * window is used instead. The result is cached briefly.
     */
    @JvmStatic
    fun isBlockedNow(): Boolean {
        // When disabled, the cache is neither read nor written.
        if (!enabled) return false
        val now = SystemClock.elapsedRealtime()
        // A value of 0 means there is no cached decision. configure() resets it to 0 to force a
        // recompute.
        if (cacheExpiresAt != 0L && now < cacheExpiresAt) return cachedBlocked // fresh hit: skip recompute

        // A null trusted time is treated as not blocked. It is cached for only 8s so a valid time
        // is picked up soon.
        val trusted = NetworkTimeClock.now()
        var blocked = false
        if (trusted != null) {
            val (isBlocked, resume) = compute(trusted)
            // resumeAt is only written when a trusted time exists. Without one the result is not
            // blocked, so resumeAt() returns 0 rather than this older value.
            cachedResumeAt = resume
            blocked = isBlocked
        }
        cachedBlocked = blocked
        // Anchor the TTL to this same SystemClock so a wall-clock jump can't stretch it.
        // 60s when a trusted time was available, a short 8s without one so the next check comes soon.
        cacheExpiresAt = now + if (trusted == null) 8_000L else 60_000L
        return blocked
    }

    /** When the block ends (epoch millis), or 0 if not currently blocked. */
    @JvmStatic
    fun resumeAt(): Long =
        if (isBlockedNow()) cachedResumeAt // populated by the isBlockedNow() refresh above
        else 0L

    /**
     * If currently blocked, shows a dialog with the time the block ends and returns true.
     * Returns false if not blocked.
     */
    @JvmStatic
    fun showPausedDialogIfBlocked(activity: Activity): Boolean {
        if (!isBlockedNow()) return false
        try { // a failure to show the dialog is logged, never thrown
            // resumeAt() runs isBlockedNow() again, normally getting the cached result from the
            // check above.
            val resumeAt = DateUtils.formatDateTime(
                activity, resumeAt(),
                DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_ABBREV_WEEKDAY
            )
            AlertDialog.Builder(activity)
                .setTitle(R.string.shabbat_paused_title)
                .setMessage(activity.getString(R.string.shabbat_paused_message, resumeAt))
                .setPositiveButton(android.R.string.ok, null)
                .show()
        } catch (t: Throwable) {
            SafeReporter.reportError(t)
        }
        // Returns true even if the dialog failed, because the block itself still applies.
        return true
    }

    /**
     * Checks the days around [trustedMillis] and extends each Shabbat/Yom Tov day through its contiguous
     * run. Returns (blocked, resumeAt).
     */
    internal fun compute(trustedMillis: Long): Pair<Boolean, Long> {
        // On any error the gate opens: not blocked, with resumeAt 0.
        return try { // any calculation error is logged and treated as not blocked
            val zone = TimeZone.getDefault()
            val (lat, lon) = coordinatesFor(zone)
            val location = GeoLocation("mua", lat, lon, zone)

            var block = false
            var resumeAtRawMillis = 0L
            // Yesterday, today and tomorrow are all checked because a window opens on the evening
            // before its first day and closes after its last. Friday at 19:00 is caught through
            // Saturday, at offset +1.
            for (offset in -1..1) {
                // Noon keeps the calendar date stable when days are added, far from the midnight
                // edges where a DST shift could move it.
                val day = noonOf(trustedMillis, zone).apply { add(Calendar.DAY_OF_MONTH, offset) }
                if (!isShabbat(day)) continue

                var first = day.clone() as Calendar
                // Walk back while the previous day also counts, so a Yom Tov joined to Shabbat
                // becomes one window. Each step checks a clone, so first moves only after the
                // earlier day is confirmed.
                while ((first.clone() as Calendar).also { it.add(Calendar.DAY_OF_MONTH, -1) }.let(::isShabbat)) {
                    first.add(Calendar.DAY_OF_MONTH, -1)
                }
                var last = day.clone() as Calendar
                while ((last.clone() as Calendar).also { it.add(Calendar.DAY_OF_MONTH, 1) }.let(::isShabbat)) {
                    last.add(Calendar.DAY_OF_MONTH, 1)
                }

                // start = candle lighting on the day before the first blocked day;
                // end = Havdalah after the last blocked day.
                val lightingDay = (first.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -1) }
                // Candle lighting is taken on the day before the first blocked day, matching the
                // fallback's 15:00 on that same day.
                val candle = candleLightingMillis(location, lightingDay)
                val havdalah = havdalahMillis(location, last)
                // Both times must exist to be used. If either is null, both edges come from the
                // fixed window, so the two methods are never mixed.
                val (start, end) = if (candle != null && havdalah != null) {
                    candle to havdalah
                } else {
                    shabbatWindow(first, last, zone) // fallback when the times can't be calculated
                }

                // The range is inclusive, so the exact end instant still blocks. The first
                // matching window wins, and its end becomes resumeAt.
                if (trustedMillis in start..end) {
                    block = true
                    resumeAtRawMillis = end
                    break
                }
            }
            block to resumeAtRawMillis
        } catch (t: Throwable) {
            SafeReporter.reportError(t)
            false to 0L
        }
    }
}
