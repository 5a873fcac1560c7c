// Stand-in for the IDE host: the API status marks of the platform's annotations.
package org.jetbrains.annotations

class ApiStatus {
  @Retention(AnnotationRetention.BINARY)
  annotation class Experimental

  @Retention(AnnotationRetention.BINARY)
  annotation class Internal
}
