package com.jetbrains.rdserver.links

import com.intellij.openapi.application.ApplicationManager

/** Keeps the links that join this host, once the start has made them. */
class LinkHolder {
  @Volatile
  var pageUrl: String? = null
    private set
  @Volatile
  var gatewayUrl: String? = null
    private set

  fun storeLinks(pageUrl: String, gatewayUrl: String) {
    this.pageUrl = pageUrl
    this.gatewayUrl = gatewayUrl
  }

  companion object {
    fun getInstance(): LinkHolder = ApplicationManager.getApplication().getService(LinkHolder::class.java)
  }
}
