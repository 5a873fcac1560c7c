/*
 * Collects balloon settings in one settings object and makes balloons for one client session from
 * it.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.BalloonBuilder
import com.jetbrains.rdserver.ui.popup.settings.RdBalloonSettings
import javax.swing.JComponent

/** Builds a balloon around [content] for the client of [session]. */
class RdBalloonBuilder(private val session: ClientAppSession, content: JComponent) : BalloonBuilder {
  private val settings = RdBalloonSettings(content)

  /**
   * Stores the title and returns the builder, so calls can chain.
   */
  override fun setTitle(title: String?): BalloonBuilder = apply { settings.title = title }

  /**
   * Each call makes a new balloon from this builder's one settings object.
   */
  override fun createBalloon(): Balloon = RdBalloon(session, settings)
}
