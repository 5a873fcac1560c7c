// Stand-in for the IDE host: constants of the remote-development protocol.
package com.jetbrains.rd.platform

object RdConstants {
  /** Characters that a user name may not hold. */
  val notAllowedNameCharactersRegex: Regex = Regex("\\p{Cntrl}")
}
