package com.intellij.ide.V;

import com.intellij.ide.V.g.Xt;

import java.util.Date;

// The licence dates and checks of the running product.
public interface Z {
  Xt V(String productCode, long release, String version, String baseline, int eap, String build, long expiryTime, String key,
       String checksum);

  Date V(long key);

  Date X(long key);

  U V();
}
