package com.jetbrains.V.X;

// A value that code run elsewhere sets.
public final class V7<T> {
  volatile T value;
  final long key;

  public V7(T value, long key) {
    this.value = value;
    this.key = key;
  }
}
