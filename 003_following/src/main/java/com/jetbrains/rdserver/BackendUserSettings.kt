package com.jetbrains.rdserver

/** The settings of the user who runs the backend. */
object BackendUserSettings {
  fun getHostUserName(): String = System.getProperty("user.name")
}
