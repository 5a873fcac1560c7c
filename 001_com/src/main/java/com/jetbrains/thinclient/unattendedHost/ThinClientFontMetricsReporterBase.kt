package com.jetbrains.thinclient.unattendedHost

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.jetbrains.codeWithMe.model.RemoteControlSession
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Graphics2D

internal val logger: Logger = logger<ThinClientFontMetricsReporterBase>()

/**
 * Reports the client's text rendering and font metrics to the host of a [RemoteControlSession].
 */
interface ThinClientFontMetricsReporterBase {
  /** Sends the metrics now and again whenever the displays, the look and feel, the editor scheme or the registry change. */
  fun initialize(lifetime: Lifetime, session: RemoteControlSession)

  /** Called when text drawn with [g] came out in another size than the host measured. */
  fun onMisSizedTextRendering(session: RemoteControlSession, g: Graphics2D)
}
