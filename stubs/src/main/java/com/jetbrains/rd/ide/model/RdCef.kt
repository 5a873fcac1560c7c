// Stand-in for the IDE host: the protocol model of a browser whose resources the backend serves.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.RdCall

class RdCefBrowser {
  val resourceRequest: RdCall<RdCefResourceRequest, RdCefResponse> = RdCall()
}

data class RdCefFrame(val identifier: String, val url: String)

data class RdCefHeader(val name: String, val value: String)

data class RdCefRequest(val url: String, val method: String, val referrerUrl: String?, val headers: List<RdCefHeader>)

data class RdCefResourceRequest(val request: RdCefRequest, val frame: RdCefFrame?)

data class RdCefResponse(
  val status: Int,
  val errorCode: Int,
  val statusText: String,
  val mimeType: String,
  val headers: List<RdCefHeader>,
  val length: Int,
  val redirectUrl: String?,
) {
  /** The next chunk of the content, at most as long as the size asked for; a shorter one is the last. */
  val nextDataChunk: RdCall<Int, ByteArray> = RdCall()
}
