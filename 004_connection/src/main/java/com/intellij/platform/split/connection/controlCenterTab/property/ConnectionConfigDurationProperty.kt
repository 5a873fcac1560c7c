/*
 * Keeps a duration setting as two reactive properties, the typed text and the unit, and reports
 * them together as an Entry. It counts as default while both parts equal their defaults, and reset
 * restores both parts.
 */
package com.intellij.platform.split.connection.controlCenterTab.property

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/** A duration typed as a number and a unit. */
class ConnectionConfigDurationProperty(val name: String?, private val defaultValue: String, private val defaultUnit: DurationUnit)
  : ConnectionConfigProperty<ConnectionConfigDurationProperty.Entry> {

  data class Entry(val value: String, val unit: DurationUnit) {
    /** The duration, or null when the number is not a whole non-negative one. */
    fun toKotlinDurationOrNull(): Duration? = value.trim().toLongOrNull()?.takeIf { it >= 0 }?.toDuration(unit)
  }

  private val valueProperty = Property(defaultValue)
  private val unitProperty = Property(defaultUnit)

  val value: IProperty<String> get() = valueProperty
  val unit: IProperty<DurationUnit> get() = unitProperty

  val entry: Entry get() = Entry(valueProperty.value, unitProperty.value)

  override val isDefault: Boolean get() = entry == Entry(defaultValue, defaultUnit)

  override fun reset() {
    valueProperty.set(defaultValue)
    unitProperty.set(defaultUnit)
  }

  override fun subscribeOnChange(lifetime: Lifetime, handler: (Entry) -> Unit) {
    // Each part is advised separately, so a reset that changes both parts calls the handler twice,
    // first with the new text and the old unit. Advising change rather than the property itself
    // means the handler is not called with the current entry on subscribing.
    valueProperty.change.advise(lifetime) { handler(entry) }
    unitProperty.change.advise(lifetime) { handler(entry) }
  }
}
