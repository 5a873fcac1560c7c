package com.intellij.platform.split.connection.X.c

/** How the wire statistics are gathered. */
enum class WireStatsMode { PerEntity }
