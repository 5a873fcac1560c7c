// Stand-in for the IDE host: a hidden member lookup. Packing the arguments works; the members are hidden,
// so resolving one throws.
package com.jetbrains.codeWithMe.model

import java.lang.reflect.Field
import java.lang.reflect.Method

object MemberRegistry {
  @JvmStatic
  fun args(vararg arguments: Any?): Array<Any?> = arrayOf(*arguments)

  @JvmStatic
  fun method(encoded: Long, seed: Long): Method =
    hiddenMember("Member", encoded)

  @JvmStatic
  fun field(encoded: Long, seed: Long): Field =
    hiddenMember("Member", encoded)
}
