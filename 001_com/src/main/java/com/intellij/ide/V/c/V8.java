package com.intellij.ide.V.c;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;

// A licence notification; the three parts form the key of its group id, which is hidden.
public final class V8 extends Notification {
  V8(String title, String content, short keyHigh, int keyMiddle, int keyLow, NotificationType type) {
    super("", title, content, type);
  }
}
