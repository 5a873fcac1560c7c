package com.jetbrains.rdserver.core

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.jetbrains.rd.ide.model.Solution
import java.util.concurrent.ConcurrentHashMap

@Service(Service.Level.PROJECT)
internal class ProjectProtocolModels {
  val models = ConcurrentHashMap<ClientId, Solution>()
}

/** The protocol model of the project for this session's client, one per client. */
val ClientProjectSession.protocolModel: Solution
  get() = project.getService(ProjectProtocolModels::class.java).models.computeIfAbsent(clientId) { Solution() }
