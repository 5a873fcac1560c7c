// Stand-in for the IDE host: the mode the application runs in.
package com.intellij.idea

object AppMode {
  @Volatile
  private var remoteDevHost = false

  @JvmStatic
  fun isRemoteDevHost(): Boolean = remoteDevHost

  @JvmStatic
  fun setRemoteDevHost(value: Boolean) {
    remoteDevHost = value
  }
}
