package ads.gate

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest

// Device probes used to recognise test devices and emulators.
internal object DeviceEnvironment {

    /**
     * Null and this all-zero id are rejected in isKnownEmulatorId before the set lookup.
     */
    private const val ZERO_AD_ID = "00000000-0000-0000-0000-000000000000"

    // Advertising ids of known emulators. Ids are lowercased before lookup,
    // so they are stored lowercase.
    private val knownEmulatorIds: Set<String> = setOf(
        "081341a9-2a36-496b-8c08-d091a6c0161f",
    )

    /**
     * Any throw while reading the setting yields null rather than reaching the caller.
     */
    fun getAndroidId(context: Context): String? = try {
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    } catch (_: Throwable) {
        null
    }

    fun getAdvertisingId(context: Context): String? = try {
        // Any throw from the lookup yields null, so callers must handle a missing id.
        AdvertisingIdClient.getAdvertisingIdInfo(context).id
    } catch (_: Throwable) {
        null
    }

    /** The given id, plus the MD5 of [androidId] when running on an emulator. */
    fun collectIds(id: String?, isEmulator: Boolean, androidId: String?): List<String> = buildList(2) {
        // Null or empty inputs are skipped, so the list holds zero, one or two entries.
        if (!id.isNullOrEmpty()) add(id)
        if (isEmulator && !androidId.isNullOrEmpty()) add(md5Hex(androidId))
    }

    fun isEmulator(hardware: String?, product: String?): Boolean {
        // Null fields become empty strings and never match; hardware must match exactly, while
        // product matches by substring.
        val hw = (hardware ?: "").lowercase()
        val pr = (product ?: "").lowercase()
        return hw == "ranchu" || hw == "goldfish" ||
            pr.contains("sdk_gphone") ||
            pr.contains("sdk_google")
    }

    fun isKnownEmulatorId(id: String?): Boolean =
        id != null && id != ZERO_AD_ID && knownEmulatorIds.contains(id.lowercase())

    fun isTestFlagSet(context: Context): Boolean = try {
        // Any non-zero value counts as set; an absent setting reads as 0.
        Settings.Global.getInt(context.contentResolver, "pridalor_test", 0) != 0
    } catch (_: Throwable) {
        false
    }

    fun isDebuggable(context: Context): Boolean = try {
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    } catch (_: Throwable) {
        false
    }

    fun isAdbEnabled(context: Context): Boolean = try {
        // Only exactly 1 counts as enabled.
        Settings.Global.getInt(context.contentResolver, Settings.Global.ADB_ENABLED, 0) == 1
    } catch (_: Throwable) {
        false
    }

    /**
     * True when the test setting is on, the device is an emulator, or the app
     * is debuggable.
     */
    fun isTestEnvironment(context: Context): Boolean =
        isTestFlagSet(context) || isEmulator(Build.HARDWARE, Build.PRODUCT) || isDebuggable(context)

    /** Upper-case hex MD5 of [s]. */
    fun md5Hex(s: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(s.toByteArray())
        // Each byte becomes two digits, so the result is always 32 characters; a byte of 0x0A
        // becomes "0A".
        return digest.joinToString("") { "%02X".format(it) }
    }
}
