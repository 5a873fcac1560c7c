/*
 * Checks three things about the client project view. The registered pane and its drag source fail
 * while their classes initialize. ThinClientTreeVisitor, run by TreeUtil over a
 * ThinClientTreeModel, finds a node by its backend id. A local folder is turned into a remote file
 * address with a forward-slash path.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.project.ProjectManager
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.rd.ide.model.RdDndTargetType
import com.jetbrains.rd.ide.model.RdProjectViewNodeDescriptor
import com.jetbrains.rd.ide.model.RdProjectViewPaneModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.clipboard.toRemoteFileAddress
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.File

class ThinClientProjectViewPaneTest {
  @Test
  fun `the registered pane and its drag source stop at their hidden string tables when they load`() {
    // single fails unless exactly one projectViewPane extension is registered; Class.forName
    // initializes the class it names, which is where the error must come from.
    val entry = PluginDescriptor.entries("com.intellij.projectViewPane").single()
    assertThrows<ExceptionInInitializerError> { Class.forName(entry["implementation"]) }
    assertThrows<ExceptionInInitializerError> { Class.forName("com.jetbrains.thinclient.projectView.dnd.ThinClientDnDSource") }
  }

  @Test
  fun `the tree visitor finds a backend node by id in the pane's tree`(@TempDir dir: File) {
    ApplicationManager.setApplication(ApplicationImpl())
    val project = ProjectManager.getInstance().openProject(dir.toPath())
    val model = RdProjectViewPaneModel("ProjectPane", "Project", 0, null, "ProjectViewPopupMenu", true)
    val binding = ThinClientProjectViewPaneBinding(project, model, Lifetime.Eternal)
    // add sets the child's parent and returns the child, so src can take Main.kt below it; 1 and 2
    // are the ids the visitor compares.
    val src = binding.root.add(ThinClientProjectViewNode(null, 1, RdProjectViewNodeDescriptor("src", RdDndTargetType.Into)))
    src.add(ThinClientProjectViewNode(null, 2, RdProjectViewNodeDescriptor("Main.kt")))
    val treeModel = ThinClientTreeModel(binding)

    // TreeUtil.visit walks the model until the visitor returns INTERRUPT, which happens at the
    // node whose id is 2, and returns that node's path.
    val path = TreeUtil.visit(treeModel, ThinClientTreeVisitor(model, 2))!!
    // The path runs root, src, Main.kt, with the root expected to print as an empty string.
    assertEquals(listOf("", "src", "Main.kt"), path.path.map { it.toString() })
    // No node has id 7, so the visitor answers CONTINUE everywhere and visit returns null.
    assertNull(TreeUtil.visit(treeModel, ThinClientTreeVisitor(model, 7)))
    ApplicationManager.getApplication().exit(true, true, false)
  }

  @Test
  fun `a local file dropped on the tree is addressed by its path`(@TempDir dir: File) {
    val address = toRemoteFileAddress(dir.absolutePath)
    // The expected path is the absolute path with each platform separator replaced by '/', and the
    // temp folder must be flagged as a directory.
    assertEquals(dir.absolutePath.replace(File.separatorChar, '/'), address.path)
    assertTrue(address.isDirectory)
  }
}
