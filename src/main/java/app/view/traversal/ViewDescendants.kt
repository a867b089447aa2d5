package app.view.traversal

import android.view.View
import android.view.ViewGroup

/**
 * Maps a [View] to an iterator over its own children. A leaf (any non-[ViewGroup]) yields `null`.
 */
internal val ViewDescendants: Function1<View, Iterator<View>?> = { view ->
  (view as? ViewGroup)?.children()?.iterator()
}
