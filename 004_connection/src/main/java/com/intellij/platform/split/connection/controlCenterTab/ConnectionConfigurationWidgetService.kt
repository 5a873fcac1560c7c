package com.intellij.platform.split.connection.controlCenterTab

import com.intellij.openapi.components.Service
import com.intellij.util.application

/** Whether the connection configuration widget applies its settings; each switch is published on the listener topic. */
@Service(Service.Level.APP)
class ConnectionConfigurationWidgetService {
  @Volatile
  var isEnabled: Boolean = false
    set(value) {
      if (field == value) return
      field = value
      application.messageBus.syncPublisher(ConnectionConfigurationWidgetInternalListener.TOPIC).onStateChanged(value)
    }
}
