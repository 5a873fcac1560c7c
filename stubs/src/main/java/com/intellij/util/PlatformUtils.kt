// Stand-in for the IDE host: which product runs, by the platform prefix (idea.platform.prefix, "idea" when unset).
package com.intellij.util

object PlatformUtils {
  @JvmStatic
  fun getPlatformPrefix(): String = System.getProperty("idea.platform.prefix") ?: "idea"

  @JvmStatic
  fun isIntelliJ(): Boolean = getPlatformPrefix() in setOf("idea", "Idea", "IdeaEdu")
}
