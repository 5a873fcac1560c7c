package com.intellij.platform.split.connection.controlCenterTab.property

import com.jetbrains.rd.util.lifetime.Lifetime
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

object ConnectionPropertyFactory {
  /** A named duration that starts at 0 [initUnit]s; [onChange] gets each change while [lifetime] lives. */
  fun createDurationProperty(lifetime: Lifetime, name: String, initUnit: DurationUnit,
                             onChange: (ConnectionConfigDurationProperty.Entry) -> Unit): ConnectionConfigDurationProperty =
    ConnectionConfigDurationProperty(name, "0", initUnit).also { it.subscribeOnChange(lifetime, onChange) }

  /** A duration whose default is [default], written in the largest unit that holds it whole. */
  fun createDurationProperty(lifetime: Lifetime, default: Duration,
                             onChange: (ConnectionConfigDurationProperty.Entry) -> Unit): ConnectionConfigDurationProperty {
    val unit = wholeUnits.firstOrNull { default.toLong(it).toDuration(it) == default } ?: DurationUnit.MILLISECONDS
    return ConnectionConfigDurationProperty(null, default.toLong(unit).toString(), unit).also { it.subscribeOnChange(lifetime, onChange) }
  }

  private val wholeUnits = listOf(DurationUnit.DAYS, DurationUnit.HOURS, DurationUnit.MINUTES, DurationUnit.SECONDS)
}
