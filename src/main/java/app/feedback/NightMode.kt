package app.feedback

import android.content.Context
import android.content.res.Configuration

/**
 * Whether the current configuration is in night mode (dark).
 */
internal fun Context.isNightMode(): Boolean =
  resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
    Configuration.UI_MODE_NIGHT_YES
