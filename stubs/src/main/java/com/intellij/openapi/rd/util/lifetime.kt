// Stand-in for the IDE host: the lifetime of an application or a project, ended when it is disposed.
package com.intellij.openapi.rd.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.util.Collections
import java.util.WeakHashMap

private val lifetimes = Collections.synchronizedMap(WeakHashMap<Any, LifetimeDefinition>())

/** The lifetime that ends when this object is disposed. */
fun Disposable.createLifetime(): Lifetime = lifetimes.getOrPut(this) {
  LifetimeDefinition().also { definition -> Disposer.register(this, Disposable { definition.terminate() }) }
}

val Any.lifetime: Lifetime get() = (this as? Disposable)?.createLifetime() ?: Lifetime.Eternal
