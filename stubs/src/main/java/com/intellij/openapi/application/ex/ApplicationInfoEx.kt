// Stand-in for the IDE host: the build facts of the running product.
package com.intellij.openapi.application.ex

import java.util.Calendar

interface ApplicationInfoEx {
  fun getBuildTime(): Calendar
  fun getMajorReleaseBuildDate(): Calendar
}
