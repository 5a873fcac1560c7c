/*
 * Tests when the debugger runs in split mode. The AfterEach reset clears the remote dev host flag,
 * the flow flag and the idea.platform.prefix system property. All three are process-wide and would
 * otherwise carry into the next test.
 */
package com.jetbrains.rdserver.debugger

import com.intellij.idea.AppMode
import com.intellij.xdebugger.impl.XDebuggerSplitModeEnabler
import java.util.MissingResourceException
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RemDevServerSplitDebuggerModeEnablerTest {
  @AfterEach
  fun reset() {
    AppMode.setRemoteDevHost(false)
    BackendDebuggerHost.setFlowFlag(0)
    System.clearProperty("idea.platform.prefix")
  }

  @Test
  fun `by default the registered enabler asks for split mode on a remote dev host only`() {
    // With the flow flag at 0, the registered enabler follows only the remote dev host flag.
    assertFalse(XDebuggerSplitModeEnabler.isSplitDebuggerMode())
    AppMode.setRemoteDevHost(true)
    assertTrue(XDebuggerSplitModeEnabler.isSplitDebuggerMode())
  }

  @Test
  fun `with a flow flag it needs a remote dev host of an IntelliJ product, then reads the hidden registry key`() {
    // With flow flag 1, the checks run in order. It returns false on a non-remote host and false
    // under the PyCharmCore prefix. Only the Idea prefix reaches the registry read, which throws
    // MissingResourceException here.
    BackendDebuggerHost.setFlowFlag(1)
    val enabler = RemDevServerSplitDebuggerModeEnabler()
    assertFalse(enabler.useSplitDebuggerMode())
    AppMode.setRemoteDevHost(true)
    System.setProperty("idea.platform.prefix", "PyCharmCore")
    assertFalse(enabler.useSplitDebuggerMode())
    System.setProperty("idea.platform.prefix", "Idea")
    assertThrows(MissingResourceException::class.java) { enabler.useSplitDebuggerMode() }
  }
}
