// Stand-in for the IDE host: the protocol model through which a client asks the host for its diagnostics.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.ide.model.Solution

data class FingerprintsResult(val fingerprints: List<String>?)

class CodeWithMeDiagnosticsModel {
  val getFingerprints: RdCall<Unit, FingerprintsResult> = RdCall()
}

val Solution.codeWithMeDiagnosticsModel: CodeWithMeDiagnosticsModel
  get() = getOrCreateExtension(CodeWithMeDiagnosticsModel::class.java) { CodeWithMeDiagnosticsModel() }
