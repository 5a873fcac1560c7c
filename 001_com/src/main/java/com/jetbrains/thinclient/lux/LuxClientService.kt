package com.jetbrains.thinclient.lux

import com.intellij.openapi.components.service
import com.intellij.platform.split.connection.X.c.WireStats

/** The client side of lux: the backend windows shown here share it. */
class LuxClientService {
  /** The statistics of the wire, when the connection gathers them. */
  @Volatile
  var wireStats: WireStats? = null

  companion object {
    fun getInstance(): LuxClientService = service()
  }
}
