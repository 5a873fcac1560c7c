// Stand-in for the IDE host: what an intention's preview shows.
package com.intellij.codeInsight.intention.preview

interface IntentionPreviewInfo {
  /** An HTML description. */
  class Html(val content: String) : IntentionPreviewInfo

  /** The text of a file before and after the change. */
  class CustomDiff(val fileName: String?, val originalText: String, val modifiedText: String) : IntentionPreviewInfo

  companion object {
    /** Nothing to show. */
    @JvmField
    val EMPTY: IntentionPreviewInfo = object : IntentionPreviewInfo {
      override fun toString() = "EMPTY"
    }
  }
}
