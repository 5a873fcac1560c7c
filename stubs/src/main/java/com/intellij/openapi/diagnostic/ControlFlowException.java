// Stand-in for the IDE host: marks exceptions that steer control flow and are not logged.
package com.intellij.openapi.diagnostic;

public interface ControlFlowException {
}
