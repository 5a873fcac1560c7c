package com.intellij.ide.V.c;

import com.intellij.ide.AppLifecycleListener;

// Runs the given code when the application is about to close.
final class o implements AppLifecycleListener {
  private final Runnable runnable;

  o(Runnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public void appWillBeClosed(boolean isRestart) {
    runnable.run();
  }
}
