// Stand-in for the IDE host: the id of a protocol entity.
package com.jetbrains.rd.framework

data class RdId(val hash: Long)
