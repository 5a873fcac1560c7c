/*
 * Translates Swing component state into BeControl model properties: visibility, enabled and focus
 * flags, tooltip, margins taken from insets and borders, size constraints, and label or rich text
 * with a mnemonic index. Border and size handling both depend on the BeConversionContext the
 * caller passes, so the same component can convert differently in a popup, tree grid or scroll
 * pane. Two helpers go beyond property mapping: one dispatches a synthetic left click through the
 * IDE event queue, and one checks whether a component sits in a modal or settings-host window. A
 * few string constants are held in an encoded table and decoded lazily through decryptString,
 * which caches each result by slot.
 */
package com.jetbrains.rdserver.ui.converters.utils

import com.intellij.codeInsight.codeVision.ui.popup.layouter.center
import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.ui.ClickListener
import com.intellij.ui.border.IdeaTitledBorder
import com.intellij.ui.border.NamedBorder
import com.intellij.util.ui.JBInsets
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.codeWithMe.model.IndirectCalls
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeTitledBorder
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import com.jetbrains.rd.ui.bedsl.dsl.withBorder
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withMaxSize
import com.jetbrains.rd.ui.bedsl.dsl.withMinSize
import com.jetbrains.rd.ui.bedsl.dsl.withPreferredSize
import com.jetbrains.rd.ui.bedsl.util.BeUtil
import com.jetbrains.rdserver.options.BackendRemoteSettingsHost
import com.jetbrains.rdserver.toRichText
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import java.awt.Color
import java.awt.Component
import java.awt.Dialog
import java.awt.Dimension
import java.awt.Insets
import java.awt.Point
import java.awt.Rectangle
import java.awt.Window
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import java.lang.reflect.InvocationTargetException
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.RootPaneContainer
import javax.swing.SwingUtilities
import javax.swing.plaf.UIResource
import org.jetbrains.annotations.Nls

internal object ComponentConverterUtil {
    /**
     * Copies four Swing properties onto the control's model properties. Visibility goes through
     * getControlVisibility, so a hidden component maps to the caller's invisibleState, which is
     * Hidden by default.
     */
    fun BeControl.initDefaultProperties(component: JComponent, invisibleState: ControlVisibility = ControlVisibility.Hidden) {
        visible.set(component.getControlVisibility(invisibleState))
        enabled.set(component.isEnabled)
        focusable.set(component.isFocusable)
        tooltip.set(component.toolTipText)
    }

    /**
     * Only the component's own isVisible flag is checked, not whether its ancestors are showing,
     * so a visible child of a hidden panel still maps to Visible.
     */
    fun Component.getControlVisibility(invisibleState: ControlVisibility = ControlVisibility.Hidden): ControlVisibility {
        return when {
            !isVisible -> invisibleState
            else       -> ControlVisibility.Visible
        }
    }

    /**
     * Returns true only when all four sides are exactly zero; negative values count as non-empty.
     */
    fun Insets.isEmpty(): Boolean {
        return left == 0 && top == 0 && right == 0 && bottom == 0
    }

    fun BeControl.withMargin(insets: Insets): BeControl {
        // Zero insets return the control unchanged, so no empty margin is added to the model.
        if (insets.isEmpty()) return this

        // JBInsets hold scaled values, so they are descaled first
        val margin = if (insets is JBInsets) {
            // Each side goes through BeUtil.descale, while plain Insets in the else branch are
            // passed as they are.
            BeMarginsBuilder.margin(
              BeUtil.descale(insets.left),
              BeUtil.descale(insets.top),
              BeUtil.descale(insets.right),
              BeUtil.descale(insets.bottom)
            )
        } else {
            BeMarginsBuilder.margin(insets.left, insets.top, insets.right, insets.bottom)
        }

        return withMargin(margin)
    }

    /**
     * Unlike withMargin, this does no descaling and no empty check, so the values are copied as
     * they are.
     */
    fun Insets.toBeMargin(): BeMargin {
        return BeMarginsBuilder.margin(left, top, right, bottom)
    }

