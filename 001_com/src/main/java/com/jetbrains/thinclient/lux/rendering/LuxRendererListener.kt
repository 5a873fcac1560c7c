package com.jetbrains.thinclient.lux.rendering

/** Told when the renderer of a panel has been made anew. */
interface LuxRendererListener {
  fun rendererUpdated()
}
