/*
 * Shows a project tree whose data comes from a binding, as a Project View pane. A
 * ThinClientTreeModel built from the binding is wrapped in an AsyncTreeModel, and the lazily built
 * ThinClientProjectViewTree shows it inside a reused scroll pane. The pane's id, title, weight,
 * icon, popup actions and drag-and-drop switch all come from binding.model. Refresh and
 * presentation updates run through the model's runOrInvokeLater and walk the async model with
 * TreeVisitors to find the paths to reload. Selection looks up a node by id and falls back to the
 * select-in target with the file when that fails, while treeProperty exposes the tree from
 * creation until dispose.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.icons.AllIcons
import com.intellij.ide.dnd.DnDManager
import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.PopupHandler
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.TreeUIHelper
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.RestoreSelectionListener
import com.intellij.ui.tree.TreeVisitor
import com.intellij.util.EditSourceOnDoubleClickHandler
import com.intellij.util.application
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.thinclient.projectView.dnd.ThinClientDnDSource
import com.jetbrains.thinclient.projectView.dnd.ThinClientDnDTarget
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import java.awt.event.MouseAdapter
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.ToolTipManager
import javax.swing.tree.TreePath

class ThinClientProjectViewPane (val binding: ThinClientProjectViewPaneBinding)
  : AbstractProjectViewPane(binding.project), AbstractProjectViewPane.ProjectViewPaneWithAsyncSelect {
  private val myTreeModel: ThinClientTreeModel = ThinClientTreeModel(binding)
  /**
   * The pane is passed as the parent Disposable, so the async wrapper is disposed together with
   * the pane.
   */
  private val myAsyncTreeModel: AsyncTreeModel = AsyncTreeModel(myTreeModel, true, this)
  /**
   * Built on the first createComponent call and returned again by later calls.
   */
  private var myPanel: JComponent? = null

  val model: ThinClientTreeModel = myTreeModel

  override fun getId(): String = binding.model.id
  override fun getWeight(): Int = binding.model.weight
  override fun getTitle(): String = binding.model.name
  /**
   * Uses the standard project tool window icon when the model carries no icon.
   */
  override fun getIcon(): Icon = binding.model.icon?.let { fromModel(it) } ?: AllIcons.Toolwindows.ToolWindowProject

  /**
   * Every supports* method returns false, so the Project View offers none of these view options
   * for this pane.
   */
  override fun supportsManualOrder(): Boolean = false
  override fun supportsAbbreviatePackageNames(): Boolean = false
  override fun supportsCompactDirectories(): Boolean = false
  override fun supportsFlattenModules(): Boolean = false
  override fun supportsHideEmptyMiddlePackages(): Boolean = false
  override fun supportsShowExcludedFiles(): Boolean = false
  override fun supportsShowLibraryContents(): Boolean = false
  override fun supportsShowModules(): Boolean = false
  override fun supportsFoldersAlwaysOnTop(): Boolean = false
  override fun supportsSortByType(): Boolean = false
  override fun supportsSortByTime(): Boolean = false

  /**
   * Builds and wires the tree only when myTree is still null, so later calls neither add a second
   * set of listeners nor rebuild anything.
   */
  override fun createComponent(): JComponent {
    if (myTree == null) {
      myTree = ThinClientProjectViewTree(myProject, myAsyncTreeModel)
      // The tree's name is the pane id followed by a suffix taken from the string table below.
      myTree.name = id + decodeString(1909296690 - 13363, 1909296690 - 7296, 94306506181084L.toInt())
      // The root stays hidden so its children show as top-level rows, and root handles keep those
      // rows expandable.
      myTree.isRootVisible = false
      myTree.showsRootHandles = true
      TreeUtil.installActions(myTree)

      ToolTipManager.sharedInstance().registerComponent(myTree)
      object : EditSourceOnDoubleClickHandler.TreeMouseListener(myTree) {}.installOn(myTree)
      initTreeHandlers();
      enableDnD()
      TreeUIHelper.getInstance().installTreeSpeedSearch(myTree);

      // Publishes the tree only after all handlers are installed, so subscribers get a fully wired
      // tree.
      treeProperty.set(myTree)

      myTree.addMouseListener(object : MouseAdapter() {})
      myTree.addTreeSelectionListener(RestoreSelectionListener())
      // The context menu uses the binding model's popup group, and the second argument is the
      // place string reported to those actions.
      PopupHandler.installPopupMenu(getTree(), binding.model.popupActionGroup,
        decodeString(1909296690 - 13370, -1909296690 - -9560, 94306506181084L.toInt()))
    }
    if (myPanel == null) {
      myPanel = ScrollPaneFactory.createScrollPane(myTree)
    } else {
      SwingUtilities.updateComponentTreeUI(myPanel!!)
    }
    return myPanel!!
  }

  override fun dispose() {
    // Clears the property before the base dispose, so subscribers drop the tree before the pane is
    // disposed.
    treeProperty.set(null)
    super.dispose()
  }
  private fun initTreeHandlers() {
    // Escape clears the pending cut and refreshes the tree
    object : DumbAwareAction() {
      override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
      }

      /**
       * Clears the cut marker and then reloads the whole tree, so nodes shown as cut are rebuilt
       * without that state.
       */
      override fun actionPerformed(e: AnActionEvent) {
        ThinClientCopyPasteProvider.cutMarker.clear()
        updateFromRoot()
      }

      override fun update(e: AnActionEvent) {
        // The Escape action is enabled only while a cut is pending.
        e.presentation.isEnabled = ThinClientCopyPasteProvider.cutMarker.any()
      }
    }.registerCustomShortcutSet(CommonShortcuts.ESCAPE, getTree())

    val enterHandler = object : DumbAwareAction() {
      override fun actionPerformed(e: AnActionEvent) {
      }
    }
    enterHandler.registerCustomShortcutSet(CommonShortcuts.ENTER, getTree())
  }

  /**
   * Adds the shared copy, cut, paste and delete provider and the current selection to the data
   * context.
   */
  override fun uiDataSnapshot(sink: DataSink) {
    super.uiDataSnapshot(sink)

    sink.set(PlatformDataKeys.DELETE_ELEMENT_PROVIDER, ThinClientCopyPasteProvider)
    sink.set(PlatformDataKeys.COPY_PROVIDER, ThinClientCopyPasteProvider)
    sink.set(PlatformDataKeys.CUT_PROVIDER, ThinClientCopyPasteProvider)
    sink.set(PlatformDataKeys.PASTE_PROVIDER, ThinClientCopyPasteProvider)

    val selectedNodes = getSelectedNodes()
    val selectedVirtualFiles = getSelectedVirtualFiles()
    // singleOrNull gives null for zero or several items, so with three nodes selected
    // SELECTED_ITEM is null and SELECTED_ITEMS holds all three.
    sink.set(PlatformCoreDataKeys.SELECTED_ITEM, selectedNodes.singleOrNull())
    sink.set(PlatformCoreDataKeys.SELECTED_ITEMS, selectedNodes)
    sink.set(CommonDataKeys.VIRTUAL_FILE, selectedVirtualFiles.singleOrNull())
    // An empty selection is published as null rather than as an empty array.
    sink.set(CommonDataKeys.VIRTUAL_FILE_ARRAY, if (selectedVirtualFiles.isEmpty()) null else selectedVirtualFiles)
  }
  protected fun enableDnD() {
    // Drag and drop is skipped when the application is headless, when the model turns it off, or
    // when the registry flag is off. Otherwise both a source and a target are registered on the
    // tree.
    if (application.isHeadlessEnvironment) {
      return
    }
    if (!binding.model.dndEnabled) {
      return
    }
    if (Registry.`is`(decodeString(-1396419780 - 10990, 1396419780 - 6987, 111422940149856L.toInt()))) {
      val target: ThinClientDnDTarget = ThinClientDnDTarget(this)
      val source: ThinClientDnDSource = ThinClientDnDSource(this)
      val dndManager = DnDManager.getInstance()
      dndManager.registerSource(source, myTree)
      dndManager.registerTarget(target, myTree)
    }
  }

  val selectInTarget = ThinClientProjectViewSelectInTarget(this)

  val treeProperty: Property<JTree?> = Property(null)

  override fun createSelectInTarget(): ThinClientProjectViewSelectInTarget = selectInTarget

  /**
   * The restoreExpandedPaths flag is ignored, because the no-argument version always saves and
   * restores expanded paths.
   */
  override fun updateFromRoot(restoreExpandedPaths: Boolean): ActionCallback = updateFromRoot()

  fun updateFromRoot(): ActionCallback {
    // Before createComponent runs there is no tree, so the callback is rejected.
    if (myTree == null) return ActionCallback.REJECTED
    // Expanded paths are saved before the model is invalidated and restored after it. DONE is
    // returned at once and does not wait for the reload.
    saveExpandedPaths()
    myTreeModel.invalidate()
    restoreExpandedPaths()
    return ActionCallback.DONE
  }

  // update the presentations of every visited node without reloading the tree structure
  fun updatePresentationsFromRoot() {
    if (myTree == null) return
    myTreeModel.runOrInvokeLater {
      val dirty = ArrayList<TreePath>()
      // With allowLoading false, only nodes that are already loaded are visited. Every visited
      // path is collected and then refreshed with structure false.
      myAsyncTreeModel.accept(TreeVisitor { path ->
        dirty.add(path)
        TreeVisitor.Action.CONTINUE
      }, false).onSuccess {
        myTreeModel.refresh(dirty, false)
      }
    }
  }

  /**
   * Finds a single path with the visitor and refreshes only that path. A null result means nothing
   * matched, and nothing is refreshed.
   */
  fun refresh(visitor: TreeVisitor, allowLoading: Boolean, structure: Boolean) {
    myTreeModel.runOrInvokeLater {
      myAsyncTreeModel.accept(visitor, allowLoading).apply {
        onSuccess {
          if (it != null) {
            myTreeModel.refresh(listOf(it), structure)
          }
        }
      }
    }
  }

  override fun select(element: Any?, file: VirtualFile?, requestFocus: Boolean) { selectCB(element, file, requestFocus) }
  /**
   * Any element that is not a ThinClientProjectViewNode yields a cancelled promise and goes
   * straight to the error branch. For example, a plain object with a non-null file falls back to
   * the select-in target, and with a null file the result is rejected.
   */
  override fun selectCB(element: Any?, file: VirtualFile?, requestFocus: Boolean): ActionCallback {
    val result: ActionCallback = ActionCallback()
    val nodeId = (element as? ThinClientProjectViewNode)?.id
    val promise: Promise<TreePath?> = if (nodeId != null) select(nodeId, requestFocus) else Promises.cancelledPromise()
    promise
      .onSuccess { result.setDone() }
      .onError {
        if (file == null) result.setRejected()
        else selectInTarget.selectIn(myProject, file, requestFocus).run {
          onSuccess { result.setDone() }
          onError { result.setRejected() }
        }
      }
    return result
  }

  /**
   * Wraps the node id in a ThinClientTreeVisitor over the binding model.
   */
  fun select(id: Int, requestFocus: Boolean): Promise<TreePath?> {
    return select(ThinClientTreeVisitor(binding.model, id), requestFocus)
  }

  fun select(visitor: TreeVisitor, requestFocus: Boolean): Promise<TreePath?> {
    // Expands the tree along the path the visitor finds. Selection and focus happen only when a
    // path is found.
    return TreeUtil.promiseMakeVisible(getTree(), visitor).onSuccess {
      if (it != null) {
        TreeUtil.selectPath(getTree(), it)
        if (requestFocus) getTree().requestFocus()
      }
    }
  }

  private fun getSelectedNodes (): Array<AbstractTreeNode<*>> = super.getSelectedNodes(AbstractTreeNode::class.java).toTypedArray()
  /**
   * Drops nodes that are not ThinClientProjectViewNode or that have no virtualFile.
   */
  private fun getSelectedVirtualFiles(): Array<VirtualFile> = getSelectedNodes()
    .mapNotNull { it as? ThinClientProjectViewNode }
    .mapNotNull { it.virtualFile }
    .toTypedArray()

  companion object {
    // Seven keys, cycled by character position i % 7 while unpacking.
    private val CHUNK_KEYS = intArrayOf(122, 51, 65, 30, 121, 114, 30)
    private val SHIFT_TABLE = intArrayOf(
      114, 171, 4, 33, 100, 113, 2, 84, 149, 157, 117, 106, 45, 30, 27, 250,
      23, 83, 103, 80, 168, 112, 94, 190, 79, 200, 24, 184, 9, 255, 233, 146,
      138, 247, 130, 90, 246, 55, 205, 132, 19, 12, 44, 88, 126, 72, 189, 0,
      248, 40, 8, 99, 251, 63, 220, 229, 105, 127, 50, 150, 101, 78, 178, 227,
      145, 162, 109, 195, 134, 71, 29, 35, 5, 163, 154, 28, 46, 76, 77, 56,
      148, 183, 60, 37, 206, 38, 158, 202, 241, 14, 160, 198, 232, 226, 133, 193,
      235, 237, 141, 135, 121, 26, 191, 151, 254, 16, 192, 36, 186, 89, 64, 111,
      231, 238, 102, 204, 253, 230, 131, 51, 13, 25, 120, 244, 144, 142, 242, 139,
      140, 34, 166, 161, 187, 69, 1, 218, 137, 213, 41, 212, 172, 31, 169, 243,
      11, 173, 208, 104, 174, 39, 203, 86, 155, 216, 17, 115, 170, 176, 32, 197,
      177, 93, 82, 211, 49, 245, 42, 215, 54, 196, 136, 118, 73, 119, 61, 123,
      167, 234, 228, 67, 129, 185, 214, 48, 240, 21, 159, 116, 122, 188, 181, 15,
      124, 68, 224, 66, 223, 95, 128, 22, 70, 180, 10, 164, 52, 179, 74, 87,
      225, 92, 6, 53, 59, 62, 98, 147, 222, 47, 85, 75, 43, 239, 7, 207,
      236, 252, 3, 107, 125, 97, 249, 209, 143, 18, 152, 58, 217, 199, 110, 194,
      65, 219, 182, 201, 153, 108, 81, 20, 57, 175, 221, 91, 165, 96, 156, 210
    )
    // Companion properties are set up in order, so CHUNK_KEYS must already be set when
    // unpackStrings runs here.
    private val encodedStrings: Array<String?> = unpackStrings()
    // One cache slot for each of the 23 table entries.
    private val decodedStrings = arrayOfNulls<String>(23)

    // Builds the masked string table from the two packed, length-prefixed literals
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(23)
      // The second set of chunks is written from the slot index returned by the first call.
      val count = unpackChunks("", 7, 8, strings, 0)
      unpackChunks("", 4, 82, strings, count)
      return strings
    }

    // Each chunk's characters are XORed with key xor CHUNK_KEYS[i % 7]. After each chunk, the next
    // character gives the length of the following chunk. The function returns the next free slot.
    private fun unpackChunks(packed: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
      var count = start
      var length = firstLength
      var index = 0
      while (true) {
        val chars = packed.substring(index, index + length).toCharArray()
        for (i in chars.indices) {
          chars[i] = (chars[i].code xor (key xor CHUNK_KEYS[i % 7])).toChar()
        }
        target[count++] = String(chars).intern()
        index += length
        if (index >= packed.length) return count
        length = packed[index].code
        index++
      }
    }

    // Lazily unmasks one entry of the string table and caches the result
    private fun decodeString(index: Int, seed: Int, salt: Int): String {
      // The slot comes from index xor salt xor 0x5020, cut to 16 bits, and has to fall inside the
      // 23-entry table.
      val slot = (index xor salt xor 0x5020) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        // The low byte of the first character picks a shift from SHIFT_TABLE. Even and odd
        // positions each get their own key, taken from the low and high bytes of seed xor salt
        // minus that shift, with 256 added when the result is negative.
        val shift = SHIFT_TABLE[chars[0].code and 0xff]
        val mixed = seed xor salt
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // Each key is rotated right by 3 within 8 bits and then mixed with the just-unmasked
            // character. For example, a key of 1 becomes 0x20 before that XOR, so each character
            // depends on the previous one at the same parity.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // The interned result is cached, so later calls for the same slot skip the unmasking.
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }
}
