package com.intellij.platform.split.connection.X.c

import com.intellij.platform.split.connection.X.X.c.EntityWireStats
import com.jetbrains.rd.framework.RdId
import java.util.concurrent.ConcurrentHashMap

/** The statistics of the wire, gathered in mode [mode]; per entity, one record for each protocol id. */
class WireStats(private val mode: WireStatsMode) {
  private val perEntity = ConcurrentHashMap<RdId, EntityWireStats>()

  fun mode(): WireStatsMode = mode

  /** The record of the entity [id], made on first request. */
  fun getEntityStats(id: RdId): EntityWireStats = perEntity.computeIfAbsent(id) { EntityWireStats() }
}
