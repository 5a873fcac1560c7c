/*
 * Adapts a Swing LuxFrontendPanel to an rd LxPanel model in both directions. Model properties
 * arrive through lifetime-bound advise handlers that copy sizes, cursor and local components into
 * the panel, and the panel's visibility, position, size and graphics configuration are written
 * back into the model by the public update methods and by the listeners set up in init. Every
 * change received or sent is also reported to signalListeners. Size updates after the first are
 * merged through a MergingUpdateQueue whose delay follows a registry value, and drawing is
 * delegated to a LuxRenderer built from the model's graphics.
 */
package com.jetbrains.thinclient.lux.adapter

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.openapi.util.registry.RegistryValueListener
import com.intellij.platform.split.connection.X.X.c.EntityWireStats
import com.intellij.platform.split.connection.X.c.WireStatsMode
import com.intellij.ui.ScreenUtil
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import com.jetbrains.rd.framework.impl.startAndAdviseSuccess
import com.jetbrains.rd.ide.model.LuxLayoutSource
import com.jetbrains.rd.ide.model.LxLocalComponent
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.ide.model.LxWindow
import com.jetbrains.rd.platform.codeWithMe.lux.fromLx
import com.jetbrains.rd.platform.codeWithMe.lux.toLx
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.thinclient.lux.LuxClientService
import com.jetbrains.thinclient.lux.local.LuxFrontendLocalComponentBinder
import com.jetbrains.thinclient.lux.rendering.LuxRenderer
import com.jetbrains.thinclient.lux.rendering.LuxRendererListener
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import com.jetbrains.thinclient.ui.addDisplayChangeListener
import com.jetbrains.thinclient.unattendedHost.toModel
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.GraphicsConfiguration
import java.awt.event.HierarchyEvent
import javax.swing.SwingUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * All subscriptions made here are bound to the constructor lifetime, so they stop when it ends.
 * Methods that touch the panel are expected to run on the EDT.
 */
