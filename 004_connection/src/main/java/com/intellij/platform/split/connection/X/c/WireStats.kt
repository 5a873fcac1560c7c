package com.intellij.platform.split.connection.X.c

import com.intellij.platform.split.connection.X.X.c.X
import com.jetbrains.rd.framework.RdId
import java.util.concurrent.ConcurrentHashMap

/** The statistics of the wire, gathered in mode [mode]; per entity, one record for each protocol id. */
class WireStats(private val mode: U) {
  private val perEntity = ConcurrentHashMap<RdId, X>()

  fun V(): U = mode

  /** The record of the entity [id], made on first request. */
  fun V(id: RdId): X = perEntity.computeIfAbsent(id) { X() }
}
