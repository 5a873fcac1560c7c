// Stand-in for the IDE host: the protocol model's references to a host window, as the client sees it.
package com.jetbrains.rd.ide.model

abstract class LxWindowRef

/** The project frame. */
class LxIdeFrameRef : LxWindowRef()

/** A window that is not shown on the client through lux. */
class LxNonLuxWindowRef : LxWindowRef()

/** A lux window, by its id. */
data class LxLuxWindowRef(val windowId: Int) : LxWindowRef()
