/*
 * Works out which store key describes where the app was installed from. detectSource returns the
 * forced value when one is set; otherwise it reads a key recorded by InstallStore through
 * reflection and passes it to pickSource together with a runtime classification of the installer
 * package and device manufacturer. The recorded key wins only when it is a known key other than
 * "other". Reflection or package-manager failures become null, which falls through to the runtime
 * result.
 */
package app.billing

import android.content.Context
import android.os.Build
import com.pridalor.feedback.InstallStore

/**
 * Classifies the app's install source into one of the store keys.
 */
internal object InstallSourceDetector {

    private val PLAY_STORES = setOf("com.android.vending", "com.google.android.feedback")
    private val AMAZON_STORES = setOf("com.amazon.venezia", "com.amazon.appmanager", "com.amazon.mShop.android.shopping")
    private val HUAWEI_STORES = setOf("com.huawei.appmarket")
    private val SAMSUNG_STORES = setOf("com.sec.android.app.samsungapps")
    private val XIAOMI_STORES = setOf("com.xiaomi.mipicks", "com.xiaomi.market", "com.xiaomi.discover")

    private val SYSTEM_INSTALLERS = setOf(
        "com.android.shell", "com.android.packageinstaller",
        "com.google.android.packageinstaller", "com.samsung.android.packageinstaller",
        "com.miui.packageinstaller"
    )

    /** When set, returned by [detectSource] instead of the detected source. */
    @Volatile private var forced: String? = null

    fun setForcedSource(source: String?) {
        forced = source
    }

    fun detectSource(context: Context): String {
        // A forced value skips both the reflective lookup and the package-manager query.
        forced?.let { return it }

        // Store key recorded by InstallStore, looked up reflectively.
        val recorded = try {
            // Any exception here, including a missing method, is caught below and treated as no
            // recorded key.
            val store = InstallStore::class.java.getMethod("of", Context::class.java).invoke(null, context)
            store?.javaClass?.getMethod("getKey")?.invoke(store) as? String
        } catch (_: Throwable) {
            null
        }

        return pickSource(recorded, classifyInstaller(getInstallerPackage(context), Build.MANUFACTURER))
    }

    fun getInstallerPackage(context: Context): String? {
        return try {
            val pkg = context.packageManager
            val name = context.packageName
            // API 30 and above use getInstallSourceInfo; older versions use the deprecated call.
            // Any exception returns null, and classifyInstaller reports null as "sideload".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pkg.getInstallSourceInfo(name).installingPackageName
            } else {
                @Suppress("DEPRECATION") pkg.getInstallerPackageName(name)
            }
        } catch (_: Throwable) {
            null
        }
    }

    fun isFromPlayStore(context: Context): Boolean {
        return isPlayStorePackage(getInstallerPackage(context))
    }

    fun isPlayStorePackage(pkg: String?): Boolean {
        return pkg in PLAY_STORES
    }

    // Prefers the recorded store key unless it is missing, unknown or "other";
    // otherwise uses the runtime classification.
    fun pickSource(recorded: String?, runtime: String): String {
        // For example, recorded "other" with runtime "play" gives "play". Recorded "samsung" with
        // runtime "sideload" gives "samsung". An unrecognised recorded key gives the runtime
        // value.
        return if (recorded != null && recorded in SOURCE_KEYS && recorded != "other") recorded else runtime
    }

    fun getSourceKeys(): Set<String> {
        return SOURCE_KEYS
    }

    fun classifyInstaller(installer: String?, manufacturer: String?): String {
        // The first matching branch wins, so a Play installer beats the manufacturer check. A null
        // installer on a device whose manufacturer matches "Amazon" in any letter case gives
        // "amazon", not "sideload".
        return when {
            installer in PLAY_STORES -> "play"
            installer in AMAZON_STORES || manufacturer.equals("Amazon", true) -> "amazon"
            installer in SAMSUNG_STORES -> "samsung"
            installer in HUAWEI_STORES -> "huawei"
            installer in XIAOMI_STORES -> "xiaomi"
            installer.isNullOrEmpty() || installer in SYSTEM_INSTALLERS -> "sideload"
            else -> "other"
        }
    }

    /** Allowed store keys. */
    private val SOURCE_KEYS = setOf("play", "samsung", "amazon", "huawei", "xiaomi", "sideload", "other")
}
