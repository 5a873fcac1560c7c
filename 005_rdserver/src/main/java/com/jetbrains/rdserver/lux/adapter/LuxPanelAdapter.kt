package com.jetbrains.rdserver.lux.adapter

import com.jetbrains.rd.ide.model.LuxLayoutSource
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component
import java.awt.Window

/** The adapter of a lux host window that holds one moved-out [component]. */
class LuxPanelAdapter(window: Window, lifetime: Lifetime, val component: Component, val layoutSource: LuxLayoutSource)
  : LuxComponentAdapter(window, lifetime)
