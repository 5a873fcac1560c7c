/*
 * Stands in for a Swing popup on the backend: instead of opening a window, it records every
 * configuration call in BePopupSettings and, when shown, turns those settings into a
 * BeAbstractPopup model for the session's client. Each show variant picks a position context
 * (component anchor, editor, screen point, focus, data context or active window) through
 * trySetContext, then funnels into show(Component?). That method builds the model, registers it in
 * the session's active popups and ties closing to a nested lifetime. When a reflection handler is
 * given, the overrides also run the base AbstractPopup behaviour, and some run only that. dispose
 * and cancel write the model's result, and removing the popup id from activePopups tears
 * everything down.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.ui.popup.PopupShowOptionsBuilder
import com.intellij.openapi.ui.popup.StackingPopupDispatcher
import com.intellij.openapi.wm.WindowManager
import com.intellij.ui.CaptionPanel
import com.intellij.ui.ComponentUtil
import com.intellij.ui.TitlePanel
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.AbstractPopup
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeControlSize
import com.jetbrains.ide.model.uiautomation.BeControlSizeCustom
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.ide.model.uiautomation.UIElementId
import com.jetbrains.rd.ide.model.BeAbstractPopup
import com.jetbrains.rd.ide.model.BeComponentAnchor
import com.jetbrains.rd.ide.model.BeEditorAnchor
import com.jetbrains.rd.ide.model.BePopupPositionActiveWindowContext
import com.jetbrains.rd.ide.model.BePopupPositionComponentContext
import com.jetbrains.rd.ide.model.BePopupPositionContext
import com.jetbrains.rd.ide.model.BePopupPositionDataContextContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorAnchorContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorContext
import com.jetbrains.rd.ide.model.BePopupPositionFocusContext
import com.jetbrains.rd.ide.model.BePopupPositionScreenPointContext
import com.jetbrains.rd.ide.model.BePopupRelativePoint
import com.jetbrains.rd.platform.getRdProjectId
import com.jetbrains.rd.protocol.PermittedModalityProtocolEntities
import com.jetbrains.rd.ui.bedsl.dsl.getText
import com.jetbrains.rd.ui.bedsl.dsl.util.BeControlSizes
import com.jetbrains.rd.ui.bindable.ConverterStorage
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdserver.editors.getTextControlId
import com.jetbrains.rdserver.lux.util.isUnderDirectTransfer
import com.jetbrains.rdserver.ui.BeBackendContextProvider
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper
import com.jetbrains.rdserver.ui.feelLuckUi.BeControlsFeelLuckyUiMarker
import com.jetbrains.rdserver.ui.popup.settings.BeLuxPopupContentProvider
import com.jetbrains.rdserver.ui.popup.settings.BePopupContentProvider
import com.jetbrains.rdserver.ui.popup.settings.BePopupSettings

import java.awt.Component
import java.awt.Dimension
import java.awt.Point
import java.awt.Window
import java.awt.event.InputEvent
import java.util.concurrent.atomic.AtomicInteger

import javax.swing.JComponent
import javax.swing.JWindow
import javax.swing.SwingUtilities

open class BackendBeAbstractPopup(
  val settings: BePopupSettings,
  var popupContentProvider: BePopupContentProvider,
  // When set, the original AbstractPopup behaviour is run as well
  private val reflectionHandler: BackendBePopupReflectionHandler? = null
) : AbstractPopup() {
  companion object {
    /**
     * Has 16 rows of 16 values, so any low byte of a char indexes it; decodeString subtracts the
     * looked-up value from both of its key bytes.
     */
    private val STRING_SHIFTS = intArrayOf(
      189, 71, 101, 172, 215, 97, 157, 14, 139, 187, 19, 195, 98, 116, 202, 226,
      77, 107, 42, 34, 145, 224, 197, 36, 235, 75, 58, 194, 80, 229, 166, 51,
      174, 148, 228, 4, 167, 130, 26, 67, 76, 206, 123, 170, 91, 218, 45, 193,
      180, 201, 1, 17, 160, 161, 84, 159, 222, 169, 165, 146, 121, 118, 21, 223,
      191, 163, 210, 158, 209, 39, 225, 5, 64, 143, 234, 173, 250, 127, 171, 244,
      50, 211, 196, 109, 142, 192, 10, 70, 27, 46, 72, 89, 88, 38, 87, 134,
      164, 25, 8, 41, 63, 221, 156, 2, 241, 240, 54, 79, 117, 119, 204, 186,
      155, 15, 199, 149, 253, 48, 60, 78, 136, 103, 113, 183, 252, 230, 254, 105,
      52, 125, 110, 12, 144, 214, 30, 28, 153, 242, 151, 120, 251, 9, 29, 55,
      184, 138, 68, 152, 217, 154, 140, 57, 114, 44, 106, 94, 175, 185, 132, 168,
      233, 231, 208, 85, 100, 31, 150, 23, 182, 190, 40, 236, 162, 92, 13, 126,
      245, 243, 93, 232, 141, 83, 37, 131, 82, 35, 95, 177, 22, 238, 96, 47,
      129, 49, 16, 90, 108, 122, 237, 111, 99, 102, 18, 11, 133, 216, 247, 178,
      248, 33, 81, 53, 115, 6, 7, 176, 137, 147, 227, 104, 198, 74, 66, 3,
      62, 179, 205, 86, 65, 0, 20, 255, 213, 128, 112, 73, 69, 200, 207, 61,
      181, 56, 246, 220, 43, 239, 24, 188, 203, 135, 212, 249, 219, 59, 124, 32
    )
    /**
     * Seven key bytes cycled by character position (i % 7) in readStringTable; each is xored with
     * the block's base before use.
     */
    private val CHUNK_KEYS = intArrayOf(6, 68, 93, 57, 35, 11, 34)

    /**
     * Companion properties initialise top to bottom, and readStringTable reads CHUNK_KEYS, so
     * CHUNK_KEYS must stay declared above this line.
     */
    private val encodedStrings: Array<String?> = readStringTable()
    /**
     * Cache parallel to encodedStrings and of the same size (38); a null slot means that entry has
     * not been decoded yet. No locking guards it.
     */
    private val decodedStrings = arrayOfNulls<String>(38)

    /**
     * Shared by all popups; incrementAndGet makes the first id 1 and keeps ids distinct within the
     * process.
     */
    private val idCounter = AtomicInteger()

    /**
     * Finds whatever the session's ConverterStorage holds under this data id and returns null when
     * nothing is stored or the stored component is not a Window.
     */
    fun getPopupWindow(popupId: Int, session: ClientAppSession) : Window? {
      return ConverterStorage.getInstance(session).tryGetComponentByDataId(popupId) as? Window
    }

    // Builds the string table; each block holds length-prefixed entries, the first entry's length is given
    private fun readStringTable(): Array<String?> {
      val table = arrayOfNulls<String>(38)
      var count = 0
      // Blocks are read in order, so entries of the second block continue at the index where the
      // first one stopped; each block's base is mixed into every char key.
      for ((data, firstLength, base) in listOf(Triple("", 8, 70), Triple("", 12, 98))) {
        var offset = 0
        var length = firstLength
        while (true) {
          val chars = data.substring(offset, offset + length).toCharArray()
          for (i in chars.indices) {
            // Key for a char is base xor CHUNK_KEYS[i % 7], so it depends on the block and on the
            // char's position within its own entry.
            chars[i] = (chars[i].code xor (base xor CHUNK_KEYS[i % 7])).toChar()
          }
          table[count++] = String(chars).intern()
          offset += length
          if (offset >= data.length) break
          // After the first entry, each entry is preceded by one char whose code is its length;
          // offset then skips that prefix char.
          length = data[offset].code
          offset++
        }
      }
      return table
    }

    // Decodes an entry of the string table once and caches the result
    private fun decodeString(key: Int, mask: Int, seed: Int): String {
      // The cache index is taken from the key by xoring it with the seed and a fixed constant and
      // keeping 16 bits; it must fall within 0..37 for both arrays.
      val index = (key xor seed xor 0x7da6) and 0xffff
      decodedStrings[index]?.let { return it }
      val chars = encodedStrings[index]!!.toCharArray()
      // The low byte of the entry's first encoded char selects the shift.
      val shift = STRING_SHIFTS[chars[0].code and 0xff]
      val combined = mask xor seed
      // The low byte of mask xor seed keys even positions and the next byte keys odd positions,
      // each minus the shift modulo 256, e.g. byte 10 with shift 14 gives 10 - 14 + 256 = 252.
      var evenKey = (combined and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((combined and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // The next key rotates the current one right by 3 within 8 bits and xors in the
          // just-decoded char, so each char depends on earlier chars of the same parity; e.g. key
          // 1 rotates to 32.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      // Later calls with the same index return this cached string without recomputing it.
      decodedStrings[index] = decoded
      return decoded
    }
  }

  /**
   * Both flags become true only at the end of show and false in dispose; isVisible() checks the
   * second one.
   */
  private var isShown : Boolean = false
  private var isVisible : Boolean = false

  /**
   * Null until show builds it, and set back to null when the popup id leaves activePopups, so
   * model calls after that point are skipped.
   */
  private var popupModel: BeAbstractPopup? = null

  private val popupId: Int = BackendBeAbstractPopup.idCounter.incrementAndGet()

  /**
   * The provider adjusts the settings before any override can write to them.
   */
  init {
    this.popupContentProvider.modifySettings(settings)
  }

  private fun isOriginalWithReflection() : Boolean = reflectionHandler != null

  /**
   * Listeners are kept both in the base popup and in settings; show sends beforeShown to the
   * settings copies.
   */
  override fun addListener(listener: JBPopupListener) {
    super.addListener(listener)
    settings.popupListeners.add(listener)
  }

  /**
   * In reflection mode only the base popup gets the text; otherwise only settings do.
   */
  override fun setAdText(s: String, alignment: Int) {
    if (isOriginalWithReflection()) {
      super.setAdText(s, alignment)
      return
    }
    settings.setAdText(s)
  }

  /**
   * Builds a new panel on each call: a TitlePanel with the settings' icons when the title text is
   * non-empty, and a plain CaptionPanel when it is null or empty.
   */
  override fun getTitle(): CaptionPanel {
    if (isOriginalWithReflection()) return super.getTitle()
    val captionPanel: CaptionPanel
    val titleText = settings.getTitle()?.getText()
    if (!titleText.isNullOrEmpty()) {
      captionPanel = TitlePanel(
        settings.titleIcon.regular,
        settings.titleIcon.inactive
      )
      captionPanel.setText(titleText)
    } else {
      captionPanel = CaptionPanel()
    }
    return captionPanel
  }

  /**
   * Unlike setAdText, reflection mode updates the base popup and also settings; several setters
   * below follow this same pattern.
   */
  override fun setCaption(title: String) {
    if (isOriginalWithReflection()) super.setCaption(title)
    settings.setTitle(title)
  }

  override fun isModalContext(): Boolean {
    if (isOriginalWithReflection()) return super.isModalContext()
    return settings.isModal
  }

  override fun setFinalRunnable(finalRunnable: Runnable?) {
    if (isOriginalWithReflection()) {
      super.setFinalRunnable(finalRunnable)
      return
    }
    popupContentProvider.setFinalRunnable(finalRunnable)
  }

  override fun setRequestFocus(requestFocus: Boolean) {
    if (isOriginalWithReflection()) super.setRequestFocus(requestFocus)
    settings.setRequestFocus(requestFocus)
  }

  override fun setMinimumSize(size: Dimension?) {
    if (isOriginalWithReflection()) super.setMinimumSize(size)
    settings.setMinimumSize(size)
  }

  override fun setSpeedSearchAlwaysShown() {
    if (isOriginalWithReflection()) super.setSpeedSearchAlwaysShown()
    settings.setSpeedSearchAlwaysShown(true)
  }

  override fun setSpeedSearchEmptyText(text: String?) {
    if (isOriginalWithReflection()) super.setSpeedSearchEmptyText(text)
    settings.setSpeedSearchEmptyText(text)
  }

  /**
   * True only when a model exists, show has set the flag and the model is still bound.
   */
  override fun isVisible(): Boolean {
    if (isOriginalWithReflection()) return super.isVisible()
    val model = popupModel ?: return false
    if (! isVisible) return false
    return model.isBound
  }

  /**
   * Persistent only when neither click-outside nor another window opening cancels it; e.g.
   * cancelOnClickOutside false with cancelOnOtherWindowOpen true gives false.
   */
  override fun isPersistent(): Boolean {
    if (isOriginalWithReflection()) return super.isPersistent()
    if (settings.cancelOnClickOutside) return false
    return !settings.cancelOnOtherWindowOpen
  }

  /**
   * A component unknown to ConverterStorage has no client id, so the base Swing placement is used;
   * otherwise the component's CENTER is matched to the popup's TOP_LEFT.
   */
  override fun showInCenterOf(aComponent: Component) {
    if (isOriginalWithReflection()) {
      super.showInCenterOf(aComponent)
      return
    }
    val componentId = ConverterStorage.getComponentId(aComponent, settings.session)
    if (componentId == null) {
      super.showInCenterOf(aComponent)
      return
    }
    val point = BePopupRelativePoint(UIElementId(componentId.toString()), BeComponentAnchor.CENTER, BeComponentAnchor.TOP_LEFT)
    trySetContext(BePopupPositionComponentContext(point))
    show(aComponent)
  }

  override fun showUnderneathOf(aComponent: Component, useAlignment: Boolean) {
    if (isOriginalWithReflection()) {
      super.showUnderneathOf(aComponent, useAlignment)
      return
    }
    val componentId = ConverterStorage.getComponentId(aComponent, settings.session)
    if (componentId == null) {
      super.showUnderneathOf(aComponent, useAlignment)
      return
    }
    // Places the popup's top-left corner at the component's bottom-left corner on the client.
    val point = BePopupRelativePoint(UIElementId(componentId.toString()), BeComponentAnchor.BOTTOM_LEFT, BeComponentAnchor.TOP_LEFT)
    trySetContext(BePopupPositionComponentContext(point))
    show(aComponent)
  }

  override fun show(point: RelativePoint) {
    if (isOriginalWithReflection()) {
      super.show(point)
      return
    }

    // Uses the preferred size when one was set, otherwise the current size, so the point context
    // can account for the popup's extent.
    val dimension = content.let {
      if (it.isPreferredSizeSet) it.preferredSize else it.size
    }

    val context = BeBackendContextProvider.getPointContext(settings.session, point, dimension)
    // A null context leaves the current settings context as it is, and the popup is still shown.
    if (context != null) {
      trySetContext(context)
    }
    show(point.component)
  }

  override fun showInBestPositionFor(dataContext: DataContext) {
    if (isOriginalWithReflection()) {
      super.showInBestPositionFor(dataContext)
      return
    }
    val component = dataContext.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT)

    // Screen-point placement is used only for a non-null context component that is not this
    // popup's content and is under direct transfer; otherwise the client places the popup from the
    // data context.
    val useScreenPointPosition = component != null && component != this.content && isUnderDirectTransfer(component)

    if (useScreenPointPosition) {
      val point = JBPopupFactory.getInstance().guessBestPopupLocation(dataContext)
      show(point)
    } else {
      trySetContext(BePopupPositionDataContextContext())
      show(component)
    }
  }

  override fun showInBestPositionFor(editor: Editor) {
    if (isOriginalWithReflection()) {
      super.showInBestPositionFor(editor)
      return
    }
    // Returns without showing anything when the editor has no text control id.
    val id = getTextControlId(editor) ?: return
    val pos = editor.getUserData(PopupFactoryImpl.ANCHOR_POPUP_POSITION)
    if (pos == null) {
      trySetContext(BePopupPositionEditorContext(id))
      show(editor.getContentComponent())
    }
    else {
      // The stored visual anchor becomes a logical line and column, and leansForward is kept, so
      // the client anchors the popup at that text position.
      val logicalPosition = editor.visualToLogicalPosition(pos)
      val anchor = BeEditorAnchor(logicalPosition.line, logicalPosition.column, logicalPosition.leansForward)
      trySetContext(BePopupPositionEditorAnchorContext(anchor, id))
      show(editor.getContentComponent())
    }
  }

  override fun showInScreenCoordinates(owner: Component, point: Point) {
    if (isOriginalWithReflection()) {
      super.showInScreenCoordinates(owner, point)
      return
    }
    trySetContext(BePopupPositionScreenPointContext(point.x, point.y))
    show(owner)
  }

  override fun showInFocusCenter() {
    if (isOriginalWithReflection()) {
      super.showInFocusCenter()
      return
    }
    trySetContext(BePopupPositionFocusContext())
    // The focused component may be null; show(Component?) accepts a missing owner.
    show(WindowManager.getInstance().getFocusedComponent(project))
  }

  override fun showImpl(showOptions: PopupShowOptionsBuilder) {
    if (isOriginalWithReflection()) super.showImpl(showOptions)
    val options = showOptions.build()
    val componentId = ConverterStorage.getComponentId(options.owner, settings.session)
    val anchor = options.ownerAnchor
    // A component-relative position needs both a client id for the owner and an owner anchor;
    // otherwise the options' screen coordinates are used.
    if (componentId != null && anchor != null) {
      val relativePoint = BePopupRelativePoint(UIElementId(componentId.toString()), toBeComponentAnchor(anchor), toBeComponentAnchor(options.popupAnchor))
      trySetContext(BePopupPositionComponentContext(relativePoint))
    }
    else {
      trySetContext(BePopupPositionScreenPointContext(options.screenX, options.screenY))
    }
    show(options.owner)
  }

  // Delegates to the variant that accepts a missing owner
  override fun show(owner: Component) {
    show(owner as Component?)
  }

  internal fun show(owner: Component?) {
    // Listeners hear beforeShown before the model exists.
    settings.popupListeners.forEach {
      if (it != null) it.beforeShown(LightweightWindowEvent(this))
    }
    // Nested under Eternal, this lifetime ends only when the activePopups removal handler
    // terminates it.
    val popupLifetime = Lifetime.Eternal.createNested()
    this.settings.owner = owner
    // settings.owner is assigned before getBeModel builds the model from these settings.
    popupModel = this.settings.getBeModel(popupLifetime, this, popupContentProvider)

    val stringSeed = 113039346609758L.toInt()
    content.putClientProperty(decodeString(102355947, -102347538, stringSeed), true)

    // Modality is captured at show time and reused for protocol pumping and for the removal
    // handler.
    val openedAsModal = ModalityState.current()
    val session = settings.session

    if (!session.isLocal) {
      val uiAutomationModel = BackendPopupModelHost.getInstance(session).uiModel
      // Only focusable popups on a controller session get a BackendPopupWindow registered for the
      // model; the registration ends with popupLifetime.
      if (settings.focusable && session.isController) {
        // Register a window standing in for the popup on the client
        val componentStorage = ConverterStorage.getInstance(session)
        val ownerWindow = ComponentUtil.getWindow(owner)
        val fakeWindow = BackendPopupWindow(ownerWindow)
        componentStorage.storeComponent(fakeWindow, popupModel!!, popupLifetime)

        // Dispose that window once the popup is closed
        popupModel!!.result.advise(popupLifetime) {
          if (it == DialogResult.CLOSE) {
            // Prefers the model's data id and falls back to popupId when it has none.
            val id = popupModel!!.dataId.valueOrNull ?: popupId
            BackendBeAbstractPopup.getPopupWindow(id, session)?.dispose()
          }
        }
      }

      logger<BackendBeAbstractPopup>().trace(decodeString(102355950, 102350890, stringSeed) + popupId + decodeString(102355951, -102355507, stringSeed) + session.clientId)
      // Lets this model's protocol traffic be processed under the modality captured above.
      PermittedModalityProtocolEntities.getInstance().setModalityForPumping(popupLifetime, popupModel!!, openedAsModal)

      uiAutomationModel.activePopups.put(popupId, popupModel!!)
      // Runs when popupId is removed from activePopups, whether removed by the client or by
      // dispose.
      uiAutomationModel.activePopups.adviseRemoveItem(popupLifetime, popupId, openedAsModal) {
        val seed = 13170080359819L.toInt()
        logger<BackendBeAbstractPopup>().trace(decodeString(1710643209, -1710645443, seed) + popupId + decodeString(1710643208, 1710652890, seed) + session.clientId)
        this.setOk(this.settings.ok)
        // Clearing the model before cancel stops cancel from writing CANCEL into the model that is
        // being removed.
        this.popupModel = null
        BackendFeelLuckyUiHelper.getInstance(session).tryExecuteWithUiInteractionMarker(BeControlsFeelLuckyUiMarker()) {
          val innerSeed = 101587499310031L.toInt()
          logger<BackendBeAbstractPopup>().trace(decodeString(-1362155957, -1362137914, innerSeed) + session.clientId)
          // Terminating first ends every subscription made on popupLifetime, including the result
          // handler, before cancel and the final runnable run.
          popupLifetime.terminate()
          cancel()
          popupContentProvider.finalRunnable?.run()
        }
      }
    }

    if (session.isController) {
      beforeShow()
    }

    if (isOriginalWithReflection()) {
      reflectionHandler?.reflectedPopupWasShown(this, popupModel!!)
    }

    // loaded is fired before the first resize request, which asks for the default size.
    popupModel!!.loaded.fire()
    popupModel!!.resize.fire(BeControlSizes.getDefaultSize())

    // Marking the content as showing and giving it the owner as foster parent lets Swing code
    // treat it as displayed even though no local popup window was made.
    UIUtil.markAsShowing(content, true)
    UIUtil.setFosterParent(content, owner)

    var container = SwingUtilities.getWindowAncestor(this.component)

    // The root pane is tagged only when the content already sits inside a JWindow.
    if (container is JWindow) {
      container.rootPane?.putClientProperty(decodeString(102355936, -102364293, stringSeed), this)
    }

    isShown = true
    isVisible = true
  }

  private fun toBeControlSize(size: Dimension): BeControlSize {
    return BeControlSizeCustom(size.width, size.height)
  }

  /**
   * Outside reflection mode nothing here blocks showing, even a second time.
   */
  override fun canShow(): Boolean {
    if (isOriginalWithReflection()) return super.canShow()
    return true
  }

  /**
   * Outside reflection mode the content always comes from the provider's initial content.
   */
  override fun getContent(): JComponent {
    if (isOriginalWithReflection()) return super.getContent()
    return popupContentProvider.getInitialContent()
  }

  override fun showCenteredInCurrentWindow(project: Project) {
    if (isOriginalWithReflection()) super.showCenteredInCurrentWindow(project)
    trySetContext(BePopupPositionActiveWindowContext(project.getRdProjectId()))
    show(AbstractPopup.getCurrentWindow(project))
  }

  /**
   * The first context wins: later calls are ignored, including any context the settings already
   * held before the first show.
   */
  private fun trySetContext(popupContext: BePopupPositionContext) {
    if (settings.context != null) return
    settings.context = popupContext
  }

  /**
   * Only Lux providers get a resize request; without a stored size it falls back to the default
   * size.
   */
  override fun setSize(size: Dimension) {
    if (isOriginalWithReflection()) super.setSize(size)
    settings.setSize(size)
    if (popupContentProvider is BeLuxPopupContentProvider) {
      popupModel?.resize?.fire(settings.size?.let { s -> toBeControlSize(s) } ?: BeControlSizes.getDefaultSize())
    }
  }

  /**
   * Order: the size stored in settings, then the base popup's size, then the initial content's
   * preferred size.
   */
  override fun getSize(): Dimension {
    if (settings.size != null) return settings.size!!
    return super.getSize() ?: popupContentProvider.getInitialContent().preferredSize
  }

  override fun cancel(e: InputEvent?) {
    // Writes CANCEL before base cancellation; after the removal handler clears popupModel this
    // step does nothing.
    popupModel?.result?.set(DialogResult.CANCEL)

    val app = ApplicationManager.getApplication()
    // The dispatcher is told only when an application instance exists.
    if (app != null) {
      StackingPopupDispatcher.getInstance().onPopupHidden(this)
    }
    super.cancel(e)
  }

  /**
   * Asks the client for the default size and ignores both flags.
   */
  override fun pack(width: Boolean, height: Boolean) {
    if (isOriginalWithReflection()) super.pack(width, height)
    popupModel?.resize?.fire(BeControlSizes.getDefaultSize())
  }

  override fun dispose() {
    // Repeated dispose calls return here, so teardown runs once.
    if (isDisposed) return
    popupModel?.result?.set(DialogResult.CLOSE)
    cancel(null)
    isDisposed = true
    UIUtil.markAsShowing(this.content, false)

    isShown = false
    isVisible = false
    val session = settings.session
    // Only remote sessions have a registry entry; removing it triggers the teardown handler
    // registered in show.
    if (session.isRemote) {
      BackendPopupModelHost.getInstance(session).uiModel.activePopups.remove(popupId)
    }
    super.dispose()
  }

  private var isDisposed = false
  override fun isDisposed(): Boolean {
    if (isOriginalWithReflection()) return super.isDisposed()
    return isDisposed
  }

  /**
   * Outside reflection mode the position is left to the client, so the origin is returned.
   */
  override fun getBestPositionFor(dataContext: DataContext): Point {
    if (isOriginalWithReflection()) return super.getBestPositionFor(dataContext)
    return Point()
  }
  /**
   * Hints are ignored.
   */
  override fun setShowHints(show: Boolean) = Unit
  override fun removeListener(listener: JBPopupListener) {
    super.removeListener(listener)
    settings.popupListeners.remove(listener)
  }

  override fun isFocused(): Boolean {
    if (isOriginalWithReflection()) return super.isFocused()
    return false
  }

  /**
   * Outside reflection mode nothing happens here.
   */
  override fun moveToFitScreen() {
    if (isOriginalWithReflection()) super.moveToFitScreen()
  }

  override fun isNativePopup(): Boolean {
    if (isOriginalWithReflection()) return super.isNativePopup()
    return false
  }
}
