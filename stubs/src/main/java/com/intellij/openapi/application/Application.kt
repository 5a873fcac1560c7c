// Stand-in for the IDE host: the application object, its services, its event thread and its exit.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.ComponentManagerImpl
import com.intellij.openapi.util.Disposer
import com.intellij.util.messages.MessageBus
import java.util.concurrent.CountDownLatch
import javax.swing.SwingUtilities

interface Application : ComponentManager {
  val isDispatchThread: Boolean
  val isUnitTestMode: Boolean
  val isHeadlessEnvironment: Boolean
  val messageBus: MessageBus
  val isDisposed: Boolean
  fun invokeLater(runnable: Runnable)
  fun invokeLater(runnable: Runnable, state: ModalityState)
  fun invokeAndWait(runnable: Runnable)
  fun <T> runReadAction(computable: () -> T): T
  fun runWriteAction(runnable: Runnable)
  fun exit(force: Boolean, exitConfirmed: Boolean, restart: Boolean)
}

class ApplicationImpl : ComponentManagerImpl(), Application {
  private val exited = CountDownLatch(1)

  override val isDispatchThread: Boolean get() = SwingUtilities.isEventDispatchThread()
  override val isUnitTestMode: Boolean get() = System.getProperty("idea.is.unit.test").toBoolean()
  override val isHeadlessEnvironment: Boolean get() = java.awt.GraphicsEnvironment.isHeadless()
  override val messageBus: MessageBus = MessageBus()
  override val isDisposed: Boolean get() = disposed
  override fun serviceLevel() = "applicationService"

  override fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)
  /**
   * The modality is ignored, while the IDE holds the runnable until that modality allows it.
   */
  override fun invokeLater(runnable: Runnable, state: ModalityState) = SwingUtilities.invokeLater(runnable)
  override fun invokeAndWait(runnable: Runnable) {
    if (isDispatchThread) runnable.run() else SwingUtilities.invokeAndWait(runnable)
  }
  /**
   * Neither this nor runWriteAction takes a lock, while the IDE holds its read or write lock as
   * the code runs.
   */
  override fun <T> runReadAction(computable: () -> T): T = computable()
  override fun runWriteAction(runnable: Runnable) = runnable.run()

  override fun exit(force: Boolean, exitConfirmed: Boolean, restart: Boolean) {
    messageBus.syncPublisher(com.intellij.ide.AppLifecycleListener.TOPIC).appWillBeClosed(restart)
    Disposer.dispose(this)
    exited.countDown()
  }

  /** Blocks until [exit] is called. */
  fun waitForExit() = exited.await()
}

object ApplicationManager {
  @Volatile
  private var application: Application? = null

  @JvmStatic
  fun getApplication(): Application = application ?: synchronized(this) {
    application ?: ApplicationImpl().also { application = it }
  }

  @JvmStatic
  fun setApplication(value: Application?) {
    application = value
  }
}
