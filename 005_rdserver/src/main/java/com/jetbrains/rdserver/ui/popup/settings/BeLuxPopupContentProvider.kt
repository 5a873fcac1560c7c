package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.openapi.ui.popup.JBPopup
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import javax.swing.JComponent

/** Content shown as it is drawn on the host: its control follows the component, and the popup is resized with it. */
class BeLuxPopupContentProvider(private val content: JComponent) : BePopupContentProvider() {
  override fun getInitialContent(): JComponent = content

  override fun getBeContent(lifetime: Lifetime, settings: BePopupSettings, popup: JBPopup): BeControl =
    content.toBeModel(TrackOptions(settings.session), lifetime)
}
