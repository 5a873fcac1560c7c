package com.jetbrains.thinclient.unattendedHost

import com.intellij.openapi.components.service
import com.jetbrains.codeWithMe.model.UnattendedHostControlModel
import com.jetbrains.rd.util.reactive.Property

/** The frontend's connection to the unattended host's control model, while one is open. */
class ThinClientUnattendedHostControlHost {
  class Session(val model: UnattendedHostControlModel)

  val session: Property<Session?> = Property(null)

  companion object {
    fun getInstance(): ThinClientUnattendedHostControlHost = service()
  }
}
