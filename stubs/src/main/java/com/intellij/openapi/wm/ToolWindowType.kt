// Stand-in for the IDE host: how a tool window is placed.
package com.intellij.openapi.wm

enum class ToolWindowType { DOCKED, FLOATING, SLIDING, WINDOWED }
