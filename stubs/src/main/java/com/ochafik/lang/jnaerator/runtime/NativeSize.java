// Stand-in for the IDE host: JNAerator's runtime type for C's size_t, a JNA integer of the platform's size_t width.
package com.ochafik.lang.jnaerator.runtime;

import com.sun.jna.IntegerType;
import com.sun.jna.Native;

public class NativeSize extends IntegerType {
  public NativeSize() {
    this(0);
  }

  public NativeSize(long value) {
    super(Native.SIZE_T_SIZE, value);
  }
}
