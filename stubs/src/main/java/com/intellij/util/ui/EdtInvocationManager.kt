// Stand-in for the IDE host: runs code on the event thread and waits for it.
package com.intellij.util.ui

import javax.swing.SwingUtilities

object EdtInvocationManager {
  @JvmStatic
  fun invokeAndWaitIfNeeded(runnable: Runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run() else SwingUtilities.invokeAndWait(runnable)
  }
}
