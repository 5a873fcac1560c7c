// Stand-in for the IDE host: the action a declarative inlay runs when clicked.
package com.intellij.codeInsight.hints.declarative

data class InlayActionData(val payload: Any?, val handlerId: String)
