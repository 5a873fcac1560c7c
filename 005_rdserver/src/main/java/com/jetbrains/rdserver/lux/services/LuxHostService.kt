/*
 * Tracks the adapters of lux host windows and binds them to the controller connection held in
 * LuxHostConnection. Components are luxified by swapping them for a placeholder, moving them into
 * a LuxHostPanelDialog or LuxHostPanelWindow and registering that window's adapter. Adapters are
 * kept by numeric id and by window. An adapter is bound at once if a controller exists, and
 * attachConnection binds all registered adapters later. Log and property strings are decoded on
 * demand from packed tables in the companion. A global isInstrumented flag switches most members
 * onto a second path.
 */
package com.jetbrains.rdserver.lux.services

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.ui.LafManagerListener
import com.intellij.ide.ui.UISettingsListener
import com.intellij.ide.ui.WindowFocusFrontendService
import com.intellij.idea.AppMode
import com.intellij.openapi.MnemonicHelper
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.impl.LaterInvocator
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.impl.view.FontLayoutService
import com.intellij.openapi.wm.IdeFrame
import com.intellij.openapi.wm.ex.WindowManagerEx
import com.intellij.openapi.wm.impl.IdeFrameImpl
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeFrame
import com.intellij.ui.components.JBLabel
import com.intellij.util.IJSwingUtilities
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.ide.model.LuxLayoutSource
import com.jetbrains.rd.ide.model.LxIdeFrameRef
import com.jetbrains.rd.ide.model.LxLuxWindowRef
import com.jetbrains.rd.ide.model.LxNonLuxWindowRef
import com.jetbrains.rd.ide.model.LxWindowRef
import com.jetbrains.rd.platform.codeWithMe.lux.LuxImageCache
import com.jetbrains.rd.platform.util.subscribe
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.ui.bindable.showingProperty
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.actions.ActionTimestamp
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.jetbrains.rdserver.lux.adapter.LuxDialogAdapter
import com.jetbrains.rdserver.lux.adapter.LuxFrameAdapter
import com.jetbrains.rdserver.lux.adapter.LuxPanelAdapter
import com.jetbrains.rdserver.lux.awt.LuxHostPanelDialog
import com.jetbrains.rdserver.lux.awt.LuxHostPanelWindow
import com.jetbrains.rdserver.lux.awt.LuxWindowWithAdapter
import java.awt.Component
import java.awt.Dialog
import java.awt.Frame
import java.awt.Window
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.SwingConstants
import javax.swing.SwingUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Keeps track of lux component adapters and binds them to the controller connection.
 */
