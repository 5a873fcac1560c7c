// Stand-in for the IDE host: a declarative inlay's presentation as the backend sends it, and an action with its content.
package com.intellij.codeInsight.hints.declarative.impl

import com.intellij.codeInsight.hints.declarative.InlayActionData
import com.intellij.codeInsight.hints.declarative.impl.util.TinyTree

data class InlayData(
  val position: Any?,
  val tooltip: String?,
  val hintFormat: Any?,
  val tree: TinyTree<Any?>,
  val providerId: String,
  val disabled: Boolean,
  val payloads: List<Any?>?,
)

data class ActionWithContent(val actionData: InlayActionData, val content: Any)