    /**
     * Builds a BeLabel with false passed to its constructor and the receiver string as its text.
     */
    fun String.toBeLabel(): BeLabel = BeLabel(false).apply {
        text.set(this@toBeLabel)
    }

    /**
     * Components that keep no border: toolbars and editor components in every context, trees only
     * in SCROLL_PANE, and any other component only when it is invisible inside TREE_GRID.
     */
    private fun Component.doNotConvertBorder(conversionContext: BeConversionContext): Boolean {
        when (this) {
            is ActionToolbar       -> {
                return true
            }
            is EditorComponentImpl -> {
                return true
            }
            is JTree               -> {
                return conversionContext == BeConversionContext.SCROLL_PANE
            }
        }
        // invisible components inside a tree grid get no border
        return !isVisible && conversionContext == BeConversionContext.TREE_GRID
    }

    /**
     * A null border or an excluded component leaves the control unchanged. An IdeaTitledBorder
     * becomes a BeTitledBorder built from its title, the left side of its inside insets and its
     * outside insets as a margin. Any other border becomes a margin of its insets through
     * withMargin above, so JBInsets are descaled and zero insets add nothing.
     */
    fun BeControl.withBorder(component: JComponent, conversionContext: BeConversionContext): BeControl {
        if (component.doNotConvertBorder(conversionContext)) return this

        val border = component.border ?: return this
        return when (border) {
            is IdeaTitledBorder -> withBorder(BeTitledBorder(border.title, border.insideInsets.left, border.outsideInsets.toBeMargin()))
            is NamedBorder      -> {
                // Named borders matching either status bar widget border name add no margin at
                // all.
                val isStatusBarWidgetBorder = (border.name == JBUI.CurrentTheme.StatusBar.Widget.borderName() ||
                                                 border.name == JBUI.CurrentTheme.StatusBar.Widget.iconBorderName()
                    )
                if (isStatusBarWidgetBorder)
                    this
                else
                    withMargin(border.getBorderInsets(component))
            }
            else                -> withMargin(border.getBorderInsets(component))
        }
    }

    /**
     * Only POPUP and TREE_GRID carry size constraints; every other context returns false.
     */
    private fun BeConversionContext.shouldConvertSizeConstraints(): Boolean {
        return when(this) {
            BeConversionContext.POPUP,
            BeConversionContext.TREE_GRID -> true
            else -> false
        }
    }

    /**
     * Each constraint applies only when it was set explicitly and both its width and height are
     * positive, so a preferred size of 0x20 is skipped. The constraints are applied as preferred,
     * then maximum, then minimum, and each one wraps the previous result.
     */
    fun BeControl.withSizeConstraints(component: JComponent, conversionContext: BeConversionContext): BeControl {
        fun Dimension.isNotEmpty(): Boolean = width > 0 && height > 0

        if (!conversionContext.shouldConvertSizeConstraints()) return this

        var result = this

        if (component.isPreferredSizeSet && component.preferredSize.isNotEmpty()) {
            result = result.withPreferredSize(component.preferredSize.width, component.preferredSize.height)
        }

        if (component.isMaximumSizeSet && component.maximumSize.isNotEmpty()) {
            result = result.withMaxSize(component.maximumSize.width, component.maximumSize.height)
        }

        if (component.isMinimumSizeSet && component.minimumSize.isNotEmpty()) {
            result = result.withMinSize(component.minimumSize.width, component.minimumSize.height)
        }

        return result
    }

    /**
     * The mnemonic is resolved first, and then the text is stored according to the concrete type.
     * Any other BeAbstractText subtype gets its shortcutIndex set but no text.
     */
    internal fun BeAbstractText.setTextFrom(
      @Nls text: String?,
      currentForeground: Color? = null,
      mnemonicIndex: Int = -1
    ) {
        val processed = processMnemonic(text, mnemonicIndex)

        // Rich text receives a foreground only when the current one is not a theme UIResource
        // color.
        when (this) {
            is BeRichText -> this.text.set(processed.toRichText(currentForeground.getCustomForeground()))
            is BeLabel -> this.text.set(processed)
        }
    }