@Service
class LuxHostService : LifetimedService() {
  /**
   * Holds the service lookup, the global mode flag and the string decoding used by every log
   * message and client property key in the class.
   */
  companion object {
    @JvmStatic
    fun getInstance(): LuxHostService {
      // Only seed.toInt(), its low 32 bits, is passed to the decoder, so the rest of the long has
      // no effect.
      val seed = 10823037458661L
      val serviceClass = LuxHostService::class.java
      // If the application has no registered instance, the exception message is built from three
      // decoded pieces plus the class name, its class loader and the current client id.
      return ApplicationManager.getApplication().getService(serviceClass)
             ?: throw RuntimeException(decryptServiceMessage(-280129895, -280113151, seed.toInt()) + serviceClass.name +
                                       decryptServiceMessage(-280129896, -280102916, seed.toInt()) + serviceClass.classLoader +
                                       decryptServiceMessage(-280129893, 280120118, seed.toInt()) + ClientId.currentOrNull + ")")
    }

    // Global mode switch; most members take their regular path only while it is off.
    @JvmStatic
    var isInstrumented: Boolean = false

    /**
     * Read on almost every call, so changing isInstrumented at runtime switches the behaviour of
     * live services as well as new ones.
     */
    @JvmStatic
    val isNotInstrumented get() = isInstrumented.not()

    /**
     * Indexed by the low byte of the first encoded character of a string from the general table,
     * giving the shift subtracted from both decoding keys.
     */
    private val STRING_KEY_TABLE = intArrayOf(
      207, 62, 154, 91, 225, 251, 219, 222, 147, 181, 113, 150, 20, 68, 114, 125,
      208, 70, 233, 203, 18, 167, 226, 24, 38, 183, 108, 223, 202, 192, 130, 166,
      87, 104, 129, 77, 221, 135, 8, 74, 132, 19, 46, 190, 176, 93, 188, 172,
      0, 117, 49, 139, 220, 15, 112, 170, 227, 216, 161, 158, 187, 55, 127, 186,
      7, 193, 171, 88, 126, 163, 131, 82, 40, 178, 218, 118, 230, 76, 134, 44,
      196, 145, 164, 17, 206, 157, 160, 195, 66, 252, 54, 250, 100, 175, 72, 9,
      101, 248, 111, 124, 97, 89, 12, 189, 6, 105, 209, 213, 159, 57, 245, 26,
      204, 94, 184, 1, 199, 144, 92, 30, 156, 98, 79, 50, 102, 69, 5, 149,
      200, 32, 205, 45, 84, 2, 173, 37, 34, 215, 212, 119, 103, 255, 52, 16,
      48, 201, 234, 106, 3, 59, 239, 120, 232, 65, 165, 14, 146, 151, 116, 152,
      81, 110, 36, 142, 244, 246, 121, 211, 75, 23, 90, 191, 138, 174, 43, 249,
      60, 11, 42, 25, 4, 128, 21, 240, 198, 137, 71, 210, 214, 136, 182, 56,
      247, 22, 179, 169, 39, 51, 185, 41, 53, 27, 109, 143, 236, 217, 29, 115,
      140, 228, 99, 64, 95, 231, 224, 123, 85, 238, 197, 242, 107, 31, 67, 237,
      235, 35, 10, 28, 153, 63, 148, 162, 61, 47, 194, 141, 229, 78, 83, 168,
      80, 58, 180, 13, 86, 155, 96, 133, 122, 241, 73, 177, 33, 253, 254, 243
    )

    /**
     * Same role as STRING_KEY_TABLE but for the three service messages used by getInstance.
     */
    private val SERVICE_MESSAGE_KEY_TABLE = intArrayOf(
      63, 150, 179, 23, 105, 158, 225, 130, 217, 154, 89, 184, 180, 209, 136, 60,
      29, 71, 30, 18, 104, 25, 48, 185, 36, 251, 62, 66, 49, 11, 115, 182,
      160, 168, 214, 235, 159, 118, 84, 8, 110, 230, 232, 21, 221, 200, 100, 91,
      137, 224, 219, 13, 207, 65, 129, 40, 72, 218, 157, 0, 172, 92, 69, 213,
      79, 108, 140, 10, 93, 2, 43, 169, 170, 1, 191, 128, 164, 143, 181, 41,
      146, 148, 57, 162, 22, 75, 67, 237, 199, 94, 95, 6, 44, 53, 201, 111,
      80, 166, 42, 187, 234, 37, 186, 87, 249, 119, 188, 77, 46, 229, 50, 19,
      5, 113, 153, 194, 175, 131, 15, 233, 86, 189, 32, 147, 120, 210, 216, 31,
      228, 35, 174, 141, 85, 45, 55, 51, 109, 155, 252, 236, 197, 38, 132, 127,
      173, 245, 133, 99, 204, 26, 231, 176, 205, 177, 178, 161, 151, 255, 135, 61,
      47, 78, 134, 144, 20, 222, 142, 114, 82, 202, 190, 83, 88, 123, 171, 24,
      198, 250, 254, 117, 27, 211, 103, 206, 124, 195, 59, 203, 81, 139, 98, 122,
      138, 97, 253, 68, 165, 121, 12, 73, 163, 238, 34, 17, 101, 149, 14, 212,
      223, 3, 116, 70, 156, 239, 248, 76, 193, 126, 54, 58, 96, 52, 241, 56,
      183, 247, 145, 33, 242, 7, 74, 226, 107, 196, 90, 192, 102, 167, 244, 240,
      243, 28, 220, 39, 16, 64, 152, 4, 112, 246, 227, 125, 9, 106, 208, 215
    )

    // String constants are stored encoded and decoded lazily on first use.
    private val encodedStrings: Array<String?> = arrayOfNulls<String>(51).also { strings ->
      val next = unpackStrings("", 0x10, 90, intArrayOf(62, 28, 97, 106, 62, 99, 51), strings, 0)
      // Continues filling the same array from the slot where the first call stopped, so both
      // packed sources share one 51-entry array.
      unpackStrings("", 0x1e, 73, intArrayOf(62, 28, 97, 106, 62, 99, 51), strings, next)
    }
    /**
     * Cache parallel to encodedStrings; a slot stays null until decode fills it, and later reads
     * reuse the interned result.
     */
    private val decodedStrings = arrayOfNulls<String>(51)

    /**
     * A separate, smaller store keeps getInstance messages decodable without relying on the
     * general string table.
     */
    private val encodedServiceMessages: Array<String?> = arrayOfNulls<String>(3).also { strings ->
      unpackStrings("", 0x14, 56, intArrayOf(45, 58, 83, 61, 68, 90, 109), strings, 0)
    }
    /**
     * Cache for encodedServiceMessages, filled lazily by decode the same way as decodedStrings.
     */
    private val decodedServiceMessages = arrayOfNulls<String>(3)

    // Splits length-prefixed chunks out of [data]; the first chunk has [firstLength] chars.
    private fun unpackStrings(data: String, firstLength: Int, key: Int, mask: IntArray, target: Array<String?>, start: Int): Int {
      // count is the next free slot in target, and the value returned tells the caller where to
      // continue.
      var count = start
      // After the first chunk, each length is read from the character that follows the previous
      // chunk.
      var length = firstLength
      // Starts at -1 so that the increment at the top of the loop lands on 0 for the first chunk
      // and skips the length character for later chunks.
      var position = -1
      while (true) {
        position++
        val chars = data.substring(position, position + length).toCharArray()
        var index = 0
        // do-while runs at least once, so a zero-length chunk would fail on chars[0].
        do {
          // Each character is XORed with key XOR a seven-entry mask that repeats; mask[7 % 7]
          // reuses mask[0] for the eighth character.
          chars[index] = (chars[index].code xor (key xor mask[index % 7])).toChar()
          index++
        }
        while (index < chars.size)
        // Interned so decoded constants share one instance with equal literals elsewhere.
        target[count++] = String(chars).intern()
        position += length
        // Stops once the cursor reaches or passes the end, and returns the number of slots filled
        // so far.
        if (position >= data.length) return count
        // The character code itself is the next chunk length, so one chunk is at most 65535
        // characters long.
        length = data[position].code
      }
    }

    /**
     * Decodes one entry on first request and caches it; the slot is derived from the call
     * arguments rather than passed directly.
     */
    private fun decode(encoded: Array<String?>, decoded: Array<String?>, table: IntArray, salt: Int,
                       index: Int, keySeed: Int, seed: Int): String {
      // The slot must land inside the arrays (51 or 3 entries), or the lookup throws; callers
      // therefore pass index, seed and salt triples that reduce to a valid slot.
      val slot = (index xor seed xor salt) and 0xffff
      // Decoding happens once per slot, and later calls with the same slot return the cached
      // value.
      if (decoded[slot] == null) {
        val chars = encoded[slot]!!.toCharArray()
        // Uses only the low byte of the first character so the table index stays in 0..255.
        val shift = table[chars[0].code and 0xff]
        // The low byte of mixed seeds the even-position key, and its second byte seeds the
        // odd-position key.
        val mixed = keySeed xor seed
        var evenKey = (mixed and 0xff) - shift
        // Wraps into 0..255; for example, a low byte of 10 with a shift of 20 gives -10, which
        // becomes 246.
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        // Even and odd positions use separate running keys, so each key depends only on the
        // decoded characters at its own parity.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // Rotates the 8-bit key right by 3 and mixes in the decoded character; for key 1 this
            // gives 32 XOR that character, masked to a byte.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // The decoded string is stored back so later calls for this slot skip the work.
        decoded[slot] = String(chars).intern()
      }
      return decoded[slot]!!
    }

    /**
     * Uses the 51-entry store, its key table and salt 0x28f9.
     */
    private fun decryptString(index: Int, keySeed: Int, seed: Int): String =
      decode(encodedStrings, decodedStrings, STRING_KEY_TABLE, 0x28f9, index, keySeed, seed)

    /**
     * Uses the three-entry store, its key table and salt 0x167c.
     */
    private fun decryptServiceMessage(index: Int, keySeed: Int, seed: Int): String =
      decode(encodedServiceMessages, decodedServiceMessages, SERVICE_MESSAGE_KEY_TABLE, 0x167c, index, keySeed, seed)
  }

