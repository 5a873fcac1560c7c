/*
 * Decides whether recomputed inlay data differs from what the frontend already shows, by comparing
 * lists index by index and then each item's tooltip, tree, hint format and disabled flag.
 */
package com.jetbrains.rdserver.daemon.inlays

import com.intellij.codeInsight.hints.declarative.InlayActionData
import com.intellij.codeInsight.hints.declarative.impl.ActionWithContent
import com.intellij.codeInsight.hints.declarative.impl.InlayData
import com.intellij.codeInsight.hints.declarative.impl.util.TinyTree

/**
 * A length change counts as an update; otherwise the first differing pair at the same index
 * returns true.
 */
internal fun needsFrontendUpdate(old: List<InlayData>, list: List<InlayData>): Boolean {
  if (old.size != list.size) return true
  for (i in old.indices) {
    if (needsFrontendUpdate(old[i], list[i]))
      return true
  }
  return false
}

private fun needsFrontendUpdate(old: InlayData, data: InlayData): Boolean {
  // Positions and payloads are not compared.

  if (old.tooltip != data.tooltip) return true

  if (needsFrontendUpdate(old.tree, data.tree)) return true

  if (old.hintFormat != data.hintFormat) return true
  if (old.disabled != data.disabled) return true

  return false
}

private fun needsFrontendUpdate(old: TinyTree<Any?>, tree: TinyTree<Any?>): Boolean {
  return !old.isSameAs(tree,
    { a, b ->
      // Collapse state tags are treated as equal to each other regardless of their exact value.
      if (a.isCollapseStateInlayTag()) b.isCollapseStateInlayTag() else a == b
    },
    { a, b ->
      when {
        a is String -> a == b
        a is ActionWithContent -> b is ActionWithContent && a.content == b.content
        // Other action data matches on type alone, and any other non-null value is always reported
        // as changed.
        a is InlayActionData -> b is InlayActionData
        else -> a == null && b == null
      }
    })
}

/**
 * Tag bytes 6 through 9 all count as collapse-state tags, so switching among them alone never
 * forces an update.
 */
private fun Byte.isCollapseStateInlayTag(): Boolean = this in 6..9
