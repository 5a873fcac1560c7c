/*
 * Checks that ProgressColorUpdater sets a progress bar's colour from a metrics status. Each status
 * is applied to a fresh green bar, and the colour is read back afterwards.
 */
package com.jetbrains.rdserver.unattendedHost.customization.controlCenter.performance

import com.jetbrains.ide.model.uiautomation.BeProgress
import com.jetbrains.ide.model.uiautomation.BeProgressColor
import com.jetbrains.rd.platform.codeWithMe.unattendedHost.metrics.MetricsStatus
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ProgressColorUpdaterTest {
  private fun colourFor(status: MetricsStatus): BeProgressColor {
    // Every bar starts green, so the NORMAL case would also pass if update left the colour
    // untouched.
    val progress = BeProgress(BeProgressColor.Green)
    ProgressColorUpdater(progress, status).update()
    return progress.color.value
  }

  @Test
  fun `colour follows the metrics status`() {
    assertEquals(BeProgressColor.Green, colourFor(MetricsStatus.NORMAL))
    assertEquals(BeProgressColor.Yellow, colourFor(MetricsStatus.WARNING))
    assertEquals(BeProgressColor.Yellow, colourFor(MetricsStatus.WARNING_RESOURCES_LOW))
    assertEquals(BeProgressColor.Red, colourFor(MetricsStatus.DANGER))
    assertEquals(BeProgressColor.Red, colourFor(MetricsStatus.DANGER_RESOURCES_CRITICAL))
  }
}