  /**
   * Regular diagnostic channel for the trace messages in this class.
   */
  private val logger = Logger.getInstance(LuxHostService::class.java)
  /**
   * Separate logger category, formed from a decoded prefix and the class name, used only to dump
   * stack traces at binding and luxify points when its own trace level is on.
   */
  private val paranoidLogger = Logger.getInstance(decryptString(1265020580, 1265034354, 40343892821596L.toInt()) + LuxHostService::class.java.name)

  /**
   * Runs when the service is created, before the subscriptions in the later init block.
   */
  init {
    if (isNotInstrumented) {
      if (AppMode.isRemoteDevHost()) {
        // Wraps the current font layout service in a lux-aware one, only on a remote development
        // host.
        FontLayoutService.setInstanceInternal(LuxFontLayoutService(FontLayoutService.getInstance()))
        val application = com.intellij.util.application
        val editorFactory = EditorFactory.getInstance()

        // Existing editors were laid out with the old font service, so they are refreshed
        // afterwards; ModalityState.any() lets the refresh run even while a modal dialog is open.
        application.invokeLater({ editorFactory.refreshAllEditors() }, ModalityState.any())
      }
    }
  }

  /**
   * Set by postponeWelcomeFrameShowing and never cleared here, so later calls to
   * showWelcomeFrameIfPostponed keep trying to show the frame.
   */
  private var welcomeFramePostponed: Boolean = false

