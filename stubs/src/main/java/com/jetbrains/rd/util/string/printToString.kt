// Stand-in for the IDE host: the printed form of a protocol value.
package com.jetbrains.rd.util.string

fun Any?.printToString(): String = toString()
