// Stand-in for the IDE host: keys of the status bar's progress panel.
package com.intellij.openapi.wm.impl.status

object InfoAndProgressPanel {
  /** Client property of a balloon's content that stands for a balloon only. */
  @JvmField val FAKE_BALLOON: Any = "InfoAndProgressPanel.fakeBalloon"
}