  /**
   * Source of adapter ids; post-increment in register makes the first id 0.
   */
  private var componentCounter = 0
  /**
   * Adapters by the id returned from register, iterated when binding or refreshing the UI.
   */
  private val adapters = HashMap<Int, LuxComponentAdapter>()

  /**
   * Reverse index used by getAdapterByWindow and wrapWindowToLxRef; filled together with adapters
   * in register.
   */
  private val windowToAdapter = HashMap<Window, LuxComponentAdapter>()

  /**
   * Backend image cache; items it removes are unbound from the controller in the init block below.
   */
  private val imageCache: LuxImageCache.Backend = LuxImageCache.Backend()

  /**
   * Weak set, so marking a window with doNotLuxifyWindow does not keep it from being garbage
   * collected.
   */
  private val ignoredWindows: MutableSet<Window> = ContainerUtil.createWeakSet()

  /**
   * Captures the flag once, so the subscriptions and the final assignment all see the value from
   * before this block ran.
   */
  init {
    val notInstrumented = isNotInstrumented
    if (notInstrumented) {
      if (logger.isTraceEnabled) logger.trace(decryptString(1265020577, 1265011939, 40343892821596L.toInt()))

      // Look-and-feel and UI settings changes both need lux windows to re-run
      // updateComponentTreeUI, because they are not in the normal frame hierarchy.
      ApplicationManager.getApplication().messageBus.subscribe(getLifetime(), UISettingsListener.TOPIC, UISettingsListener {
        updateUIForLuxComponents()
      })

      ApplicationManager.getApplication().messageBus.subscribe(getLifetime(), LafManagerListener.TOPIC, LafManagerListener {
        updateUIForLuxComponents()
      })

      // The callback may run on any thread, so unbinding is moved to the EDT under
      // ModalityState.any() to run even during modal dialogs.
      imageCache.onItemsRemoved { items ->
        getLifetime().coroutineScope.launch(Dispatchers.EDT + ModalityState.any().asContextElement()) {
          val controllerInstance = LuxHostConnection.controllerInstance
          // With no controller attached there is nothing to unbind from, and the removed items are
          // dropped silently.
          if (controllerInstance != null) {
            items.forEach { it.asPayload().unbindIdea(controllerInstance) }
          }
        }
      }
    }

    // Only when ActionTimestamp's flag is off, this writes back the value isInstrumented had at
    // the start of this block.
    if (!ActionTimestamp.isNotInstrumented) isInstrumented = !notInstrumented
  }

