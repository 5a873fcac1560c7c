package com.jetbrains.rdserver.debugger

/** The backend's debugger host; its flow flag says how debug sessions reach clients: 0 (the default) follows the host mode. */
class BackendDebuggerHost {
  companion object {
    @Volatile
    private var flow = 0

    @JvmStatic
    fun flowFlag(): Int = flow

    @JvmStatic
    fun setFlowFlag(value: Int) {
      flow = value
    }
  }
}
