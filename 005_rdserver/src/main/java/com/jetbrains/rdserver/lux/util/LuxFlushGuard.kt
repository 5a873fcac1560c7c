package com.jetbrains.rdserver.lux.util

import com.intellij.idea.AppMode

/** The flush watchdog guards lux windows only where they are shown to clients: on a remote development host. */
fun isGuardActive(): Boolean = AppMode.isRemoteDevHost()
