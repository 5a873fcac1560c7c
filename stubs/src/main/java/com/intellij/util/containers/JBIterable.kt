// Stand-in for the IDE host: a lazy iterable with chained filters, and a traverser of a tree that yields one.
package com.intellij.util.containers

open class JBIterable<E>(private val source: Iterable<E>) : Iterable<E> {
  override fun iterator(): Iterator<E> = source.iterator()

  fun filter(condition: (E) -> Boolean): JBIterable<E> = JBIterable(Iterable { source.asSequence().filter(condition).iterator() })

  fun skip(count: Int): JBIterable<E> = JBIterable(Iterable { source.asSequence().drop(count).iterator() })

  fun find(condition: (E) -> Boolean): E? = source.firstOrNull(condition)

  /** The first element, or null when there is none. */
  fun first(): E? = source.firstOrNull()
}

class JBTreeTraverser<T>(private val root: T?, private val children: (T) -> Iterable<T>) {
  /** The root, then each child's subtree in order. */
  fun preOrderDfsTraversal(): JBIterable<T> = JBIterable(Iterable {
    sequence {
      val stack = ArrayDeque<T>()
      root?.let { stack.addLast(it) }
      while (stack.isNotEmpty()) {
        val node = stack.removeLast()
        yield(node)
        children(node).reversed().forEach { stack.addLast(it) }
      }
    }.iterator()
  })
}
