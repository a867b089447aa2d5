package app.view.traversal

import android.view.View
import android.view.ViewGroup

/**
 * [this] followed, when it is a [ViewGroup], by every one of its descendants.
 */
fun View.viewTree(): Sequence<View> = sequence {
  // The root comes first, so a leaf yields only itself.
  yield(this@viewTree)
  if (this@viewTree is ViewGroup) yieldAll(descendants())
}
