package app.feedback

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.pridalor.feedback.InstallStore

/**
 * Builds the list of fallback URIs to try when opening a store, in priority order.
 * Pure JVM — the Android `Context`/`Intent` plumbing is the only part isolated in
 * [openFirstAvailable].
 */
object StoreLinks {
  const val PLAY_PACKAGE = "com.android.vending"

  // Rating on Play opens the developer's profile page.
  const val PLAY_DEVELOPER_PAGE =
    "https://play.google.com/store/apps/developer?id=ExampleStudio"

  const val WEBSITE = "https://examplestudio.example"

  /** Ordered fallback chain to *rate* the app. */
  fun ratingLinks(store: InstallStore, selfPackage: String): List<String> = when (store) {
    InstallStore.PLAY -> listOf(PLAY_DEVELOPER_PAGE)
    // Samsung is ratable but gets no candidates here, so openFirstAvailable returns false for it.
    InstallStore.SAMSUNG -> emptyList()
    // The https web product page is the fallback when amzn:// can't be opened.
    InstallStore.AMAZON -> listOf(
      "amzn://apps/android?p=$selfPackage&showAll=1",
      "https://www.amazon.com/gp/mas/dl/android?p=$selfPackage&showAll=1",
    )
    // No rating candidates for these stores; an empty list makes openFirstAvailable return false.
    InstallStore.HUAWEI, InstallStore.XIAOMI, InstallStore.OTHER -> emptyList()
  }

  /**
   * Whether rating is offered for this store: Play, Samsung, Amazon and Huawei are;
   * [InstallStore.XIAOMI] and [InstallStore.OTHER] are not.
   */
  fun isRatable(store: InstallStore): Boolean = when (store) {
    InstallStore.PLAY, InstallStore.SAMSUNG, InstallStore.AMAZON, InstallStore.HUAWEI -> true
    InstallStore.XIAOMI, InstallStore.OTHER -> false
  }

  /**
   * Store-scoped links to the detail page of [pkg], in priority order: the store's own scheme
   * first, then its web page where one exists.
   */
  fun detailLinks(store: InstallStore, pkg: String): List<String> = when (store) {
    // The scheme link comes first; the https page is the fallback when no store app handles the
    // scheme.
    InstallStore.PLAY -> listOf("market://details?id=$pkg", "https://play.google.com/store/apps/details?id=$pkg")
    InstallStore.SAMSUNG -> listOf("samsungapps://ProductDetail/$pkg", "https://galaxystore.samsung.com/detail/$pkg")
    InstallStore.AMAZON -> listOf("amzn://apps/android?p=$pkg", "https://www.amazon.com/gp/mas/dl/android?p=$pkg")
    InstallStore.HUAWEI -> listOf("appmarket://details?id=$pkg")
    InstallStore.XIAOMI -> listOf("mimarket://details?id=$pkg")
    InstallStore.OTHER -> emptyList()
  }

  /**
   * Web detail page of [pkg] in [store], or [WEBSITE] for stores without one.
   */
  fun detailPage(store: InstallStore, pkg: String): String = when (store) {
    InstallStore.PLAY -> "https://play.google.com/store/apps/details?id=$pkg"
    InstallStore.SAMSUNG -> "https://galaxystore.samsung.com/detail/$pkg"
    InstallStore.AMAZON -> "https://www.amazon.com/gp/mas/dl/android?p=$pkg"
    InstallStore.HUAWEI, InstallStore.XIAOMI, InstallStore.OTHER -> WEBSITE
  }

  /**
   * Tries each URI in order; for `market://` links sets `setPackage(PLAY_PACKAGE)`, and adds
   * `FLAG_ACTIVITY_NEW_TASK` only when [ctx] isn't an Activity.
   * Returns `true` on the first success, `false` if every candidate throws.
   */
  fun openFirstAvailable(ctx: Context, urls: List<String>): Boolean {
    for (url in urls) {
      try {
        // Uri.parse does not validate, so a malformed link only fails at startActivity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (url.startsWith("market://")) intent.setPackage(PLAY_PACKAGE)
        // Android requires NEW_TASK when starting an activity from a non-Activity context.
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
        return true
      } catch (e: ActivityNotFoundException) {
        // Try next candidate.
      } catch (e: SecurityException) {
        // Try next candidate.
      }
    }
    // Also reached for an empty list.
    return false
  }
}
