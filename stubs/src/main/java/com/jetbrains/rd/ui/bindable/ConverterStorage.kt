// Stand-in for the IDE host: per client, the Swing components converted to UI model controls, by data id.
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class ConverterStorage private constructor() {
  private val components = ConcurrentHashMap<Int, Component>()

  /** Keeps [component] under the data id of [control] (given one if it has none) while [lifetime] lives. */
  fun storeComponent(component: Component, control: BeControl, lifetime: Lifetime) {
    val id = control.dataId.valueOrNull ?: ids.incrementAndGet().also { control.dataId.set(it) }
    lifetime.bracketIfAlive({ components[id] = component }, { components.remove(id, component) })
  }

  fun tryGetComponentByDataId(id: Int): Component? = components[id]

  companion object {
    private val ids = AtomicInteger()
    private val storages = ConcurrentHashMap<ClientAppSession, ConverterStorage>()

    @JvmStatic fun getInstance(session: ClientAppSession): ConverterStorage = storages.computeIfAbsent(session) { ConverterStorage() }

    /** The data id under which [component] is stored for [session], if any. */
    @JvmStatic fun getComponentId(component: Component?, session: ClientAppSession): Int? =
      getInstance(session).components.entries.firstOrNull { it.value === component }?.key
  }
}
