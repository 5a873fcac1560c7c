/*
 * Tests the backend action host and action converter for a guest client session. Each test gets a
 * fresh ApplicationImpl from the BeforeEach hook, and the AfterEach hook exits it, so services
 * never carry over between tests. The first test sends a nested group update through
 * BackendAsyncActionHost.updateGroup. It records which actions had update called before the
 * failure. The second test passes actions of several kinds to BackendActionConverter.createModel
 * and checks the id and flag of each model it returns.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.EmptyAction
import com.intellij.openapi.actionSystem.remoting.ActionWithMergeId
import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientType
import com.jetbrains.rd.ide.model.ActionModel
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class BackendAsyncActionHostTest {
  /**
   * JUnit Jupiter creates a new test instance per method by default, so each test looks up
   * services on its own guest session.
   */
  private val session = ClientAppSession(ClientType.GUEST)
  /**
   * Default converter options, passed unchanged to every createModel call below.
   */
  private val options = BackendActionConverter.Options()

  @BeforeEach
  fun start() = ApplicationManager.setApplication(ApplicationImpl())

  @AfterEach
  fun exit() = ApplicationManager.getApplication().exit(true, true, false)

  @Test
  fun `updating a client's group stops at the update dump's hidden table`() {
    val host = session.getService(BackendAsyncActionHost::class.java)
    val updated = ArrayList<AnAction>()
    val child = object : AnAction() { override fun update(e: AnActionEvent) { updated += this } }
    // The update reaches the inner group's child before the host's call fails with
    // ExceptionInInitializerError. The next assertion checks that exactly this child had update
    // called, exactly once.
    assertThrows<ExceptionInInitializerError> { runBlocking { host.updateGroup(DefaultActionGroup(DefaultActionGroup(child))) } }
    assertEquals(listOf(child), updated)
  }

  @Test
  fun `an action's model takes its registered, composite, merge or dynamic id`() {
    val converter = BackendActionConverter(session)
    val registered = ActionManager.getInstance().getAction("OpenFullIdeFromEmbeddedFrontendProcess")!!
    // A registered action keeps its ActionManager id and gets the flag false. A
    // CompositeIdWrapperGroup takes the given id and gets the flag true.
    assertEquals(ActionModel("OpenFullIdeFromEmbeddedFrontendProcess", false), converter.createModel(registered, options))
    assertEquals(ActionModel("both", true), converter.createModel(CompositeIdWrapperGroup("both", listOf(registered)), options))
    val merged = object : AnAction(), ActionWithMergeId { override val mergeId = "merged" }
    assertEquals("merged", converter.createModel(merged, options)!!.id)
    val dynamic = DefaultActionGroup()
    val model = converter.createModel(dynamic, options)!!
    // An unregistered group gets a generated id. The same instance gets an equal model on every
    // call, while a new instance gets a different id.
    assertEquals(model, converter.createModel(dynamic, options))
    assertNotEquals(model.id, converter.createModel(DefaultActionGroup(), options)!!.id)
    // EmptyAction produces no model at all.
    assertNull(converter.createModel(EmptyAction(), options))
  }
}
