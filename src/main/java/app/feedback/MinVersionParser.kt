package app.feedback

import com.pridalor.feedback.MinVersionRule
import kotlin.math.floor
import org.json.JSONObject

// Pure, side-effect-free interpretation of the min-version payload. Unknown
// top-level keys and unknown per-package keys are ignored (forward compatibility).
internal object MinVersionParser {
  fun isValidJson(body: String): Boolean =
    runCatching { JSONObject(body) }.isSuccess

  fun parseRule(body: String?, packageName: String, languageTags: List<String>): MinVersionRule? {
    if (body == null) return null
    // Malformed JSON or a non-object body makes the whole parse yield null, which means no gate.
    return runCatching {
      // The inline return leaves parseRule directly. minVersionCode 42 or 42.0 gates at 42; "42",
      // 1.5, NaN or 0 yield null.
      val entry = JSONObject(body).optJSONObject(packageName) ?: return null
      // Numeric-only minVersionCode: a string "abc" or fractional 1.5 must not silently gate.
      // Absent/non-numeric/<=0 == no gate.
      val code = when (val v = entry.opt("minVersionCode")) {
        is Int -> v.toLong()
        is Long -> v
        is Number -> v.toDouble().let { d -> if (d == floor(d) && !d.isInfinite()) d.toLong() else null }
        else -> null
      }?.takeIf { it > 0 } ?: return null
      // A per-language message object is turned into a map for the locale lookup.
      val message = when (val m = entry.opt("message")) {
        is String -> m
        is JSONObject -> m.keys().asSequence().associateWith { m.opt(it) }
        else -> null
      }
      // The localized message is cut to 600 characters; a rule without a matching message keeps a
      // null message.
      MinVersionRule(code, LocaleTags.findLocalizedString(message, languageTags)?.take(600))
    }.getOrNull()
  }

  /** An absent rule means supported. */
  fun isBelowMinVersion(versionCode: Long, rule: MinVersionRule?): Boolean =
    rule != null && versionCode < rule.minVersionCode
}
