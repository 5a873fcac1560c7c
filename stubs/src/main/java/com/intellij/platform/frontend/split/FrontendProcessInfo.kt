// Stand-in for the IDE host: what kind of frontend process this is.
package com.intellij.platform.frontend.split

object FrontendProcessInfo {
  /** Whether this frontend controls the host (its owner) rather than joining as a guest. */
  var isController: Boolean = false
}