  /**
   * Called when the welcome frame must wait for a controller connection; attachConnection later
   * shows it.
   */
  fun postponeWelcomeFrameShowing() {
    if (isNotInstrumented) {
      if (logger.isTraceEnabled) logger.trace(decryptString(917713870, -917704306, 29881005185854L.toInt()))
      welcomeFramePostponed = true
    }
  }

  fun showWelcomeFrameIfPostponed() {
    val instrumented = isInstrumented
    // In regular mode nothing happens unless showing was postponed; in the other mode the frame is
    // always requested.
    if (!instrumented && !welcomeFramePostponed) return
    if (!instrumented && logger.isTraceEnabled) logger.trace(decryptString(-1045673535, 1045666155, 31764532453682L.toInt()))

    // Shows the welcome frame only if no project is open.
    WelcomeFrame.showIfNoProjectOpened()
  }

  fun getImageCache() = imageCache

  /**
   * The service lifetime scopes every subscription and coroutine started by this class.
   */
  fun getLifetime() = serviceLifetime

  /**
   * Invoked when a connection arrives; non-controller connections are rejected before any adapter
   * is touched.
   */
  internal fun attachConnection(connection: LuxHostConnection) {
    val seed = 118579810088685L
    val instrumented = isInstrumented
    if (!instrumented) {
      if (connection.isControllerConnection().not()) {
        logger.error(decryptString(58007064, 58015595, seed.toInt()))
        return
      }

      // A welcome frame postponed earlier can now be shown, since a controller exists to display
      // it.
      showWelcomeFrameIfPostponed()
    }
    if (!instrumented && logger.isTraceEnabled) logger.trace(decryptString(58007065, -58006050, seed.toInt()) + connection)
    // Adapters registered while no controller existed were skipped by bindIfPossible, so they are
    // bound here; in the other mode only the first adapter in map order is processed.
    for (adapter in adapters.values) {
      bindIfPossible(adapter)
      if (instrumented) break
    }
  }

  /**
   * Refreshes the Swing UI of every live lux window after a theme or settings change.
   */
  private fun updateUIForLuxComponents() {
    val seed = 80443460654565L
    val notInstrumented = isNotInstrumented
    val controllerInstance = LuxHostConnection.controllerInstance
    // Without a controller nothing is shown remotely, so the refresh is skipped.
    if (controllerInstance == null) {
      if (notInstrumented && logger.isTraceEnabled) {
        logger.trace(decryptString(-1276789485, 1276803741, seed.toInt()))
      }

      return
    }

    if (!notInstrumented) return
    if (logger.isTraceEnabled) logger.trace(decryptString(-1276789492, -1276799470, seed.toInt()))

    // The refresh runs under the controller's client id so per-client UI state applies to the
    // right session.
    ClientId.withExplicitClientId(controllerInstance.session.clientId) {
      // Copied to a list so that adapters added or removed while the tree is refreshed do not
      // disturb iteration over the HashMap.
      adapters.values
        .toList()
        .forEach {
          if (isInstrumented) return@forEach
          // Windows whose lifetime has ended are skipped rather than refreshed.
          if (it.lifetime.isAlive) IJSwingUtilities.updateComponentTreeUI(it.window)
        }
    }
  }

  /**
   * In regular mode IDE frames and windows marked by doNotLuxifyWindow are never bound, and every
   * other window is; the other mode inverts this and binds only IDE frames.
   */
  private fun shouldBindAdapter(adapter: LuxComponentAdapter) : Boolean {
    val adapterWindow = adapter.window
    if (isInstrumented) return adapterWindow is IdeFrameImpl
    if (adapterWindow is IdeFrameImpl) return false
    if (ignoredWindows.contains(adapterWindow)) return false

    return true
  }

