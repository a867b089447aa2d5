package app.feedback

import com.pridalor.feedback.MinVersionRule
import com.pridalor.feedback.RemoteBodyCache

// Decides whether this app version is below the minimum version published for its package.
// Absent/empty rule == app supported.
internal class MinVersionResolver(
  private val packageName: String,
  private val versionCode: Long,
  private val languageTags: List<String>,
  private val cache: RemoteBodyCache,
  private val cacheTtlMillis: Long = 86_400_000L, // one day
) {
  /**
   * Returns the applicable rule, or null when this version is supported.
   */
  fun resolveRule(): MinVersionRule? {
    // A fresh cached body that says "supported" is trusted as is.
    cache.readFresh(cacheTtlMillis)?.let { body ->
      val rule = MinVersionParser.parseRule(body, packageName, languageTags)
      // Only a fresh "supported" verdict short-circuits; a cached "below minimum" is rechecked so
      // a lowered minimum applies before the TTL runs out.
      if (!MinVersionParser.isBelowMinVersion(versionCode, rule)) return null
    }
    // Cache absent or says "below minimum": decide on a freshly fetched body.
    val fresh = cache.fetchAndStore() ?: return null
    val rule = MinVersionParser.parseRule(fresh, packageName, languageTags)
    return if (MinVersionParser.isBelowMinVersion(versionCode, rule)) rule else null
  }
}
