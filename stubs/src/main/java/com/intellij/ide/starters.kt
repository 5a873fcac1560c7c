// Stand-in for the IDE host: finds the application starters registered under a command name.
package com.intellij.ide

import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.extensions.PluginDescriptor

private const val APP_STARTER = "com.intellij.appStarter"

fun findStarter(key: String): ApplicationStarter? {
  // Builds a new starter on each call, unlike the IDE, which creates each registered starter once
  // and reuses it.
  val entry = PluginDescriptor.entries(APP_STARTER).firstOrNull { it["id"] == key } ?: return null
  return Class.forName(entry["implementation"]).getDeclaredConstructor().newInstance() as ApplicationStarter
}

fun getCommandNameFromExtension(starter: ApplicationStarter): String? =
  PluginDescriptor.entries(APP_STARTER).firstOrNull { it["implementation"] == starter.javaClass.name }?.get("id")

/** Events of the application's life. */
interface AppLifecycleListener {
  fun appFrameCreated(commandLineArgs: List<String>) {}
  fun appStarted() {}
  fun appWillBeClosed(isRestart: Boolean) {}

  companion object {
    @JvmField val TOPIC = com.intellij.util.messages.Topic("AppLifecycleListener", AppLifecycleListener::class.java)
  }
}
