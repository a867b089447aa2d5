package com.pridalor.feedback

import android.content.Context
import android.os.Build

/**
 * Where the app was installed from, used to route store actions to that store.
 *
 * Detection looks at the installer package, not at the build flavor.
 */
enum class InstallStore(val key: String) {
    PLAY("play"),
    SAMSUNG("samsung"),
    AMAZON("amazon"),
    HUAWEI("huawei"),
    XIAOMI("xiaomi"),
    /** Any installer not listed above, or none. */
    OTHER("other");

    companion object {
        /** Set through [override]; takes precedence over detection. */
        @Volatile private var forced: InstallStore? = null

        /**
         * A null or unlisted installer package maps to OTHER. Amazon and Xiaomi each accept
         * several installer packages.
         */
        @JvmStatic
        fun fromInstaller(pkg: String?): InstallStore = when (pkg) {
            "com.android.vending" -> PLAY
            "com.sec.android.app.samsungapps" -> SAMSUNG
            "com.amazon.venezia", "com.amazon.appmanager" -> AMAZON
            "com.huawei.appmarket" -> HUAWEI
            "com.xiaomi.mipicks",
            "com.xiaomi.market",
            "com.xiaomi.discover" -> XIAOMI
            else -> OTHER
        }

        /** Who installed us: `getInstallerPackageName` on API<30, install source info on API 30+. */
        fun installerPackage(ctx: Context): String? = runCatching {
            // Any exception from either lookup becomes null through runCatching, and fromInstaller
            // maps null to OTHER.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ctx.packageManager.getInstallSourceInfo(ctx.packageName).installingPackageName
            } else {
                @Suppress("DEPRECATION")
                ctx.packageManager.getInstallerPackageName(ctx.packageName)
            }
        }.getOrNull()

        /**
         * A store set through override wins. Otherwise the installer package is read again on
         * every call, because nothing here caches it.
         */
        @JvmStatic
        fun of(context: Context): InstallStore = forced ?: fromInstaller(installerPackage(context))

        /** Forces the detected store; `null` restores detection. */
        @JvmStatic
        fun override(store: InstallStore?) { forced = store }
    }
}
