// Stand-in for the IDE host: which protocol entities may be pumped under which modality.
package com.jetbrains.rd.protocol

import com.intellij.openapi.application.ModalityState
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap

class PermittedModalityProtocolEntities private constructor() {
  private val modalities = ConcurrentHashMap<Any, ModalityState>()

  /** Lets [entity] be pumped under [modality] while [lifetime] lives. */
  fun setModalityForPumping(lifetime: Lifetime, entity: Any, modality: ModalityState) {
    lifetime.bracketIfAlive({ modalities[entity] = modality }, { modalities.remove(entity) })
  }

  companion object {
    private val instance = PermittedModalityProtocolEntities()
    @JvmStatic fun getInstance(): PermittedModalityProtocolEntities = instance
  }
}
