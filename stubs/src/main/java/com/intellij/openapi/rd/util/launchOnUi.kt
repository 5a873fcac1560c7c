// Stand-in for the IDE host: a coroutine on the event thread that the lifetime's end cancels.
package com.intellij.openapi.rd.util

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun Lifetime.launchOnUi(action: suspend CoroutineScope.() -> Unit): Job =
  coroutineScope.launch(Dispatchers.EDT + ModalityState.any().asContextElement(), block = action)
