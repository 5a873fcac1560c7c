// Stand-in for the IDE host: runs actions on a thread of its own.
package com.jetbrains.rd.util.reactive

fun interface IScheduler {
  fun queue(action: () -> Unit)
}
