// Stand-in for the IDE host: modality states and the event-thread dispatcher.
package com.intellij.openapi.application

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing

class ModalityState private constructor(private val name: String) {
  override fun toString(): String = name

  /** Whether code asking for [requested] may run while this modality is current. */
  fun accepts(requested: ModalityState): Boolean = requested === ANY || this === NON_MODAL || this === requested

  companion object {
    private val ANY = ModalityState("ANY")
    private val NON_MODAL = ModalityState("NON_MODAL")

    @JvmStatic fun any(): ModalityState = ANY
    @JvmStatic fun nonModal(): ModalityState = NON_MODAL
    @JvmStatic fun defaultModalityState(): ModalityState = NON_MODAL
    @JvmStatic fun current(): ModalityState = NON_MODAL
    @JvmStatic fun stateForComponent(component: java.awt.Component): ModalityState = NON_MODAL
  }
}

/** The modality a coroutine runs under. */
class ModalityStateElement(val modalityState: ModalityState) : AbstractCoroutineContextElement(Key) {
  companion object Key : CoroutineContext.Key<ModalityStateElement>
}

fun ModalityState.asContextElement(): CoroutineContext = ModalityStateElement(this)

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineDispatcher get() = Dispatchers.Swing
