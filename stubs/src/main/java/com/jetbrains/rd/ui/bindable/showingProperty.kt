// Stand-in for the IDE host: whether a component is showing, as a reactive property.
package com.jetbrains.rd.ui.bindable

import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import java.awt.Component
import java.awt.event.HierarchyEvent

fun Component.showingProperty(): IPropertyView<Boolean> {
  val property = Property(isShowing)
  addHierarchyListener { event ->
    if (event.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() != 0L) property.value = isShowing
  }
  return property
}
