/*
 * Implements the IDE Balloon interface for a client session by publishing a BeBalloon model into
 * the session's shared beBalloons map, not by drawing a Swing window. show runs a chain of guards,
 * converts settings.content into a UI model bound to a nested lifetime, works out where the
 * balloon should sit (editor text, gutter line or a generic point) and stores the model under an
 * id that is unique within the process. Closing can start on the other side through
 * hideWithResult, through removal of the map entry, or here through hide and dispose. All of these
 * paths meet in hideAndDispose, which tears the lifetime down once and notifies the popup
 * listeners. Trace messages come from a companion string table that is filled during class
 * initialization and decoded on demand.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.ide.DataManager
import com.intellij.ide.ui.ShowingContainer
import com.intellij.notification.impl.NotificationsManagerImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.ex.EditorGutterComponentEx
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.BalloonListener
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.impl.status.InfoAndProgressPanel
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.util.ui.PositionTracker
import com.jetbrains.ide.model.uiautomation.BeBehaviorControl
import com.jetbrains.rd.ide.model.BeBalloon
import com.jetbrains.rd.ide.model.BeEditorAnchor
import com.jetbrains.rd.ide.model.BePopupPositionEditorAnchorContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorGutterContext
import com.jetbrains.rd.platform.util.project
import com.jetbrains.rd.ui.bedsl.util.BeUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rdserver.editors.BackendEditorHost
import com.jetbrains.rdserver.editors.textControlId
import com.jetbrains.rdserver.ui.BeBackendContextProvider
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import com.jetbrains.rdserver.ui.popup.settings.RdBalloonSettings
import java.awt.Dimension
import java.awt.Point
import java.awt.Rectangle
import java.awt.event.ActionListener
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.JComponent
import javax.swing.JLayeredPane

/**
 * One instance backs one balloon: session selects whose popup model is written to, and settings
 * supplies the Swing content, the title and the options converted by settings.toBeModel().
 */
