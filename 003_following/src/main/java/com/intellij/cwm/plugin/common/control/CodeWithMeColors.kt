package com.intellij.cwm.plugin.common.control

import kotlin.math.absoluteValue

/** The colour buckets that tell the users of a session apart. */
object CodeWithMeColors {
  const val BUCKET_COUNT: Int = 8

  /** The bucket that [userName] hashes to if it is free, else the first free one; all taken: the hashed one. */
  fun calculateColorBucketForUser(userName: String, occupiedBuckets: List<Int>): Int {
    val preferred = userName.hashCode().absoluteValue % BUCKET_COUNT
    if (preferred !in occupiedBuckets) return preferred
    return (0 until BUCKET_COUNT).firstOrNull { it !in occupiedBuckets } ?: preferred
  }
}
