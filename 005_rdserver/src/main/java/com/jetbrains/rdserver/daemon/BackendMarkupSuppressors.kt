package com.jetbrains.rdserver.daemon

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap

/** Holds back sending a client markup updates while something asks for it. */
class BackendMarkupSuppressors {
  class Suppressor {
    private val reasons = ConcurrentHashMap<Any, String>()

    val isSuppressed: Boolean get() = reasons.isNotEmpty()

    /** Suppresses markup updates for [reason] until [lifetime] ends. */
    fun suppress(lifetime: Lifetime, reason: String) {
      val token = Any()
      reasons[token] = reason
      lifetime.onTermination { reasons.remove(token) }
    }
  }

  val globalSuppressor = Suppressor()

  companion object {
    fun getInstance(session: ClientAppSession): BackendMarkupSuppressors = session.getService(BackendMarkupSuppressors::class.java)
  }
}