  /**
   * Must be called before the window's adapter is bound; it only stops future bindings.
   */
  fun doNotLuxifyWindow(window: Window) {
    if (logger.isTraceEnabled) logger.trace(decryptString(-1734689580, 1734679042, 67343352501311L.toInt()) + window)
    ignoredWindows.add(window)
  }

  /**
   * Moves [component] into a separate lux host window bound to [lifetime] and returns the adapter of that window.
   */
  fun luxifyComponent(lifetime: Lifetime, component: Component, fosterParent: Component? = null, explicitOwner: Window? = null, trackVisibility: Boolean = false, useDialogHost: Boolean = true, layoutSource: LuxLayoutSource = LuxLayoutSource.Frontend): LuxPanelAdapter {
    // Only seed.toInt() reaches the decoder, as elsewhere in this class.
    val seed = 104254835592513L
    val notInstrumented = isNotInstrumented
    // A dead lifetime is reported but not rejected, so the window is still created; the
    // termination handlers below then depend on onTerminationIfAlive and bracketIfAlive.
    if (lifetime.isNotAlive) {
      logger.error(decryptString(-1200544338, -1200529177, seed.toInt()))
    }

    if (notInstrumented) {
      if (logger.isTraceEnabled) logger.trace(decryptString(-1200544337, 1200540243, seed.toInt()) + component)
      if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())
    }
    else if (logger.isTraceEnabled) {
      logger.trace(Throwable())
    }

    // A null parent means the component was not shown anywhere, so no placeholder is inserted and
    // nothing is restored later.
    val originalParent = component.parent
    // Holds the placeholder, not the component, and its showing state drives trackVisibility
    // below.
    val realComponent = originalParent?.takeIf { notInstrumented }?.let { substituteComponent(lifetime, component) }

    MnemonicHelper.init(component)

    // Computed after the substitution, so it is the window of the placeholder's parent, which is
    // the window the component came from.
    val currentWindow = originalParent?.takeIf { notInstrumented }?.let { SwingUtilities.windowForComponent(it) }

    // In regular mode luxifying a component already inside a lux window is reported as an
    // assertion failure.
    val isLuxWindow = currentWindow is LuxWindowWithAdapter
    logger.assertTrue(if (notInstrumented) !isLuxWindow else isLuxWindow, decryptString(-1200544352, -1200547742, seed.toInt()))
    // Owner order is explicitOwner, then the source window, then the most recent modal Dialog; for
    // example a component with no parent and no owner shown during a modal dialog is hosted by
    // that dialog.
    val luxShowingWindowHost = explicitOwner ?: currentWindow ?: LaterInvocator.getCurrentModalEntities().filterIsInstance<Dialog>().lastOrNull().takeIf { notInstrumented }

    val popupWindow =
      if (useDialogHost) {
        // Dialog hosts need a Frame or Dialog owner; any other window type, or no owner, falls
        // back to a visible IDE frame.
        val dialogHost = luxShowingWindowHost?.let { if (notInstrumented) it as? Frame ?: it as? Dialog else it as Frame } ?: fallbackParentWindow()
        LuxHostPanelDialog(lifetime, dialogHost, component, originalParent, layoutSource)
      }
      else {
        val windowHost = luxShowingWindowHost ?: fallbackParentWindow()
        LuxHostPanelWindow(lifetime, windowHost, component, originalParent, layoutSource)
      }

    if (notInstrumented) {
      if (logger.isTraceEnabled) logger.trace(decryptString(-1200544350, 1200526942, seed.toInt()) + popupWindow +
                                              decryptString(-1200544349, 1200530551, seed.toInt()) + explicitOwner +
                                              decryptString(-1200544348, 1200533653, seed.toInt()) + popupWindow.parent)

      // Binding happens immediately if a controller exists; otherwise attachConnection binds the
      // adapter later.
      bindIfPossible(popupWindow.adapter)
    }

