package com.intellij.ide.V.g;

// Licence information; the three parts form its key.
final class XI {
  final Object value;
  final long key;

  XI(Object value, short keyHigh, int keyMiddle, int keyLow) {
    this.value = value;
    this.key = (long) keyHigh << 48 | (long) keyMiddle << 32 >>> 16 | (long) keyLow << 48 >>> 48;
  }
}