    /**
     * Null text is treated as empty. Text that starts with a fixed encoded prefix, compared
     * ignoring case, is returned untouched, and shortcutIndex is then left unset. A negative
     * mnemonicIndex means the index is read from the mnemonic marker in the text and the marker is
     * removed; a non-negative index is used as given and the text is kept.
     */
    private fun BeAbstractText.processMnemonic(@Nls text: String?, mnemonicIndex: Int): String {
        val source = text ?: ""
        if (source.startsWith(decryptString(212117508, -212124449, 75269089726982L.toInt()), ignoreCase = true)) return source

        val index: Int
        val processedText: String
        if (mnemonicIndex < 0) {
            index = UIUtil.getDisplayMnemonicIndex(source)
            processedText = UIUtil.removeMnemonic(source)
        }
        else {
            index = mnemonicIndex
            processedText = source
        }

        shortcutIndex.set(index)

        return processedText
    }

    /**
     * Colors supplied by the look-and-feel (UIResource) map to null, so only explicitly set colors
     * count as custom; a null color stays null.
     */
    internal fun Color?.getCustomForeground(): Color? {
        return if (this !is UIResource) this else null
    }

    /**
     * Uses controlId when it is non-empty; otherwise uses dataId's string, or an empty string when
     * dataId has no value.
     */
    internal fun BeControl.getControlOrDataId(): String = controlId.value
                                           .ifEmpty { dataId.valueOrNull?.toString().orEmpty() }


    /**
     * Clicks at the center of bounds, or at (0,0) when bounds is null. The timestamp comes from a
     * reflective call looked up through IndirectCalls. The event uses button 1 with its down mask
     * and no popup trigger, and goes through IdeEventQueue like real input.
     */
    internal fun JComponent.sendSyntheticClick(clickCount: Int, bounds: Rectangle?) {
        val point: Point = bounds?.center ?: Point()
        val arguments = IndirectCalls.arguments()
        val method = IndirectCalls.findMethod(-2423060499480631910L, 77963665137547L)
        val timeOfNow = try {
            method.invoke(null, *arguments) as Long
        }
        catch (e: InvocationTargetException) {
            // Unwraps the reflective failure so that callers see the underlying exception rather
            // than the wrapper.
            throw e.targetException
        }
        val event: InputEvent = ClickListener.SyntheticClickEvent(
          this, timeOfNow, InputEvent.BUTTON1_DOWN_MASK,
          point.x, point.y, clickCount, false, MouseEvent.BUTTON1)
        IdeEventQueue.getInstance().dispatchEvent(event)
    }

    /**
     * Returns true when any of three checks holds: the window or any of its owners is a modal
     * dialog, the root pane's settings-host key is true, or a second client property with an
     * encoded key is non-null. It returns false for a null component or one with no window
     * ancestor.
     */
    internal fun isComponentInModalWindowLikeContext(component: Component?): Boolean {
        if (component == null) return false

        val parentWindow = SwingUtilities.getWindowAncestor(component)
                               ?: return false

        if (isWindowOrItsAncestorModal(parentWindow)) return true

        val rootPane = (parentWindow as? RootPaneContainer)?.rootPane
        // Only a Boolean true matches here; any other non-null value falls through to the last
        // check.
        if(rootPane?.getClientProperty(BackendRemoteSettingsHost.SETTINGS_HOST_WINDOW_KEY) == true) return true

        return (parentWindow as? RootPaneContainer)
                 ?.rootPane
                 ?.getClientProperty(decryptString(-797649081, 797648923, 23223685836103L.toInt())) != null
    }

    /**
     * Walks the owner chain recursively and stops at the first modal Dialog, or returns false at a
     * window with no owner.
     */
    internal fun isWindowOrItsAncestorModal(window: Window): Boolean {
        if (window is Dialog && window.isModal) {
            return true
        }

        return window.owner?.let(this::isWindowOrItsAncestorModal) ?: false
    }