class LuxFrontendPanelAdapter(
  private val lifetime: Lifetime,
  private val panel: LuxFrontendPanel,
  private val model: LxPanel
) {
  private val logger = Logger.getInstance(LuxFrontendPanelAdapter::class.java)
  /**
   * Second logger, whose category is a prefix plus the class name. When its trace level is on, the
   * methods that send state to the model log a fresh Throwable, so the stack of each caller is
   * recorded.
   */
  private val paranoidLogger = Logger.getInstance("${decryptString(1937083530 - (-4007).toChar().code, -1936952460 + -(-2015).toChar().code, 79802429390588L)}${LuxFrontendPanelAdapter::class.java.name}")
  /**
   * Its integer value is the merge delay for size updates. A value of 0 makes updateSizeForModel
   * send sizes at once instead of queueing them.
   */
  private val resizingTimespan = Registry.get(decryptString(1937083530 - (-4009).toChar().code, -1937083530 - -(-23520).toChar().code, 79802429390588L))
  /**
   * Created active. ANY_COMPONENT lets queued updates run whatever modality is current.
   */
  private val resizingQueue = MergingUpdateQueue(decryptString(1937083530 - (-4008).toChar().code, 1936952460 + (-3032).toChar().code, 79802429390588L), resizingTimespan.asInteger(), true, MergingUpdateQueue.ANY_COMPONENT)
  /**
   * Renders the model's graphics into the panel. updateRenderer, paintComponent and
   * bitmapSizeInBytes all delegate to it.
   */
  private val renderer = LuxRenderer(lifetime, panel, model.graphics)

  /**
   * Plain mutable list that callers add to and remove from directly. Each listener is told about
   * every property value received from the model and every value this adapter sends.
   */
  val signalListeners = mutableListOf<LuxFrontendPanel.LuxComponentSignalListener>()
  /**
   * Stays null until enableStatisticsGathering succeeds.
   */
  var statisticsData: EntityWireStats? = null
      private set

  private fun getClientService(): LuxClientService {
    return LuxClientService.getInstance()
  }

  /**
   * Reads false while the model's visible property has no value yet.
   */
  val isVisible
    get() = model.visible.valueOrDefault(false)

  /**
   * The listener is attached to the renderer only for the given lifetime, which may be shorter
   * than the adapter's.
   */
  fun addRendererListener(lifetime: Lifetime, rendererListener: LuxRendererListener) {
    renderer.listeners.addUnique(lifetime, rendererListener)
  }

  private fun notifyListenersReceived(name: String, new: Any?) {
    signalListeners.forEach { it.signalReceived(name, new) }
  }

  private fun notifyListenersSent(name: String, new: Any?) {
    signalListeners.forEach { it.signalSent(name, new) }
  }

  /**
   * The lifetime comes from model.localComponents.view, so it ends when this entry leaves the
   * collection. Its end removes the component from the panel and stops the bounds and visibility
   * handlers.
   */
  private fun bindLocalComponent(lifetime: Lifetime, lcModel: LxLocalComponent) {
    if (logger.isTraceEnabled) logger.trace("${decryptString(-1586078070 - 8037, -1586078070 - 769, 46126362664423L)}${lcModel::class.simpleName}${decryptString(-1586078070 - 8040, 1586078070 + 14435, 46126362664423L)}${model.location}")
    notifyListenersReceived(decryptString(-1586078070 - 8039, -1586078070 - 2693, 46126362664423L), lcModel)

    // The first extension whose accept returns true does the binding. If none accepts, the model
    // was still reported to the listeners, but nothing is added to the panel.
    val binder = LuxFrontendLocalComponentBinder.EP_NAME.extensionList.firstOrNull { it.accept(lcModel) } ?: return
    val component = binder.bind(lifetime, lcModel, panel)

    lcModel.bounds.advise(lifetime) {
      if (logger.isTraceEnabled) logger.trace("${decryptString(106166700 + 25489, 106166700 + 25326, 109934089109467L)}$it${decryptString(106166700 + 25430, 106166700 + 7805, 109934089109467L)}${lcModel.location}")
      notifyListenersReceived("${decryptString(106166700 + 25462, -106166700 - 18521, 109934089109467L)}${lcModel.location}${decryptString(106166700 + 25463, -106166700 - 23697, 109934089109467L)}", it)
      component.bounds = fromLx(it)
      component.revalidate()
    }
    lcModel.visible.advise(lifetime) { visible ->
      if (logger.isTraceEnabled) logger.trace("${decryptString(66583560 + (-25872).toChar().code, -66583560 + -(-306).toChar().code, 54443072074755L)}$visible${decryptString(66583560 + (-25902).toChar().code, 66583560 + (-10263).toChar().code, 54443072074755L)}${lcModel.location}")
      notifyListenersReceived("${decryptString(66583560 + (-25871).toChar().code, -66583560 + -(-8127).toChar().code, 54443072074755L)}${lcModel.location}${decryptString(66583560 + (-25866).toChar().code, 66583560 + (-29485).toChar().code, 54443072074755L)}", visible)
      component.isVisible = visible
    }
    // The add runs only if the lifetime is still alive. The matching remove runs when it
    // terminates.
    lifetime.bracketIfAlive({ panel.add(component) }, { panel.remove(component) })
  }

  /**
   * One object is pushed per queued resize. It reads panel.size only when it runs, so it always
   * sends the latest size rather than the size at queue time.
   */
  private inner class ResizeUpdate: Update(Any()) {
    override fun run() {
      // Hops to the EDT with any modality before reading panel.size and writing the model.
      launchOnEDT { doUpdateSizeForModel() }
    }

    /**
     * Any ResizeUpdate may absorb another, so a burst of resizes inside one merging span collapses
     * into one doUpdateSizeForModel call. For example, resizing to 800x600, 805x600 and 810x600 in
     * quick succession sends only 810x600.
     */
    override fun canEat(update: Update): Boolean {
      return update is ResizeUpdate
    }
  }

  /**
   * Wires model-to-panel handlers first, then the panel and display listeners that push values
   * back to the model.
   */
  init {
    model.minimumSize.advise(lifetime) {
      if (logger.isTraceEnabled) logger.trace("${decryptString(951830340 - 24534, 951830340 - 28804, 81815783818680L)}$it${decryptString(951830340 - 24547, 951830340 - (-23302).toChar().code, 81815783818680L)}${model.location}")
      notifyListenersReceived(decryptString(951830340 - 24563, -951830340 - -21564, 81815783818680L), it)
      // The size constraints are only applied to the panel. The parent layout picks them up
      // through revalidate.
      panel.minimumSize = fromLx(it)
      panel.revalidate()
    }

    model.maximumSize.advise(lifetime) {
      if (logger.isTraceEnabled) logger.trace("${decryptString(-2010613800 - -14043, 2010613800 - 22229, 37475874016344L)}$it${decryptString(-2010613800 - -13993, -2010613800 - -29650, 37475874016344L)}${model.location}")
      notifyListenersReceived(decryptString(-2010613800 - -14042, 2010613800 - 19658, 37475874016344L), it)
      panel.maximumSize = fromLx(it)
      panel.revalidate()
    }

    model.preferredSize.advise(lifetime) {
      if (logger.isTraceEnabled) logger.trace("${decryptString(-869125170 - -(-31913).toChar().code, 869125170 - (-21495).toChar().code, 2881053955528L)}$it${decryptString(-869125170 - -(-31933).toChar().code, -869125170 - -(-16788).toChar().code, 2881053955528L)}${model.location}")
      notifyListenersReceived(decryptString(-869125170 - -(-31914).toChar().code, 869125170 - (-19814).toChar().code, 2881053955528L), it)
      panel.preferredSize = fromLx(it)
      panel.revalidate()
      panel.repaint()

      // For a window model, the whole window is packed to the new preferred size. The resulting
      // bounds are then clamped onto a screen and assigned back.
      if (model is LxWindow) {
        // Re-pack the window to the new preferred size and keep it on screen
        SwingUtilities.windowForComponent(panel)?.apply {
          pack()
          bounds = bounds.apply { ScreenUtil.fitToScreen(this) }
        }
      }
    }

    model.cursor.advise(lifetime) {
      notifyListenersReceived(decryptString(1853985150 + 31464, -1853985150 + -(-5987).toChar().code, 9463666978441L), it)
      UIUtil.setCursor(panel, fromLx(it))
    }

    panel.addComponentListener(LuxPanelResizeListener(panel))
    panel.addHierarchyListener(LuxPanelParentListener(lifetime, panel))

    // Keeps the queue's delay in step with the registry value. The nested disposable removes this
    // listener when the lifetime ends.
    resizingTimespan.addListener(object : RegistryValueListener {
      override fun afterValueChanged(value: RegistryValue) {
        resizingQueue.setMergingTimeSpan(value.asInteger())
      }
    }, lifetime.createNestedDisposable())

    // Each added local component is bound with its own nested lifetime.
    model.localComponents.view(lifetime) { lf, _, lcModel ->
      bindLocalComponent(lf, lcModel)
    }

    panel.addHierarchyListener {
      // Reacts only to SHOWING_CHANGED events, and only when the panel has become visible.
      // Becoming hidden does not touch the renderer.
      if (it.changeFlags.toInt() and HierarchyEvent.SHOWING_CHANGED == 0) return@addHierarchyListener
      if (!panel.isShowing) return@addHierarchyListener
      this.updateRenderer()
    }

    // Only GraphicsConfiguration values are forwarded to the model. Null or other new values are
    // ignored.
    panel.addPropertyChangeListener(decryptString(1937083530 - (-4019).toChar().code, 1937083530 - (-6373).toChar().code, 79802429390588L)) { e ->
      (e.newValue as? GraphicsConfiguration)?.let { gc ->
        val newValue = toModel(gc)
        if (logger.isTraceEnabled) logger.trace("${decryptString(1661050110 - (-12654).toChar().code, 1661050110 - (-20266).toChar().code, 112529804160143L)}$model${decryptString(1661050110 - (-12655).toChar().code, -1661050110 - -(-7213).toChar().code, 112529804160143L)}$newValue")
        model.graphicsConfiguration.set(newValue)
      }
    }

    // After a display change, the panel's configuration is re-read on the EDT. It is skipped while
    // the panel has no graphics configuration.
    lifetime.addDisplayChangeListener {
      UIUtil.invokeLaterIfNeeded {
        panel.graphicsConfiguration?.let {
          val newValue = toModel(it)
          if (logger.isTraceEnabled) logger.trace("${decryptString(303558120 + 18959, 303558120 + 31225, 1211484345618L)}$model${decryptString(303558120 + 18958, 303558120 + 27641, 1211484345618L)}$newValue")
          model.graphicsConfiguration.set(newValue)
        }
      }
    }

    // Any change to the model's graphics configuration, whether set from the two listeners above
    // or received from the model, rebuilds the renderer.
    model.graphicsConfiguration.advise(lifetime) {
      this.updateRenderer()
    }
  }

  /**
   * The renderer is updated before visible=true is sent, so it is ready when the panel is shown.
   * Hiding leaves the renderer as it is.
   */
  fun setVisible(visible: Boolean) {
    if (logger.isTraceEnabled) logger.trace("${decryptString(1105051170 + (-21929).toChar().code, 1105051170 + (-25638).toChar().code, 113697479346878L)}${model.visible.valueOrNull}${decryptString(1105051170 + (-21930).toChar().code, -1105051170 - 26795, 113697479346878L)}$visible${decryptString(1105051170 + (-21947).toChar().code, 1105051170 + 28458, 113697479346878L)}${model.location}")
    if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())
    notifyListenersSent(decryptString(1105051170 + (-21948).toChar().code, -1105051170 + -(-24363).toChar().code, 113697479346878L), visible)
    if (visible) {
      updateRenderer()
    }
    model.visible.set(visible)
  }

  /**
   * A missing wireStats yields a null mode. A null mode, like any mode other than PerEntity, fails
   * require with IllegalArgumentException, so the !! below is only reached after the check has
   * passed.
   */
  fun enableStatisticsGathering() {
    val statisticsMode = getClientService().wireStats?.mode()
    require(statisticsMode == WireStatsMode.PerEntity) { decryptString(1028637360 - 7673, -1028637360 - 8024, 97973527610988L) }
    statisticsData = getClientService().wireStats!!.getEntityStats(model.rdid)
  }

  /**
   * panel.locationOnScreen throws IllegalComponentStateException when the panel is not showing, so
   * callers must only call this while it is on screen. Unlike size, the position is sent on every
   * call, even when it has not changed.
   */
  fun updatePositionForModel() {
    val locationOnScreen = panel.locationOnScreen
    notifyListenersSent(decryptString(-1163639460 - 11113, -1163639460 - 9863, 91644848519977L), toLx(locationOnScreen))
    if (logger.isTraceEnabled) logger.trace("${decryptString(-1163639460 - 11112, -1163639460 - -3554, 91644848519977L)}${model.position.valueOrNull}${decryptString(-1163639460 - 11111, -1163639460 - 15450, 91644848519977L)}${toLx(locationOnScreen)}${decryptString(-1163639460 - 11116, -1163639460 - -6015, 91644848519977L)}${model.location}")
    if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())
    model.position.set(toLx(locationOnScreen))
  }

  /**
   * Does nothing while the panel size equals the last size in the model. For example, with no size
   * yet in the model it sends at once. With 800x600 in the model, a 810x600 panel and a delay of
   * 100, it queues a ResizeUpdate. With a delay of 0, it sends directly.
   */
  fun updateSizeForModel() {
    if (toLx(panel.size) != model.size.valueOrNull) {
      val oldSize = model.size.valueOrNull

      // Panels laid out by the frontend are made visible before their size is sent
      val shouldShow = model.layoutSource == LuxLayoutSource.Frontend && !isVisible;

      // Goes through setVisible, so the renderer is also updated and the visibility change is
      // reported before the size.
      if (shouldShow) { setVisible(true) }

      // The first size is sent at once, later ones go through the merging queue unless its delay is 0
      if (oldSize == null) {
        doUpdateSizeForModel()
      }
      else if (resizingTimespan.asInteger() != 0) {
        resizingQueue.queue(ResizeUpdate())
      }
      else {
        doUpdateSizeForModel()
      }
    }
  }

  /**
   * Sizes of 1 pixel or less in either dimension are never sent. For example, 1x500 or 800x0 is
   * dropped, which keeps collapsed layouts out of the model. There is no equality check here, so a
   * queued update sends even if the size was reverted meanwhile.
   */
  private fun doUpdateSizeForModel() {
    val size = panel.size
    if (size.width <= 1) return
    if (size.height <= 1) return
    notifyListenersSent(decryptString(-1939967070 - -(-29350).toChar().code, 1939967070 - (-17895).toChar().code, 5246510113314L), toLx(size))
    if (logger.isTraceEnabled) logger.trace("${decryptString(-1939967070 - -(-29359).toChar().code, -1939967070 - -(-17233).toChar().code, 5246510113314L)}${model.size.valueOrNull}${decryptString(-1939967070 - -(-29348).toChar().code, -1939967070 - -(-25497).toChar().code, 5246510113314L)}${toLx(size)}${decryptString(-1939967070 - -(-29351).toChar().code, -1939967070 - -(-11730).toChar().code, 5246510113314L)}${model.location}")
    if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())
    model.size.set(toLx(size))
  }

  fun updateRenderer() {
    renderer.updateRenderer()
  }

  fun paintComponent(g: Graphics) {
    // Expects a Graphics2D, as Swing supplies when painting. Any other Graphics causes a
    // ClassCastException.
    renderer.draw(g as Graphics2D)
  }

  /**
   * Runs in the lifetime's coroutine scope, so a pending launch is cancelled when the lifetime
   * ends. The any-modality context lets it run while a modal dialog is open.
   */
  protected fun launchOnEDT(runnable: () -> Unit): Job = lifetime.coroutineScope.launch(
    context = Dispatchers.EDT + ModalityState.any().asContextElement(),
    block = { runnable() },
  )

  /**
   * Asks the model side to repaint. The callback runs only after the request succeeds.
   */
  internal fun forceHostToRepaint(repaintFinishCb: (() -> Unit)? = null) {
    notifyListenersSent(decryptString(-1872597090 - -3424, 1872597090 + 6099, 48896330063404L), null)
    if (logger.isTraceEnabled) logger.trace("${decryptString(-1872597090 - -3419, -1872597090 - 18408, 48896330063404L)}${model.location}")
    if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())
    model.requestRepaint.startAndAdviseSuccess(Unit) {
      if (logger.isTraceEnabled) logger.trace("${decryptString(-683923260 - 14813, 683923260 + 28436, 102146523253787L)}${model.location}")
      if (repaintFinishCb != null) {
        // When the registry flag is on, the callback is deferred to the EDT. Otherwise it runs
        // directly inside the success handler.
        if (Registry.`is`(decryptString(-683923260 - 14816, -683923260 - 25964, 102146523253787L))) {
          SwingUtilities.invokeLater(repaintFinishCb)
        }
        else {
          repaintFinishCb()
        }
      }
    }
  }

  internal val bitmapSizeInBytes: Long get() = renderer.bitmapSizeInBytes

  override fun toString(): String {
    // Combines the class name with the panel's luxId, so log lines identify the panel.
    return "${this::class.simpleName}${decryptString(-1673108550 - -18831, 1673108550 - 11682, 109180690534301L)}${panel.luxId}"
  }

  companion object {
    // Strings are stored encrypted and decoded on first use
    private val encryptedStrings: Array<String?> = decodeStringTable()
    /**
     * Lazy cache with one slot per table entry. A slot is filled on the first decryptString call
     * for it and reused afterwards.
     */
    private val decryptedStrings = arrayOfNulls<String>(55)

    /**
     * Walks each chunk as a sequence of entries. The first entry's length is given, and each later
     * entry's length is the character code found right after the previous entry. Entries are
     * stored in order across all chunks.
     */
    private fun decodeStringTable(): Array<String?> {
      val table = arrayOfNulls<String>(55)
      var count = 0
      for ((chunk, firstLength, chunkKey) in listOf(Triple("", 8, 58), Triple("", 29, 125))) {
        var length = firstLength
        var position = -1
        while (true) {
          position++
          table[count++] = unmaskEntry(chunk.substring(position, position + length), chunkKey)
          position += length
          if (position >= chunk.length) break
          length = chunk[position].code
        }
      }
      return table
    }

    /**
     * XORs each character with the chunk key combined with a mask that repeats every 7 positions,
     * then interns the result.
     */
    private fun unmaskEntry(entry: String, chunkKey: Int): String {
      val chars = entry.toCharArray()
      for (i in chars.indices) {
        val mask = when (i % 7) { 0 -> 114; 1 -> 83; 2 -> 76; 3 -> 74; 4 -> 106; 5 -> 93; else -> 96 }
        chars[i] = (chars[i].code xor (chunkKey xor mask)).toChar()
      }
      return String(chars).intern()
    }

    /**
     * The slot is slotSeed XOR the low 32 bits of key XOR a constant, cut to 16 bits. Even and odd
     * positions use separate rolling keys, both derived from cipherSeed XOR key. Each key has an
     * offset subtracted, picked from the first character's low byte, and a negative result is
     * wrapped by adding 256 (10 minus 13 gives 253).
     */
    private fun decryptString(slotSeed: Int, cipherSeed: Int, key: Long): String {
      val methodKey = key.toInt()
      val slot = (slotSeed xor methodKey xor 0x22c9) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        val offset = keyOffset(chars[0].code and 0xff)
        val mixed = cipherSeed xor methodKey
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) oddKey += 256
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // After each character, its key is rotated right by 3 within 8 bits and XORed with the
            // decoded character. For example, a key of 1 rotates to 32, so every output depends on
            // all earlier characters at the same parity.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }

    /**
     * The argument is always masked to 0..255, so the else branch is reached only for 255.
     */
    private fun keyOffset(value: Int): Int = when (value) {
      0 -> 13; 1 -> 51; 2 -> 244; 3 -> 85; 4 -> 241; 5 -> 185; 6 -> 99; 7 -> 180
      8 -> 169; 9 -> 233; 10 -> 217; 11 -> 205; 12 -> 110; 13 -> 11; 14 -> 68; 15 -> 171
      16 -> 61; 17 -> 158; 18 -> 81; 19 -> 119; 20 -> 19; 21 -> 12; 22 -> 229; 23 -> 105
      24 -> 250; 25 -> 172; 26 -> 60; 27 -> 202; 28 -> 38; 29 -> 136; 30 -> 28; 31 -> 225
      32 -> 20; 33 -> 238; 34 -> 62; 35 -> 44; 36 -> 204; 37 -> 54; 38 -> 181; 39 -> 154
      40 -> 235; 41 -> 193; 42 -> 50; 43 -> 56; 44 -> 148; 45 -> 223; 46 -> 65; 47 -> 143
      48 -> 1; 49 -> 203; 50 -> 112; 51 -> 161; 52 -> 246; 53 -> 134; 54 -> 128; 55 -> 254
      56 -> 222; 57 -> 102; 58 -> 226; 59 -> 46; 60 -> 211; 61 -> 255; 62 -> 70; 63 -> 14
      64 -> 206; 65 -> 30; 66 -> 140; 67 -> 189; 68 -> 103; 69 -> 96; 70 -> 237; 71 -> 49
      72 -> 121; 73 -> 188; 74 -> 122; 75 -> 196; 76 -> 230; 77 -> 147; 78 -> 201; 79 -> 178
      80 -> 207; 81 -> 72; 82 -> 123; 83 -> 26; 84 -> 73; 85 -> 159; 86 -> 199; 87 -> 232
      88 -> 58; 89 -> 146; 90 -> 17; 91 -> 127; 92 -> 227; 93 -> 57; 94 -> 77; 95 -> 115
      96 -> 74; 97 -> 39; 98 -> 248; 99 -> 37; 100 -> 25; 101 -> 213; 102 -> 191; 103 -> 219
      104 -> 168; 105 -> 95; 106 -> 184; 107 -> 129; 108 -> 137; 109 -> 90; 110 -> 84; 111 -> 131
      112 -> 175; 113 -> 125; 114 -> 2; 115 -> 251; 116 -> 98; 117 -> 162; 118 -> 242; 119 -> 40
      120 -> 240; 121 -> 41; 122 -> 6; 123 -> 200; 124 -> 208; 125 -> 239; 126 -> 31; 127 -> 101
      128 -> 190; 129 -> 144; 130 -> 231; 131 -> 197; 132 -> 170; 133 -> 194; 134 -> 216; 135 -> 247
      136 -> 88; 137 -> 153; 138 -> 100; 139 -> 126; 140 -> 104; 141 -> 94; 142 -> 139; 143 -> 151
      144 -> 75; 145 -> 53; 146 -> 163; 147 -> 87; 148 -> 21; 149 -> 157; 150 -> 106; 151 -> 214
      152 -> 32; 153 -> 97; 154 -> 141; 155 -> 79; 156 -> 86; 157 -> 212; 158 -> 0; 159 -> 22
      160 -> 42; 161 -> 9; 162 -> 221; 163 -> 18; 164 -> 124; 165 -> 116; 166 -> 82; 167 -> 236
      168 -> 167; 169 -> 113; 170 -> 10; 171 -> 164; 172 -> 252; 173 -> 59; 174 -> 130; 175 -> 132
      176 -> 67; 177 -> 89; 178 -> 152; 179 -> 83; 180 -> 160; 181 -> 173; 182 -> 91; 183 -> 47
      184 -> 3; 185 -> 109; 186 -> 108; 187 -> 192; 188 -> 29; 189 -> 23; 190 -> 149; 191 -> 43
      192 -> 224; 193 -> 114; 194 -> 165; 195 -> 66; 196 -> 5; 197 -> 166; 198 -> 174; 199 -> 64
      200 -> 120; 201 -> 150; 202 -> 118; 203 -> 8; 204 -> 195; 205 -> 71; 206 -> 80; 207 -> 93
      208 -> 249; 209 -> 243; 210 -> 156; 211 -> 52; 212 -> 27; 213 -> 69; 214 -> 63; 215 -> 55
      216 -> 45; 217 -> 179; 218 -> 24; 219 -> 228; 220 -> 92; 221 -> 35; 222 -> 198; 223 -> 138
      224 -> 183; 225 -> 220; 226 -> 145; 227 -> 36; 228 -> 78; 229 -> 16; 230 -> 177; 231 -> 111
      232 -> 234; 233 -> 155; 234 -> 33; 235 -> 135; 236 -> 133; 237 -> 76; 238 -> 187; 239 -> 117
      240 -> 182; 241 -> 7; 242 -> 176; 243 -> 107; 244 -> 48; 245 -> 253; 246 -> 215; 247 -> 209
      248 -> 142; 249 -> 210; 250 -> 186; 251 -> 218; 252 -> 34; 253 -> 4; 254 -> 245
      else -> 15
    }
  }
}
