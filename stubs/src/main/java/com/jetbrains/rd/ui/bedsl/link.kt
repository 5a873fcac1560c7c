// Stand-in for the IDE host: links of the UI model DSL.
package com.jetbrains.rd.ui.bedsl

import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.rd.util.lifetime.Lifetime

fun link(text: String, lifetime: Lifetime, url: String): BeLink = BeLink(text, url)

fun link(text: String, lifetime: Lifetime, action: () -> Unit): BeLink =
  BeLink(text, null).apply { clicked.advise(lifetime) { action() } }