    if (notInstrumented) {
      // A foster parent lets lookups that climb the parent chain reach the original parent even
      // though the component now lives in a separate window.
      UIUtil.setFosterParent(popupWindow, fosterParent ?: originalParent)

      // Teardown order matters: the foster link is cleared before dispose, and the substitute
      // restore runs in its own handler registered earlier.
      lifetime.onTerminationIfAlive {
        val terminationSeed = 105879693491045L
        if (isNotInstrumented) {
          if (logger.isTraceEnabled) {
            logger.trace(decryptString(159699893, -159679564, terminationSeed.toInt()) + popupWindow +
                         decryptString(159699894, 159681092, terminationSeed.toInt()) + component)
          }
          UIUtil.setFosterParent(popupWindow, null)
        }

        popupWindow.dispose()

        // Components that had no original parent are removed from the disposed window so they do
        // not stay attached to it.
        if (originalParent == null && SwingUtilities.isDescendingFrom(component, popupWindow)) {
          component.parent.remove(component)
        }
      }
    }

    // Only works when a placeholder was created; components with no original parent ignore
    // trackVisibility.
    if (trackVisibility) {
      realComponent?.showingProperty()
        ?.advise(lifetime) { showing ->
          val visibilitySeed = 19163655809904L
          if (!isInstrumented && logger.isTraceEnabled) {
            val visibilityPart = if (!showing) decryptString(-488275038, 488274202, visibilitySeed.toInt()) else ""
            logger.trace(decryptString(-488275035, -488251691, visibilitySeed.toInt()) + component +
                         decryptString(-488275036, -488255203, visibilitySeed.toInt()) + visibilityPart +
                         decryptString(-488275033, -488250599, visibilitySeed.toInt()))
          }
          // Hides the popup content whenever the placeholder stops showing, for example when its
          // tab is switched away, and shows it again when the placeholder reappears.
          popupWindow.contentPane.isVisible = showing
        }
    }

