// Stand-in for the IDE host: answering a protocol call with a suspending handler under the client id it was set with.
package com.intellij.openapi.rd.util

import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.asContextElement
import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.withContext

/** Answers each request with [handler], given a lifetime that ends when the answer is given. */
fun <TReq, TRes> RdCall<TReq, TRes>.setSuspendPreserveClientId(handler: suspend (Lifetime, TReq) -> TRes) {
  val clientId = ClientId.currentOrNull
  set { request ->
    val lifetime = LifetimeDefinition()
    try {
      withContext(clientId?.asContextElement() ?: EmptyCoroutineContext) { handler(lifetime, request) }
    }
    finally {
      lifetime.terminate()
    }
  }
}
