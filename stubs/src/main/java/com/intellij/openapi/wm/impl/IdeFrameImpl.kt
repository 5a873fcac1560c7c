// Stand-in for the IDE host: the Swing frame of a project.
package com.intellij.openapi.wm.impl

import com.intellij.openapi.wm.IdeFrame
import javax.swing.JFrame

open class IdeFrameImpl : JFrame(), IdeFrame
