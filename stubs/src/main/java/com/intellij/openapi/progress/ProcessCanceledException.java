// Stand-in for the IDE host: thrown when a running process is cancelled.
package com.intellij.openapi.progress;

import com.intellij.openapi.diagnostic.ControlFlowException;
import java.util.concurrent.CancellationException;

public class ProcessCanceledException extends CancellationException implements ControlFlowException {
  public ProcessCanceledException() {
  }

  public ProcessCanceledException(Throwable cause) {
    initCause(cause);
  }
}