class RdBalloon(
  private val session: ClientAppSession,
  private val settings: RdBalloonSettings
) : Balloon {
  companion object {
    /**
     * These are parallel tables indexed by the same slot: unpackStrings fills encodedStrings once,
     * and decodedStrings caches what decodeString produces so later calls for that slot return the
     * stored string.
     */
    private val encodedStrings: Array<String?> = arrayOfNulls(31)
    private val decodedStrings: Array<String?> = arrayOfNulls(31)

    init {
      // The first call fills slots starting at 0 and returns the next free slot, and the second
      // call continues from there, so the two segments share one table without overlapping.
      val count = unpackStrings("", 7, 34, 0)
      unpackStrings("", 28, 122, count)
    }

    private val logger: Logger = logger<RdBalloon>()
    /**
     * The counter is shared by all instances, so each balloon gets its own key in beBalloons;
     * incrementAndGet makes the first id 1.
     */
    private val idCounter = AtomicInteger()

    // Splits length-prefixed chunks out of the packed data and stores them, each masked with the segment key
    private fun unpackStrings(data: String, firstLength: Int, key: Int, start: Int): Int {
      var count = start
      var length = firstLength
      // pos starts at -1 so the increment at the top of the loop reaches 0 for the first chunk; in
      // later passes the increment steps past the length char read at the end of the previous
      // pass.
      var pos = -1
      while (true) {
        pos++
        val chars = data.substring(pos, pos + length).toCharArray()
        var i = 0
        do {
          // Each char is XORed with the segment key combined with a mask that cycles through seven
          // positions.
          chars[i] = (chars[i].code xor (key xor charMask(i % 7))).toChar()
          i++
        } while (i < chars.size)
        encodedStrings[count++] = String(chars).intern()
        pos += length
        // The loop ends when the cursor reaches the end of the data; otherwise the char at pos
        // gives the length of the next chunk.
        if (pos >= data.length) return count
        length = data[pos].code
      }
    }

    /**
     * unpackStrings only passes i % 7, so the indexes used are 0 to 6 and the else branch covers
     * index 6.
     */
    private fun charMask(index: Int): Int = when (index) {
      0 -> 28
      1 -> 66
      2 -> 62
      3 -> 43
      4 -> 88
      5 -> 6
      else -> 53
    }

    // Strings are kept encoded and decoded lazily on first use
    private fun decodeString(index: Int, seed: Int, key: Int): String {
      // The slot is recovered from index and key with a fixed mask and kept to its low 16 bits; it
      // has to fall within the 31 table entries or the array access throws.
      val slot = (index xor key xor 0xffffae35.toInt()) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot]!!.toCharArray()
      // The low byte of the first stored char picks a shift from shiftFor, and the shift is
      // subtracted from both bytes of seed xor key, with the result wrapped back into 0..255.
      val shift = shiftFor(chars[0].code and 0xff)
      val mixed = seed xor key
      var low = (mixed and 0xff) - shift
      if (low < 0) low += 256
      var high = ((mixed and 0xffff) ushr 8) - shift
      if (high < 0) high += 256
      // Even and odd positions use separate running keys. After each char, the key is rotated
      // right by three within a byte and XORed with the decoded char, so every output depends on
      // the earlier chars of the same parity; for a key of 9, the rotation gives (1 or 288) and
      // 0xff = 33.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor low).toChar()
          low = (((low ushr 3) or (low shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor high).toChar()
          high = (((high ushr 3) or (high shl 5)) xor chars[i].code) and 0xff
        }
      }
      // The result is interned and cached, so repeated trace calls skip the decode loop.
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }

    /**
     * A lookup from one byte value to another, used only by decodeString; any input not listed,
     * such as 255, takes the else branch.
     */
    private fun shiftFor(value: Int): Int = when (value) {
      0 -> 199
      1 -> 89
      2 -> 234
      3 -> 245
      4 -> 120
      5 -> 81
      6 -> 226
      7 -> 192
      8 -> 56
      9 -> 28
      10 -> 231
      11 -> 4
      12 -> 13
      13 -> 40
      14 -> 25
      15 -> 194
      16 -> 214
      17 -> 165
      18 -> 46
      19 -> 222
      20 -> 36
      21 -> 50
      22 -> 82
      23 -> 155
      24 -> 225
      25 -> 161
      26 -> 107
      27 -> 154
      28 -> 71
      29 -> 188
      30 -> 16
      31 -> 5
      32 -> 130
      33 -> 79
      34 -> 184
      35 -> 205
      36 -> 92
      37 -> 166
      38 -> 88
      39 -> 230
      40 -> 162
      41 -> 63
      42 -> 189
      43 -> 101
      44 -> 180
      45 -> 237
      46 -> 211
      47 -> 204
      48 -> 20
      49 -> 136
      50 -> 3
      51 -> 173
      52 -> 176
      53 -> 163
      54 -> 129
      55 -> 122
      56 -> 1
      57 -> 213
      58 -> 212
      59 -> 133
      60 -> 191
      61 -> 252
      62 -> 233
      63 -> 51
      64 -> 220
      65 -> 157
      66 -> 39
      67 -> 183
      68 -> 45
      69 -> 197
      70 -> 169
      71 -> 55
      72 -> 215
      73 -> 177
      74 -> 224
      75 -> 65
      76 -> 108
      77 -> 85
      78 -> 9
      79 -> 12
      80 -> 249
      81 -> 223
      82 -> 253
      83 -> 216
      84 -> 128
      85 -> 90
      86 -> 141
      87 -> 74
      88 -> 104
      89 -> 112
      90 -> 228
      91 -> 247
      92 -> 15
      93 -> 236
      94 -> 7
      95 -> 118
      96 -> 208
      97 -> 142
      98 -> 17
      99 -> 76
      100 -> 119
      101 -> 140
      102 -> 43
      103 -> 158
      104 -> 18
      105 -> 125
      106 -> 0
      107 -> 206
      108 -> 59
      109 -> 151
      110 -> 6
      111 -> 106
      112 -> 24
      113 -> 143
      114 -> 116
      115 -> 235
      116 -> 241
      117 -> 179
      118 -> 109
      119 -> 26
      120 -> 87
      121 -> 31
      122 -> 38
      123 -> 80
      124 -> 30
      125 -> 147
      126 -> 29
      127 -> 84
      128 -> 62
      129 -> 149
      130 -> 248
      131 -> 193
      132 -> 186
      133 -> 114
      134 -> 19
      135 -> 232
      136 -> 35
      137 -> 121
      138 -> 33
      139 -> 219
      140 -> 126
      141 -> 145
      142 -> 86
      143 -> 70
      144 -> 96
      145 -> 23
      146 -> 198
      147 -> 138
      148 -> 91
      149 -> 190
      150 -> 195
      151 -> 146
      152 -> 172
      153 -> 239
      154 -> 168
      155 -> 57
      156 -> 255
      157 -> 134
      158 -> 68
      159 -> 21
      160 -> 200
      161 -> 132
      162 -> 187
      163 -> 185
      164 -> 164
      165 -> 152
      166 -> 210
      167 -> 127
      168 -> 95
      169 -> 22
      170 -> 42
      171 -> 113
      172 -> 111
      173 -> 202
      174 -> 171
      175 -> 75
      176 -> 83
      177 -> 110
      178 -> 47
      179 -> 135
      180 -> 54
      181 -> 227
      182 -> 217
      183 -> 150
      184 -> 64
      185 -> 156
      186 -> 203
      187 -> 148
      188 -> 170
      189 -> 72
      190 -> 139
      191 -> 182
      192 -> 181
      193 -> 58
      194 -> 34
      195 -> 196
      196 -> 27
      197 -> 41
      198 -> 144
      199 -> 117
      200 -> 2
      201 -> 137
      202 -> 207
      203 -> 174
      204 -> 14
      205 -> 69
      206 -> 48
      207 -> 209
      208 -> 160
      209 -> 100
      210 -> 201
      211 -> 218
      212 -> 10
      213 -> 167
      214 -> 60
      215 -> 153
      216 -> 67
      217 -> 243
      218 -> 178
      219 -> 103
      220 -> 49
      221 -> 246
      222 -> 123
      223 -> 131
      224 -> 77
      225 -> 53
      226 -> 244
      227 -> 98
      228 -> 221
      229 -> 238
      230 -> 78
      231 -> 97
      232 -> 66
      233 -> 93
      234 -> 44
      235 -> 99
      236 -> 52
      237 -> 37
      238 -> 8
      239 -> 159
      240 -> 102
      241 -> 115
      242 -> 251
      243 -> 32
      244 -> 124
      245 -> 11
      246 -> 94
      247 -> 250
      248 -> 61
      249 -> 175
      250 -> 105
      251 -> 240
      252 -> 254
      253 -> 242
      254 -> 73
      else -> 229
    }
  }

  /**
   * Entries are keyed by balloonRdMapId; this instance writes its own entry and also listens for
   * that entry's removal.
   */
  private val beBalloons = BackendPopupModelHost.getInstance(session).uiModel.beBalloons
  /**
   * The lifetime is nested in the popup model host's lifetime, so ending the host also ends this
   * balloon's subscriptions and converted content, while terminating it here leaves the host
   * untouched.
   */
  private val lifetimeDefinition = BackendPopupModelHost.getInstance(session).defineNestedLifetime()
  private val lifetime: Lifetime = lifetimeDefinition.lifetime
  private val balloonRdMapId: Int = idCounter.incrementAndGet()
  /**
   * It is set only once show gets past its guards; until then both revalidate overloads do
   * nothing.
   */
  private var balloonBeModel: BeBalloon? = null
  /**
   * A copy-on-write set lets listeners be added while the fire methods are iterating.
   */
  private val myPopupListeners = CopyOnWriteArraySet<JBPopupListener>()
  private var myOnClickListener: ActionListener? = null
  /**
   * It blocks a second show, and wasFadedIn reports it.
   */
  private var isShown = false
  /**
   * It holds settings.content while the balloon is shown, so hideAndDispose can remove exactly
   * that component.
   */
  private var showingContainer: ShowingContainer? = null

  /**
   * Wrapping the fixed point in a static tracker means every show overload ends in the tracker
   * version.
   */
  override fun show(target: RelativePoint?, preferredPosition: Balloon.Position?) {
    show(PositionTracker.Static(target), preferredPosition)
  }

  /**
   * pane!! throws on null; the balloon is anchored at the pane's top-left corner and placed above
   * it.
   */
  override fun show(pane: JLayeredPane?) {
    pane!!
    show(RelativePoint(pane, Point(0, 0)), Balloon.Position.above)
  }

  /**
   * The anchor is the component's centre; for a 200x100 component the point is (100, 50).
   */
  override fun showInCenterOf(component: JComponent?) {
    component!!
    val size = component.size
    show(RelativePoint(component, Point(size.width / 2, size.height / 2)), Balloon.Position.above)
  }

  /**
   * The guards run first and return without any side effects; beforeShown fires before any state
   * changes, and balloonShown fires only after the map entry exists.
   */
  override fun show(tracker: PositionTracker<Balloon>?, preferredPosition: Balloon.Position?) {
    val stringKey = 135997806203033L.toInt()
    logger.trace(decodeString(-1961724690 - -2496, 1961724690 + 18879, stringKey))

    // Content marked as a fake balloon or a notification balloon is never published, whatever the
    // tracker.
    val fakeBalloon = settings.content.getClientProperty(InfoAndProgressPanel.FAKE_BALLOON)
    if (fakeBalloon != null) {
      logger.trace(decodeString(-1961724690 - -2497, -1961724690 - 25810, stringKey))
      return
    }

    val notificationsBalloon = settings.content.getClientProperty(NotificationsManagerImpl.NOTIFICATION_BALLOON_FLAG)
    if (notificationsBalloon != null) {
      logger.trace(decodeString(-1961724690 - -2490, -1961724690 - 20525, stringKey))
      return
    }

    if (isShown) {
      logger.trace(decodeString(-1961724690 - -2491, -1961724690 - 5142, stringKey))
      return
    }

    // A null tracker or null component gives false here, so such a balloon is still shown.
    val notVisible = tracker?.component?.isVisible?.not() ?: false
    if (notVisible) {
      logger.trace(decodeString(-1961724690 - -2492, 1961724690 + 2258, stringKey))
      return
    }

    fireBeforeShown()
    isShown = true
    // The project comes from the data context of the tracker's component; with no tracker, a null
    // project is passed.
    showingContainer = ShowingContainer.getInstance(
      project = tracker?.component?.let { component ->
        DataManager.getInstance().getDataContext(component).project
      }
    )
    showingContainer?.add(settings.content)

    // The content is converted into a UI model tied to this balloon's lifetime, so terminating
    // that lifetime releases the converted model as well.
    val beBalloon = BeBalloon(
      BeBehaviorControl(
        settings.content
          .toBeModel(TrackOptions(session, conversionContext = BeConversionContext.POPUP), lifetime)
      ), settings.toBeModel()
    )

    // The position context is filled in before the model is placed in beBalloons at the end of
    // show.
    enrichContext(beBalloon, tracker, preferredPosition)
    balloonBeModel = beBalloon

    // A result sent back closes the balloon and passes the same value to the popup listeners as
    // isOk.
    beBalloon.hideWithResult.advise(lifetime) { hideResult ->
      val resultKey = 39989692526852L.toInt()
      logger.apply {
        if (isTraceEnabled) {
          trace(decodeString(748016490 - 29764, -748016490 - -52765, resultKey) + hideResult)
        }
      }
      hideAndDispose(hideResult)
    }

    // The callback fires for every add and remove in the shared map, including other balloons'
    // entries and this balloon's own add below; only removal of this id closes the balloon.
    beBalloons.adviseAddRemove(lifetime) { remove, id, _ ->
      val eventKey = 75255842225657L.toInt()
      logger.apply {
        if (isTraceEnabled) {
          trace(decodeString(574741950 - 18920, -574741950 - -21393, eventKey) + remove +
                decodeString(574741950 - 18919, -574741950 - -20681, eventKey) + id)
        }
      }

      if (id == balloonRdMapId && remove == AddRemove.Remove) {
        logger.apply {
          if (isTraceEnabled) {
            trace(decodeString(574741950 - 18926, 574741950 - 4394, eventKey) + id)
          }
        }
        hideAndDispose(false)
      } else {
        logger.trace(decodeString(574741950 - 18925, -574741950 - -12864, eventKey))
      }
    }

    logger.apply {
      if (isTraceEnabled) {
        trace(decodeString(-1961724690 - -2486, -1961724690 - 1612, stringKey) + balloonRdMapId +
              decodeString(-1961724690 - -2487, -1961724690 - 5906, stringKey))
      }
    }
    // Publishing happens after both subscriptions, so removal of the entry is already being
    // watched when it appears.
    beBalloons[balloonRdMapId] = beBalloon
    beBalloon.updateLayout.fire(Unit)
    balloonListener.balloonShown(this)
  }

  /**
   * The publisher is fetched from the application message bus each time it is used.
   */
  private val balloonListener: BalloonListener get() = ApplicationManager.getApplication().messageBus.syncPublisher(BalloonListener.TOPIC)

  /**
   * With a static tracker the component comes from the recalculated point; other trackers supply
   * it directly. If the tracker or its location is null, no context is set.
   */
  private fun enrichContext(beBalloon: BeBalloon, tracker: PositionTracker<Balloon>?, position: Balloon.Position?) {
    if (tracker == null) return
    val point = tracker.recalculateLocation(this) ?: return
    val balloonPosition = BeUtil.toBePosition(position)

    when (val component = if (tracker is PositionTracker.Static) point.originalComponent else tracker.component) {
      is EditorComponentImpl -> {
        // An editor context from the provider is used as is; otherwise an anchored or plain editor
        // context is built from the editor's text control id, and nothing is set if that id is
        // null.
        val beContext = BeBackendContextProvider.getPointContext(session, point, null)
        when (beContext) {
          is BePopupPositionEditorContext -> {
            beBalloon.context.set(beContext)
          }
          else -> {
            val editor = component.editor
            val textControlId = editor.textControlId ?: return
            val visualAnchor = editor.getUserData(PopupFactoryImpl.ANCHOR_POPUP_POSITION)
            val editorContext = visualAnchor?.let {
              //ANCHOR_POPUP_POSITION is visual position it seems, we need logical one
              val logicalAnchor = editor.visualToLogicalPosition(it)
              // leansForward is carried over so the anchor keeps its side at a position shared by
              // two characters.
              val anchor = BeEditorAnchor(logicalAnchor.line, logicalAnchor.column, logicalAnchor.leansForward)
              BePopupPositionEditorAnchorContext(anchor, textControlId, balloonPosition)
            } ?: BePopupPositionEditorContext(textControlId, balloonPosition)
            beBalloon.context.set(editorContext)
          }
        }
      }
      is EditorGutterComponentEx -> {
        // The gutter case needs an EditorImpl with a synchronizer and a text control id, or no
        // context is set; the point's y coordinate selects the logical line.
        val editor = component.editor as? EditorImpl ?: return
        val synchronizer = BackendEditorHost.getSynchronizer(editor) ?: return
        val textControlId = synchronizer.textControlId ?: return
        val line = editor.xyToLogicalPosition(point.originalPoint).line
        BePopupPositionEditorGutterContext(line, textControlId = textControlId, position = balloonPosition).also {
          beBalloon.context.set(it)
        }
      }
      else -> {
        // A null result from the provider leaves the context unset.
        val beContext = BeBackendContextProvider.getPointContext(session, point, position = balloonPosition)
        if (beContext != null) {
          beBalloon.context.set(beContext)
        }
      }
    }
  }

  /**
   * No layout is computed here: the preferred size is always 0x0 and setBounds ignores its
   * argument.
   */
  override fun getPreferredSize(): Dimension = Dimension(0, 0)
  override fun setBounds(bounds: Rectangle?) {}
  override fun addListener(listener: JBPopupListener) {
    myPopupListeners.add(listener)
  }

  private fun fireBeforeShown() {
    for (listener in myPopupListeners) {
      listener.beforeShown(LightweightWindowEvent(this))
    }
  }

  /**
   * Each listener receives its own event carrying isOk.
   */
  private fun fireOnClosed(isOk: Boolean) {
    for (listener in myPopupListeners) {
      listener.onClosed(LightweightWindowEvent(this, isOk))
    }
  }

  /**
   * A plain hide counts as a cancel, so listeners receive isOk = false.
   */
  override fun hide() {
    logger.trace(decodeString(-266989590 - -10467, 266989590 - 20377, 139977546110709L.toInt()))
    hideAndDispose(false)
  }

  override fun hide(ok: Boolean) {
    val stringKey = 95882494455813L.toInt()
    logger.trace(decodeString(-1644535290 - 17352, -1644535290 - 13019, stringKey) + ok +
                 decodeString(-1644535290 - 17351, 1644535290 + 23284, stringKey))
    hideAndDispose(ok)
  }

  /**
   * The lifetime check makes the method run only once: the first call terminates the lifetime, and
   * later calls from dispose, hide or the map listener return early. This matters because
   * Disposer.dispose(this) at the end calls dispose, which comes back into this method.
   */
  private fun hideAndDispose(isOk: Boolean) {
    val stringKey = 98284430336808L.toInt()
    logger.trace(decodeString(1601282190 - 37761, 1601282190 - 24746, stringKey) + isOk)
    if (lifetimeDefinition.isNotAlive) {
      logger.trace(decodeString(1601282190 - 37762, 1601282190 - 33937, stringKey))
      return
    }

    logger.trace(decodeString(1601282190 - 37759, -1601282190 - -22027, stringKey))
    isShown = false
    showingContainer?.remove(settings.content)

    logger.trace(decodeString(1601282190 - 37760, -1601282190 - -24245, stringKey))
    // Terminating first cancels the hideWithResult and map subscriptions, so the removal below
    // does not reach this method again through the map listener.
    lifetimeDefinition.terminate()

    fireOnClosed(isOk)
    logger.trace(decodeString(1601282190 - 37765, 1601282190 - 16510, stringKey) + balloonRdMapId +
                 decodeString(1601282190 - 37766, 1601282190 - 29569, stringKey))

    // The entry is removed only after the listeners have received onClosed.
    beBalloons.remove(balloonRdMapId)
    Disposer.dispose(this)
  }

  override fun setAnimationEnabled(enabled: Boolean) {}
  override fun wasFadedIn(): Boolean = isShown
  /**
   * wasFadedOut and isDisposed both become true once the lifetime is terminated, whichever path
   * closed the balloon.
   */
  override fun wasFadedOut(): Boolean = lifetime.isNotAlive
  override fun isDisposed(): Boolean = lifetime.isNotAlive

  /**
   * The title is written to settings, which show converts through settings.toBeModel().
   */
  override fun setTitle(title: String?) {
    settings.title = title
  }

  override fun dispose() {
    hideAndDispose(false)
  }

  /**
   * Both overloads only fire updateLayout on the published model; the tracker argument is ignored,
   * and nothing happens before show.
   */
  override fun revalidate() {
    balloonBeModel?.updateLayout?.fire(Unit)
  }

  override fun revalidate(tracker: PositionTracker<Balloon>) {
    balloonBeModel?.updateLayout?.fire(Unit)
  }

  fun setOnClickListener(onClickListener: ActionListener?) {
    myOnClickListener = onClickListener
  }
}
