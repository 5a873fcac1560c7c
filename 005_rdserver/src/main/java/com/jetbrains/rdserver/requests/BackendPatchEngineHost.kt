package com.jetbrains.rdserver.requests

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.requests.RdPatchEngine
import kotlinx.coroutines.CoroutineScope

/** A client's patch engine and the scope that patch sessions run in while the client is connected. */
class BackendPatchEngineHost(val scope: CoroutineScope) {
  val engine = RdPatchEngine()

  companion object {
    fun getInstance(session: ClientAppSession): BackendPatchEngineHost = session.getService(BackendPatchEngineHost::class.java)
  }
}

fun ClientAppSession.getEngine(): RdPatchEngine = BackendPatchEngineHost.getInstance(this).engine
