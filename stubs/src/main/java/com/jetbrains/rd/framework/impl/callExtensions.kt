// Stand-in for the IDE host: starting a protocol call and handling only its success.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime

/** Starts the call; [onSuccess] gets its result if it succeeds, on the thread that finished it. */
fun <TReq, TRes> RdCall<TReq, TRes>.startAndAdviseSuccess(request: TReq, onSuccess: (TRes) -> Unit) {
  startAndAdviseOn(Lifetime.Eternal, { it() }, request) { result ->
    if (result is RdTaskResult.Success) onSuccess(result.value)
  }
}
