package com.jetbrains.rdserver.lux.awt

import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.lux.adapter.LuxPanelAdapter

/** A host window that is shown on the client through its lux adapter. */
interface LuxWindowWithAdapter {
  val adapter: LuxComponentAdapter
}

/** A lux host window made to hold one component moved out of its place. */
interface LuxHostPanel : LuxWindowWithAdapter {
  override val adapter: LuxPanelAdapter
}
