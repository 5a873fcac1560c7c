package com.intellij.ide.V.c;

import java.util.function.Consumer;

// A value handed to a consumer, and what runs after it.
final class VD {
  final Consumer consumer;
  final Runnable runnable;

  VD(Consumer consumer, Runnable runnable) {
    this.consumer = consumer;
    this.runnable = runnable;
  }
}
