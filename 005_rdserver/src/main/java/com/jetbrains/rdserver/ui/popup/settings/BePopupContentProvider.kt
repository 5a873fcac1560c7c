package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.openapi.ui.popup.JBPopup
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

/** The content of a popup shown to a client: the Swing component on the host and its control on the client. */
abstract class BePopupContentProvider {
  private var runnable: Runnable? = null

  /** Run once the popup is closed. */
  val finalRunnable: Runnable? get() = runnable

  fun setFinalRunnable(runnable: Runnable?) {
    this.runnable = runnable
  }

  /** Lets the content change the popup's settings before its model is made. */
  open fun modifySettings(settings: BePopupSettings) {}

  abstract fun getInitialContent(): JComponent

  abstract fun getBeContent(lifetime: Lifetime, settings: BePopupSettings, popup: JBPopup): BeControl
}
