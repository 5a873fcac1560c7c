// Stand-in for the IDE host: a small tree whose nodes hold a byte tag and a data item; node 0 is the root.
package com.intellij.codeInsight.hints.declarative.impl.util

class TinyTree<T>(rootTag: Byte, rootData: T) {
  private val parents = arrayListOf<Int>(-1)
  private val tags = arrayListOf(rootTag)
  private val data = arrayListOf(rootData)

  /** Adds a child of [parent] and returns its index. */
  fun add(parent: Int, tag: Byte, data: T): Int {
    parents.add(parent)
    tags.add(tag)
    this.data.add(data)
    return tags.size - 1
  }

  /** True when both trees have the same shape and their tags and data match by the given comparisons. */
  fun isSameAs(other: TinyTree<T>, tagsEqual: (Byte, Byte) -> Boolean, dataEqual: (T, T) -> Boolean): Boolean {
    if (parents != other.parents) return false
    for (i in tags.indices) {
      if (!tagsEqual(tags[i], other.tags[i]) || !dataEqual(data[i], other.data[i])) return false
    }
    return true
  }
}
