/*
 * Maps one metrics status to a yellow, red or green progress color and writes it into the given
 * progress bar's color property each time update is called.
 */
package com.jetbrains.rdserver.unattendedHost.customization.controlCenter.performance

import com.jetbrains.ide.model.uiautomation.BeProgress
import com.jetbrains.ide.model.uiautomation.BeProgressColor
import com.jetbrains.rd.platform.codeWithMe.unattendedHost.metrics.MetricsStatus

internal class ProgressColorUpdater(private val progress: BeProgress, private val status: MetricsStatus) {
  fun update() {
    progress.color.set(
      when(status) {
        MetricsStatus.WARNING_RESOURCES_LOW, MetricsStatus.WARNING -> BeProgressColor.Yellow
        MetricsStatus.DANGER, MetricsStatus.DANGER_RESOURCES_CRITICAL -> BeProgressColor.Red
        MetricsStatus.NORMAL -> BeProgressColor.Green
      }
    )
  }
}
