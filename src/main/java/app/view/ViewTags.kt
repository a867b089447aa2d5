/*
 * Keeps a ViewTagHolder on each view under a tag key and disposes the holders across a whole view
 * tree or a group's direct children.
 */
package app.view

import android.view.View
import android.view.ViewGroup
import app.view.traversal.ViewGroups
import app.view.traversal.ViewTree

private val tagKey = ViewTagKeys.holder
private val flagKey = ViewTagKeys.flag

fun View.disposeDescendants() {
    for (child in ViewTree.viewTree(this)) {
        holderOf(child).dispose()
    }
}

fun ViewGroup.disposeChildren() {
    for (child in ViewGroups.children(this)) {
        holderOf(child).dispose()
    }
}

/**
 * Creates and stores a holder when none exists, so disposing a view may first attach a fresh one.
 */
private fun holderOf(view: View): ViewTagHolder {
    var existing = view.getTag(tagKey) as ViewTagHolder?
    if (existing == null) {
        existing = ViewTagHolder()
        view.setTag(tagKey, existing)
    }
    return existing
}

fun View.setFlag(flag: Boolean) {
    setTag(flagKey, flag)
}
