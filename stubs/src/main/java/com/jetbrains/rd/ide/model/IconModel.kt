// Stand-in for the IDE host: the protocol model of an icon, sent as its size and image bytes.
package com.jetbrains.rd.ide.model

class IconModel(val width: Int, val height: Int, val png: ByteArray)
