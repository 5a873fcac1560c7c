// Stand-in for the IDE host: margins and validation results of the UI model DSL.
package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.ValidationStates

object BeMarginsBuilder {
  fun margin(left: Int, top: Int, right: Int, bottom: Int): BeMargin = BeMargin(left, top, right, bottom)
}

class ValidationCheckResult(val message: String? = null, val states: ValidationStates)

object BeControlSizes {
  fun getDefaultSize(): com.jetbrains.ide.model.uiautomation.BeControlSize = com.jetbrains.ide.model.uiautomation.BeControlSizeDefault
}
