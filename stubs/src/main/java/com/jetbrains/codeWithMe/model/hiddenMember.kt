// Stand-in for the IDE host: what every hidden member lookup does when asked to resolve a member.
package com.jetbrains.codeWithMe.model

internal fun hiddenMember(kind: String, encoded: Long): Nothing =
  throw UnsupportedOperationException("$kind $encoded is hidden: its lookup table is not available")
