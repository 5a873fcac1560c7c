package com.intellij.ide.V.g;

import java.util.Date;

// The licence expired on the date given; the three parts form its key.
public class j extends RuntimeException {
  final Date date;
  final long key;

  public j(Date date, short keyHigh, int keyMiddle, int keyLow) {
    this.date = date;
    this.key = (long) keyHigh << 48 | (long) keyMiddle << 32 >>> 16 | (long) keyLow << 48 >>> 48;
  }

  public Date getDate() {
    return date;
  }
}