    return popupWindow.adapter
  }

  /**
   * Used when no owner window can be found for the host window.
   */
  private fun fallbackParentWindow(): JFrame {
    return WindowManagerEx.getInstanceEx().findVisibleFrame()
  }

  /**
   * Replaces [realComponent] in its parent with a placeholder while [lifetime] is alive and restores it afterwards.
   */
  private fun substituteComponent(lifetime: Lifetime, realComponent: Component): Component {
    // Created before the bracket so the same instance is inserted and later removed.
    val placeholderComponent = generatePlaceholder(realComponent)
    // Captured now because the component's parent changes once it is moved into the host window.
    val componentParent = realComponent.parent

    // The opening part runs only if the lifetime is still alive, and the closing part runs when it
    // terminates.
    lifetime.bracketIfAlive({
      val seed = 84909143978937L
      if (isNotInstrumented && logger.isTraceEnabled) logger.trace(decryptString(1935498095, 1935498677, seed.toInt()) + realComponent)

      (realComponent as? JComponent)?.putClientProperty(decryptString(1935498096, 1935505421, seed.toInt()), true)
      // Both components are tagged with decoded client property keys that other code can check.
      placeholderComponent.putClientProperty(decryptString(1935498097, 1935476654, seed.toInt()), true)

      // The placeholder is appended to the parent's children, taking the component's place in that
      // container.
      componentParent.remove(realComponent)
      componentParent.add(placeholderComponent)
    }, {
      // Restoration runs under the local client id so it is not attributed to the remote
      // controller's session.
      ClientId.withExplicitClientId(ClientId.localId) {
        val seed = 62110491739084L
        if (isNotInstrumented && logger.isTraceEnabled) logger.trace(decryptString(969681671, -969699866, seed.toInt()) + realComponent)

        // Detaches the component from wherever it ended up, usually the lux host window.
        realComponent.parent?.remove(realComponent)
        // If something else already removed the placeholder, the component is not put back, to
        // avoid changing a layout rebuilt in the meantime.
        if (placeholderComponent.parent == componentParent) {
          componentParent.remove(placeholderComponent)
          componentParent.add(realComponent)
        }

        (realComponent as? JComponent)?.putClientProperty(decryptString(969681668, 969701339, seed.toInt()), null)
        placeholderComponent.putClientProperty(decryptString(969681668, 969701339, seed.toInt()), null)
      }
    })
    return placeholderComponent
  }

  /**
   * Builds a panel with a centred bundle message, sized and coloured like the component it stands
   * in for so the surrounding layout keeps its geometry.
   */
  private fun generatePlaceholder(realComponent: Component): JComponent {
    val seed = 58931827713015L
    val splitBackendBundleLabel = JBLabel(SplitBackendBundle.message(decryptString(581438227, 581451497, seed.toInt())))
    splitBackendBundleLabel.horizontalAlignment = SwingConstants.CENTER

    val componentPlaceholder = JBUI.Panels.simplePanel(splitBackendBundleLabel)
    componentPlaceholder.bounds = realComponent.bounds
    componentPlaceholder.background = realComponent.background

    return componentPlaceholder
  }

  /**
   * Ids are never reused; each call takes the next counter value and indexes the adapter by id and
   * by window under the given lifetime.
   */
  fun register(lifetime: Lifetime, adapter: LuxComponentAdapter): Int {
    val nextId = componentCounter++
    adapters.addUnique(lifetime, nextId, adapter)
    windowToAdapter.addUnique(lifetime, adapter.window, adapter)

    return nextId
  }

  /**
   * Binds now if the adapter qualifies and a controller exists; otherwise it only logs and leaves
   * the adapter for attachConnection.
   */
  fun bindIfPossible(adapter: LuxComponentAdapter) {
    val seed = 52571322305272L
    val notInstrumented = isNotInstrumented
    if (shouldBindAdapter(adapter)) {
      val connectionInstance = LuxHostConnection.controllerInstance
      if (connectionInstance == null) {
        if (notInstrumented) {
          if (logger.isTraceEnabled) {
            logger.trace(decryptString(922608163, -922609958, seed.toInt()) + adapter + decryptString(922608162, 922610736, seed.toInt()))
          }
          if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())
        }
        else if (logger.isTraceEnabled) {
          logger.trace(Throwable())
        }
        return
      }

      // The controller is read fresh on each call, so this binds to whichever controller is
      // current.
      adapter.bindTo(connectionInstance)
    }
  }

  /**
   * A null window finds no adapter unless one was registered under null.
   */
  fun getAdapterByWindow(window: Window?): LuxComponentAdapter? = windowToAdapter[window]

  /**
   * Maps a window to the reference type sent to the frontend.
   */
  fun wrapWindowToLxRef(window: Window?): LxWindowRef? {
    val adapter = windowToAdapter[window]
    val notInstrumented = isNotInstrumented
    val lxFocused = WindowFocusFrontendService.getInstance().isFrontendFocused

    // Cases are checked in order; in regular mode, frontend focus wins over all, null gives null,
    // IdeFrame gives LxIdeFrameRef, and another Frame gives a non-lux ref even if it has an
    // adapter, while a Dialog with an adapter gives LxLuxWindowRef.
    return when {
      lxFocused -> LxNonLuxWindowRef()
      notInstrumented && window == null -> null
      notInstrumented && window is IdeFrame -> LxIdeFrameRef()
      (if (notInstrumented) window is Frame else window is IdeFrame) -> LxNonLuxWindowRef()
      adapter != null -> LxLuxWindowRef(adapter.luxId)
      else -> LxNonLuxWindowRef()
    }
  }

  fun getAdapter(id: Int): LuxComponentAdapter? {
    return adapters[id]
  }

  /**
   * HashMap order decides which frame is returned when several IDE frame adapters are registered.
   */
  fun getMainWindow(): LuxFrameAdapter? = adapters.values.filterIsInstance<LuxFrameAdapter>().filter { it.window is IdeFrameImpl }.firstOrNull()

  /**
   * Returns the first modal dialog adapter in HashMap iteration order, which is not necessarily
   * the most recently opened one.
   */
  fun getCurrentModalWindow(): LuxDialogAdapter? {
    val adapters = adapters.values.filterIsInstance<LuxDialogAdapter>()
    return adapters.filter{ it.isModal }.firstOrNull()
  }
}
