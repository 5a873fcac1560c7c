// Stand-in for the IDE host: cancels a coroutine job when a disposable is disposed.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.Job

fun Job.cancelOnDispose(disposable: Disposable): Job {
  val cancel = Disposable { cancel() }
  Disposer.register(disposable, cancel)
  invokeOnCompletion { if (!Disposer.isDisposed(disposable)) Disposer.dispose(cancel) }
  return this
}
