// Stand-in for the IDE host: the protocol model's side that lays out a lux window.
package com.jetbrains.rd.ide.model

enum class LuxLayoutSource { Frontend, Backend }
