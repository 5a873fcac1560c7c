// Stand-in for the IDE host: a hidden member lookup. Packing the arguments works; the members are hidden,
// so resolving one throws.
package com.jetbrains.codeWithMe.model

import java.lang.reflect.Field
import java.lang.reflect.Method

@Suppress("ClassName")
object m {
  @JvmStatic
  fun a(vararg arguments: Any?): Array<Any?> = arrayOf(*arguments)

  @JvmStatic
  fun d(): Array<Any?> = emptyArray()

  @JvmStatic
  fun d(encoded: Long, seed: Long): Method =
    hiddenMember("Member", encoded)

  @JvmStatic
  fun c(encoded: Long, seed: Long): Field =
    hiddenMember("Field", encoded)
}
