// Stand-in for the IDE host: a suggestion to forward a port, and the data key an action finds it under.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

import com.intellij.openapi.actionSystem.DataKey

class Suggestion(val port: Int)

object PortForwardingDataKeys {
  @JvmField val SUGGESTION: DataKey<Suggestion> = DataKey.create("PortForwardingSuggestion")
}