    // Strings are kept encoded and decoded on first use
    private val encodedStrings: Array<String?>
    /**
     * Cache parallel to encodedStrings, indexed by the same slot; each entry stays null until
     * decryptString first decodes it.
     */
    private val decodedStrings: Array<String?>

    /**
     * Fills encodedStrings from two data blocks, each with its own key and first chunk length.
     * Each chunk character is XORed with the block key combined with a mask that cycles through
     * seven values by position. After each chunk, the next character gives the length of the
     * following entry, and the second block ends the loop.
     */
    init {
        val strings = arrayOfNulls<String>(20)
        var count = 0
        var data = ""
        var length = data.length
        var chunkLength = 6
        var offset = -1
        var key = 110
        var secondBlock = false
        while (true) {
            offset++
            val chars = data.substring(offset, offset + chunkLength).toCharArray()
            var position = 0
            do {
                val mask = when (position % 7) {
                    0 -> 121; 1 -> 64; 2 -> 114; 3 -> 37; 4 -> 34; 5 -> 26
                    else -> 6
                }
                chars[position] = (chars[position].code xor (key xor mask)).toChar()
                position++
            } while (position < chars.size)
            strings[count++] = String(chars).intern()
            offset += chunkLength
            if (offset < length) {
                // each following entry is prefixed with its length
                chunkLength = data[offset].code
                continue
            }
            if (secondBlock) break
            data = ""
            length = data.length
            chunkLength = 33
            offset = -1
            key = 69
            secondBlock = true
        }
        encodedStrings = strings
        decodedStrings = arrayOfNulls(20)
    }

