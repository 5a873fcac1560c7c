package com.jetbrains.rdserver.debugger

import com.intellij.idea.AppMode
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.PlatformUtils
import com.intellij.xdebugger.impl.XDebuggerSplitModeEnabler

class RemDevServerSplitDebuggerModeEnabler : XDebuggerSplitModeEnabler {
  companion object {
    private val splitModeRegistryKey: String = decodeKey("")

    // The registry key is stored XOR-encoded with a repeating 7-value key
    private fun decodeKey(encoded: String): String {
      val chars = encoded.toCharArray()
      for (index in chars.indices) {
        val key = when (index % 7) {
          0 -> 51
          1 -> 37
          2 -> 52
          3 -> 22
          4 -> 17
          5 -> 21
          else -> 122
        }
        chars[index] = (chars[index].code xor (56 xor key)).toChar()
      }
      return String(chars).intern()
    }
  }

  override fun useSplitDebuggerMode(): Boolean {
    val mode = BackendDebuggerHost.flowFlag()
    return when {
      // not running as a remote dev host
      mode != 0 && !AppMode.isRemoteDevHost() -> false
      // remote dev host, but not an IntelliJ product
      mode != 0 && !PlatformUtils.isIntelliJ() -> false
      mode == 0 -> AppMode.isRemoteDevHost()
      else -> Registry.`is`(splitModeRegistryKey)
    }
  }
}
