package com.jetbrains.rdserver.options

object BackendRemoteSettingsHost {
  /** Client property set (to true) on the root pane of a window that hosts settings shown to a remote client. */
  const val SETTINGS_HOST_WINDOW_KEY: String = "BackendRemoteSettingsHost.settingsHostWindow"
}
