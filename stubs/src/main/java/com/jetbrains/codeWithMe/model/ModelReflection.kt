// Stand-in for the IDE host: the hidden member lookup. Packing the arguments works; the members are hidden,
// so resolving one throws.
package com.jetbrains.codeWithMe.model

import java.lang.reflect.Method

object ModelReflection {
  @JvmStatic
  fun packArguments(vararg arguments: Any?): Array<Any?> = arrayOf(*arguments)

  @JvmStatic
  fun resolveMethod(encoded: Long, seed: Long): Method =
    hiddenMember("Member", encoded)
}
