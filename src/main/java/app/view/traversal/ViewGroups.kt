package app.view.traversal

import android.view.View
import android.view.ViewGroup

/**
 * Immediate children of [this], in child order.
 */
fun ViewGroup.children(): Sequence<View> = object : Sequence<View> {
  override fun iterator(): Iterator<View> = childIterator()
}

/**
 * Every descendant of [this], each child's own subtree opened through [ViewDescendants].
 */
fun ViewGroup.descendants(): Sequence<View> = object : Sequence<View> {
  override fun iterator(): Iterator<View> =
    FlatteningIterator(children().iterator(), ViewDescendants)
}

/**
 * Reads childCount on every hasNext, so children added or removed during iteration change what is
 * still yielded.
 */
fun ViewGroup.childIterator(): MutableIterator<View> = object : MutableIterator<View> {
  private var index = 0
  override fun hasNext(): Boolean = index < childCount
  override fun next(): View = getChildAt(index++) ?: throw IndexOutOfBoundsException()

  /**
   * Removes the child last returned by [next] from this group.
   */
  override fun remove() {
    // Stepping the index back first makes the next call to next() return the child that moved into
    // the removed slot.
    removeViewAt(--index)
  }
}
