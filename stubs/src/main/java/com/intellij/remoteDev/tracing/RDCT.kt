// Stand-in for the IDE host: the remote-development tracing scope.
package com.intellij.remoteDev.tracing

import com.intellij.platform.diagnostic.telemetry.Scope

object RDCT : Scope("rdct")