    /**
     * The slot is the low 16 bits of index xor key xor a constant, and a cached value is returned
     * at once. Otherwise the low byte of the first encoded character selects a shift from the
     * table below.
     */
    private fun decryptString(index: Int, seed: Int, key: Int): String {
        val slot = (index xor key xor 0xffffba12.toInt()) and 0xffff
        decodedStrings[slot]?.let { return it }

        val chars = encodedStrings[slot]!!.toCharArray()
        val shift = when (chars[0].code and 0xff) {
            0 -> 184; 1 -> 1; 2 -> 40; 3 -> 24; 4 -> 104; 5 -> 242; 6 -> 140; 7 -> 136
            8 -> 5; 9 -> 169; 10 -> 160; 11 -> 75; 12 -> 197; 13 -> 203; 14 -> 167; 15 -> 148
            16 -> 193; 17 -> 145; 18 -> 131; 19 -> 118; 20 -> 165; 21 -> 224; 22 -> 226; 23 -> 56
            24 -> 181; 25 -> 135; 26 -> 53; 27 -> 98; 28 -> 123; 29 -> 67; 30 -> 83; 31 -> 101
            32 -> 240; 33 -> 220; 34 -> 86; 35 -> 107; 36 -> 191; 37 -> 45; 38 -> 247; 39 -> 82
            40 -> 253; 41 -> 10; 42 -> 59; 43 -> 8; 44 -> 198; 45 -> 31; 46 -> 177; 47 -> 166
            48 -> 212; 49 -> 3; 50 -> 205; 51 -> 50; 52 -> 122; 53 -> 58; 54 -> 4; 55 -> 68
            56 -> 54; 57 -> 146; 58 -> 63; 59 -> 183; 60 -> 188; 61 -> 238; 62 -> 94; 63 -> 217
            64 -> 62; 65 -> 129; 66 -> 97; 67 -> 192; 68 -> 153; 69 -> 208; 70 -> 121; 71 -> 0
            72 -> 19; 73 -> 180; 74 -> 142; 75 -> 222; 76 -> 159; 77 -> 172; 78 -> 100; 79 -> 71
            80 -> 64; 81 -> 147; 82 -> 106; 83 -> 152; 84 -> 173; 85 -> 141; 86 -> 44; 87 -> 14
            88 -> 245; 89 -> 96; 90 -> 228; 91 -> 171; 92 -> 73; 93 -> 150; 94 -> 163; 95 -> 117
            96 -> 179; 97 -> 32; 98 -> 55; 99 -> 41; 100 -> 127; 101 -> 84; 102 -> 200; 103 -> 9
            104 -> 170; 105 -> 13; 106 -> 30; 107 -> 57; 108 -> 213; 109 -> 43; 110 -> 186; 111 -> 241
            112 -> 93; 113 -> 174; 114 -> 190; 115 -> 207; 116 -> 175; 117 -> 87; 118 -> 69; 119 -> 218
            120 -> 137; 121 -> 38; 122 -> 74; 123 -> 6; 124 -> 7; 125 -> 37; 126 -> 108; 127 -> 110
            128 -> 154; 129 -> 134; 130 -> 21; 131 -> 164; 132 -> 236; 133 -> 29; 134 -> 90; 135 -> 216
            136 -> 28; 137 -> 46; 138 -> 133; 139 -> 99; 140 -> 27; 141 -> 157; 142 -> 143; 143 -> 227
            144 -> 234; 145 -> 206; 146 -> 178; 147 -> 151; 148 -> 255; 149 -> 144; 150 -> 26; 151 -> 250
            152 -> 246; 153 -> 243; 154 -> 201; 155 -> 17; 156 -> 116; 157 -> 11; 158 -> 187; 159 -> 210
            160 -> 79; 161 -> 231; 162 -> 168; 163 -> 211; 164 -> 233; 165 -> 115; 166 -> 196; 167 -> 132
            168 -> 124; 169 -> 182; 170 -> 92; 171 -> 105; 172 -> 204; 173 -> 248; 174 -> 111; 175 -> 22
            176 -> 15; 177 -> 229; 178 -> 77; 179 -> 42; 180 -> 109; 181 -> 221; 182 -> 51; 183 -> 225
            184 -> 195; 185 -> 88; 186 -> 176; 187 -> 36; 188 -> 239; 189 -> 89; 190 -> 35; 191 -> 219
            192 -> 244; 193 -> 48; 194 -> 199; 195 -> 102; 196 -> 16; 197 -> 25; 198 -> 185; 199 -> 70
            200 -> 232; 201 -> 149; 202 -> 81; 203 -> 18; 204 -> 214; 205 -> 76; 206 -> 114; 207 -> 249
            208 -> 194; 209 -> 47; 210 -> 112; 211 -> 34; 212 -> 215; 213 -> 120; 214 -> 155; 215 -> 202
            216 -> 119; 217 -> 156; 218 -> 78; 219 -> 158; 220 -> 66; 221 -> 130; 222 -> 23; 223 -> 61
            224 -> 138; 225 -> 80; 226 -> 39; 227 -> 252; 228 -> 113; 229 -> 52; 230 -> 60; 231 -> 72
            232 -> 95; 233 -> 139; 234 -> 162; 235 -> 223; 236 -> 209; 237 -> 189; 238 -> 20; 239 -> 91
            240 -> 237; 241 -> 235; 242 -> 125; 243 -> 65; 244 -> 85; 245 -> 103; 246 -> 12; 247 -> 2
            248 -> 128; 249 -> 33; 250 -> 161; 251 -> 49; 252 -> 254; 253 -> 251; 254 -> 126
            else -> 230
        }
        val mixed = seed xor key
        // Both starting keys wrap into 0..255. For example, a low byte of 10 with a shift of 40
        // gives -30, which becomes 226.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
            evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
            oddKey += 256
        }
        // even and odd positions are decoded with separate rolling keys
        for (position in chars.indices) {
            // After each character, its key is rotated right by 3 within 8 bits and XORed with the
            // decoded character. For example, a key of 1 becomes 32 before the XOR.
            if (position % 2 == 0) {
                chars[position] = (chars[position].code xor evenKey).toChar()
                evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
            }
            else {
                chars[position] = (chars[position].code xor oddKey).toChar()
                oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
            }
        }
        // The result is interned and cached, so later calls for the same slot return the same
        // instance without decoding again.
        val decoded = String(chars).intern()
        decodedStrings[slot] = decoded
        return decoded
    }
}
