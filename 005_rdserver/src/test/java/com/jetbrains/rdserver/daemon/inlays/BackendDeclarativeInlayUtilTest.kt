/*
 * Tests needsFrontendUpdate, which compares the old and new declarative inlay lists and reports
 * whether the frontend must receive the new ones. Position and some tag differences are ignored,
 * while list size, tooltip, text, other tags and action content count as changes.
 */
package com.jetbrains.rdserver.daemon.inlays

import com.intellij.codeInsight.hints.declarative.InlayActionData
import com.intellij.codeInsight.hints.declarative.impl.ActionWithContent
import com.intellij.codeInsight.hints.declarative.impl.InlayData
import com.intellij.codeInsight.hints.declarative.impl.util.TinyTree
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BackendDeclarativeInlayUtilTest {
  /**
   * Builds one inlay whose tree holds three children under the root: a child tagged collapseTag, a
   * text child tagged 1 and, when action is given, a child tagged 2.
   */
  private fun inlay(text: String = "a", collapseTag: Byte = 6, tooltip: String? = "t", position: Int = 0, action: Any? = null) =
    InlayData(position, tooltip, "format", TinyTree<Any?>(0, null).apply {
      add(0, collapseTag, null)
      add(0, 1, text)
      if (action != null) add(0, 2, action)
    }, "provider", false, null)

  @Test
  fun `same inlays at other positions or in another collapse state need no update`() {
    // Moving the inlay to position 5 and changing tag 6 to 9 counts as no change, while tag 3 in
    // the second test does.
    assertFalse(needsFrontendUpdate(listOf(inlay()), listOf(inlay(position = 5, collapseTag = 9))))
    val action = InlayActionData("p", "h")
    // The two actions differ only in the first argument of InlayActionData and share the handler
    // "h" and the content "c", so no update is needed.
    assertFalse(needsFrontendUpdate(listOf(inlay(action = ActionWithContent(action, "c"))),
                                    listOf(inlay(action = ActionWithContent(InlayActionData("q", "h"), "c")))))
  }

  @Test
  fun `size, tooltip, text, tags or action content differences need an update`() {
    // One inlay against two is a size difference.
    assertTrue(needsFrontendUpdate(listOf(inlay()), listOf(inlay(), inlay())))
    assertTrue(needsFrontendUpdate(listOf(inlay()), listOf(inlay(tooltip = "other"))))
    assertTrue(needsFrontendUpdate(listOf(inlay()), listOf(inlay(text = "b"))))
    assertTrue(needsFrontendUpdate(listOf(inlay()), listOf(inlay(collapseTag = 3))))
    val action = InlayActionData("p", "h")
    // The same action data with content "c" changed to "d" needs an update.
    assertTrue(needsFrontendUpdate(listOf(inlay(action = ActionWithContent(action, "c"))),
                                   listOf(inlay(action = ActionWithContent(action, "d")))))
  }
}
