/*
 * Computes an integer test mode once per process and caches it: a debuggable package ending in
 * ".debug" yields 0, otherwise the global setting and an emulator check feed resolveTestMode.
 * isTestDevice is true for any nonzero mode, and ConsentService uses it to allow its region
 * override.
 */
package com.pridalor.firebase.reporting

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.provider.Settings
import java.util.Locale

// Resolves the test mode from debug builds, the global setting and emulator detection.
internal object TestDeviceDetector {
    const val SETTING = "pridalor_test"

    /**
     * The first mode computed is kept for the life of the process, so later changes to the setting
     * are not seen; concurrent first calls may each compute it.
     */
    @Volatile
    private var cachedMode: Int? = null

    internal fun isDebugPackage(
        packageName: String?,
        debuggable: Boolean,
    ): Boolean = debuggable && (packageName ?: "").endsWith(".debug")

    private fun isDebugApp(context: Context?): Boolean {
        return try {
            context != null && isDebugPackage(
                context.packageName,
                context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0,
            )
        } catch (_: Throwable) {
            // Any failure reading package info counts as not a debug app.
            false
        }
    }

    @JvmStatic
    fun isTestDevice(context: Context?): Boolean = getTestMode(context) != 0

    @JvmStatic
    fun getTestMode(context: Context?): Int {
        cachedMode?.let { return it }
        // A debuggable app with the .debug application ID is always off.
        if (isDebugApp(context)) {
            cachedMode = 0
            return cachedMode!!
        }

        val setting = try {
            // Without a context the setting counts as 0, yet an emulator still gives 1, and that
            // result is cached too.
            if (context == null) {
                0
            } else {
                Settings.Global.getInt(context.contentResolver, SETTING, 0)
            }
        } catch (_: Throwable) {
            0
        }

        val resolved = resolveTestMode(
            setting = setting,
            emulator = isEmulator(Build.HARDWARE, Build.PRODUCT),
        )
        cachedMode = resolved
        return resolved
    }

    internal fun resolveTestMode(
        setting: Int,
        emulator: Boolean,
    ): Int = when {
        // Setting 2 wins over everything: setting 0 on an emulator gives 1, setting 2 on real
        // hardware gives 2.
        setting == 2 -> 2
        setting == 1 || emulator -> 1
        else -> 0
    }

    internal fun isEmulator(
        hardware: String?,
        product: String?,
    ): Boolean {
        // Locale.ROOT lowercasing lets "RANCHU" match as well.
        val hw = (hardware ?: "").lowercase(Locale.ROOT)
        val pr = (product ?: "").lowercase(Locale.ROOT)
        return hw == "ranchu" ||
            hw == "goldfish" ||
            pr.contains("sdk_gphone") ||
            pr.contains("sdk_google")
    }
}
