// Stand-in for the IDE host: the build facts; this build is dated when it is first asked for.
package com.intellij.openapi.application.impl

import com.intellij.openapi.application.ex.ApplicationInfoEx
import java.util.Calendar

class ApplicationInfoImpl private constructor() : ApplicationInfoEx {
  private val built: Calendar = Calendar.getInstance()

  override fun getBuildTime(): Calendar = built.clone() as Calendar
  override fun getMajorReleaseBuildDate(): Calendar = built.clone() as Calendar

  companion object {
    private val shadow by lazy { ApplicationInfoImpl() }

    @JvmStatic
    fun getShadowInstance(): ApplicationInfoEx = shadow
  }
}
