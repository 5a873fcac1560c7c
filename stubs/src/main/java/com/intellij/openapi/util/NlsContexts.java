// Stand-in for the IDE host: markers of user-visible text.
package com.intellij.openapi.util;

public interface NlsContexts {
  @interface NotificationTitle {}

  @interface NotificationContent {}

  @java.lang.annotation.Target({java.lang.annotation.ElementType.TYPE_USE, java.lang.annotation.ElementType.METHOD})
  @interface ConfigurableName {}
}
