// Stand-in for the IDE host: the port forwarding part of the client protocol model.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.reactive.Signal

class PortForwardingModel {
  /** Asks the client to open the URL in its browser. */
  val openUrlInBrowser: Signal<String> = Signal()
}

val IProtocol.portForwardingModel: PortForwardingModel
  get() = getOrCreateExtension(PortForwardingModel::class.java) { PortForwardingModel() }
