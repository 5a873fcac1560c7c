package com.jetbrains.rdserver.lux.adapter

import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Frame

/** The adapter of a host frame shown through lux. */
class LuxFrameAdapter(frame: Frame, lifetime: Lifetime) : LuxComponentAdapter(frame, lifetime)
