package com.jetbrains.rdserver.core

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.framework.IProtocol

/** The protocol of the client's connection, one per session. */
val ClientAppSession.protocol: IProtocol
  get() = getService(IProtocol::class.java)
