/*
 * Measures character advance widths of the UI, editor and monospaced fonts on this machine and
 * publishes them to a remote control session, together with the current antialiasing and
 * fractional-metrics settings. getTextRenderingProperties builds a full snapshot across every
 * distinct monitor scale, and updateFontMetrics sets it on session.textRenderingProperties and
 * records which keys that snapshot covered. initialize connects display, look-and-feel, editor
 * color scheme and registry changes to that update. When onMisSizedTextRendering sees a Graphics2D
 * whose font key has not been sent, it queues the key, and sendMetricsIfNotYet later measures it
 * and fires it through session.additionalFontMetrics. The two key sets are plain unsynchronized
 * mutable sets shared by these paths.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.jetbrains.thinclient.unattendedHost

import com.intellij.ide.ui.AntialiasingType
import com.intellij.ide.ui.LafManagerListener
import com.intellij.ide.ui.UISettings
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.impl.FontFamilyService
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.openapi.util.registry.RegistryValueListener
import com.intellij.ui.AppUIUtil
import com.intellij.util.application
import com.intellij.util.ui.UIUtil
import com.jetbrains.JBR
import com.jetbrains.codeWithMe.model.CharacterAdvances
import com.jetbrains.codeWithMe.model.FontMetrics
import com.jetbrains.codeWithMe.model.FontMetricsKey
import com.jetbrains.codeWithMe.model.FontType
import com.jetbrains.codeWithMe.model.RemoteControlSession
import com.jetbrains.codeWithMe.model.RemoteTextRenderingProperties
import com.jetbrains.rd.platform.codeWithMe.lux.fractionalMetricsAwtHint
import com.jetbrains.rd.platform.codeWithMe.lux.fractionalMetricsEnabled
import com.jetbrains.rd.platform.codeWithMe.lux.textAntiAliasingHintToLx
import com.jetbrains.rd.platform.codeWithMe.lux.toAwtHint
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.thinclient.ui.addDisplayChangeListener
import java.awt.Font
import java.awt.Graphics2D
import java.awt.GraphicsEnvironment
import java.awt.RenderingHints
import java.awt.font.FontRenderContext
import java.awt.geom.AffineTransform
import javax.swing.SwingUtilities
import javax.swing.UIManager
import sun.java2d.SunGraphicsEnvironment

/**
 * Each FontMetricsKey produced here combines font type, style, size, horizontal monitor scale and
 * the two rendering hints, so lookups must build keys from exactly the same fields.
 */
class ThinClientFontMetricsReporter : ThinClientFontMetricsReporterBase {
    /**
     * Runtime accessor used for two steps: obtaining a metrics object for a font and render
     * context, and reading one code point's advance from it.
     */
    private val fontMetricsAccessor = JBR.getFontMetricsAccessor()
    /**
     * Only used to list the screen devices; the cast throws at construction if the local
     * environment is of another class.
     */
    private val graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment() as SunGraphicsEnvironment

    /**
     * Starts empty, so no metrics can be captured until updateMonitorScales has run; changes are
     * observed in initialize and trigger a full resend.
     */
    private val monitorScales: Property<List<Double>> = Property(emptyList())
    /**
     * Keys the session already holds, from the last full snapshot or from additionalFontMetrics;
     * updateFontMetrics replaces its contents wholesale.
     */
    private val sentMetricsKeys = mutableSetOf<FontMetricsKey>()
    /**
     * Keys waiting for the next queued send; a non-empty set means a send task is already
     * scheduled.
     */
    private val scheduledMetricsKeys = mutableSetOf<FontMetricsKey>()

    /**
     * Uses only scaleX of each device's default transform; for example screens at 2.0, 1.0 and 2.0
     * give [1.0, 2.0].
     */
    private fun updateMonitorScales() {
        monitorScales.value = graphicsEnvironment.screenDevices.map { device -> device.defaultConfiguration.defaultTransform.scaleX }.distinct().sorted()
    }

    /**
     * Rounds 1.1 times the base size to a whole point: 13 gives 14.3 and so 14, 12 gives 13.2 and
     * so 13.
     */
    private fun aiPanelDefaultFontSize(baseUiFontSize: Float): Float = Math.round(baseUiFontSize * 1.1f).toFloat()

    /**
     * Six size and style pairs measured for the UI font; with a base of 13 they are 14 plain, 13
     * bold, 13 plain, 12, 11 and 9 plain.
     */
    private fun typicallyUsedFontVariants(baseUiFontSize: Float): List<Pair<Float, Int>> = listOf(
        aiPanelDefaultFontSize(baseUiFontSize) to Font.PLAIN,
        baseUiFontSize to Font.BOLD,
        baseUiFontSize to Font.PLAIN,
        baseUiFontSize - 1 to Font.PLAIN,
        baseUiFontSize - 2 to Font.PLAIN,
        baseUiFontSize - 4 to Font.PLAIN
    )

    /**
     * Builds one FontMetrics record: advances of code points 0 to 127 plus one CJK ideograph and
     * one Hangul syllable, all measured in the given transform and hints, keyed by the values the
     * remote side will look them up by.
     */
    private fun captureMetrics(
        fontType: FontType,
        font: Font,
        fontStyle: Int,
        fontSize: Float,
        transform: java.awt.geom.AffineTransform,
        antialiasingHint: Any,
        fractionalMetricsHint: Any
    ): FontMetrics {
        val frc = FontRenderContext(transform, antialiasingHint, fractionalMetricsHint)
        val metrics = fontMetricsAccessor.getMetrics(font, frc)
        // The resulting array has 128 entries and its index equals the code point.
        val ascii = (0..127).map { cp -> fontMetricsAccessor.codePointWidth(metrics, cp) }.toFloatArray()

        // Editor fonts go through the fallback lookup so the CJK and Hangul widths come from the
        // font that would draw those characters; other types are measured as given.
        val resolvedFont = if (fontType == FontType.Editor) UIUtil.getFontWithFallback(font) else font
        val cjkMetrics = fontMetricsAccessor.getMetrics(resolvedFont, frc)
        val cjkCharWidth = fontMetricsAccessor.codePointWidth(cjkMetrics, 0x4E00)  // 一
        val hangulCharWidth = fontMetricsAccessor.codePointWidth(cjkMetrics, 0xAC00)  // 가

        // monitorScale is read back from the transform, and both hints are converted to model
        // values, matching how onMisSizedTextRendering builds its key.
        return FontMetrics(
            FontMetricsKey(
                fontType = fontType,
                style = fontStyle,
                fontSize = fontSize,
                monitorScale = transform.scaleX.toFloat(),
                antiAliasing = antialiasingHint.textAntiAliasingHintToLx(),
                fractionalMetrics = fractionalMetricsHint.fractionalMetricsEnabled(),
            ),
            CharacterAdvances(
                ascii,
                cjkCharWidth,
                hangulCharWidth
            )
        )
    }

    /**
     * Assembles the whole snapshot; each of the three font groups is measured only when its
     * current family equals a fixed name, otherwise it adds an empty list and a log line, so the
     * result may hold hints but no metrics.
     */
    private fun getTextRenderingProperties(): RemoteTextRenderingProperties {
        // Key mixed into every decodeString call in this method; the slot and masks of each
        // constant depend on it.
        val stringKey = 22138381861371L.toInt()
        val uiAntialiasingHint = AntialiasingType.getKeyForCurrentScope(false)
        val uiFractionalMetricsHint = AppUIUtil.getAdjustedFractionalMetricsValue()
        val editorAntialiasingHint = AntialiasingType.getKeyForCurrentScope(true)
        val editorFractionalMetricsHint = UISettings.getEditorFractionalMetricsHint()
        // Snapshot of the current scales; if still empty, every captureScaledMetrics call below
        // returns an empty list.
        val monitorScales = this@ThinClientFontMetricsReporter.monitorScales.value
        val uiAntiAliasing = uiAntialiasingHint.textAntiAliasingHintToLx()
        val uiFractionalMetrics = uiFractionalMetricsHint.fractionalMetricsEnabled()
        val editorAntiAliasing = editorAntialiasingHint.textAntiAliasingHintToLx()
        val editorFractionalMetrics = editorFractionalMetricsHint.fractionalMetricsEnabled()

        // Logs the four hint values and the scales used for this snapshot.
        logger.info(
            decodeString(2120450460 - 3317, -2120450460 + 9158, stringKey) + uiAntiAliasing +
                    decodeString(2120450460 - 3324, -2120450460 + 28046, stringKey) + uiFractionalMetrics +
                    decodeString(2120450460 - 3323, -2120450460 + 32050, stringKey) + editorAntiAliasing +
                    decodeString(2120450460 - 3322, -2120450460 + 12642, stringKey) + editorFractionalMetrics +
                    decodeString(2120450460 - 3321, -2120450460 + 13546, stringKey) + monitorScales
        )

        // The default UI font is fetched before the family checks because its size also feeds the
        // editor size set below.
        val defaultUiFont = UIManager.getFont(decodeString(2120450460 - 3312, -2120450460 + 15269, stringKey))
        val uiFontMetrics = run {
            val defaultUiFontFamily = defaultUiFont.name
            if (defaultUiFontFamily == decodeString(2120450460 - 3311, 2120450460 - 24436, stringKey)) {
                // Each of the six variants is measured at every scale, with one to three hint
                // combinations each.
                typicallyUsedFontVariants(defaultUiFont.size2D)
                    .flatMap { (fontSize, fontStyle) ->
                        val font = defaultUiFont.deriveFont(fontStyle, fontSize)
                        captureScaledMetrics(
                            monitorScales, editorAntialiasingHint, uiAntialiasingHint, editorFractionalMetricsHint, uiFractionalMetricsHint,
                            FontType.UI, font, fontStyle, fontSize
                        )
                    }
                    .also {
                        // Logs the family and the distinct sizes actually captured; the list is
                        // empty when there are no scales.
                        logger.info(decodeString(2120450460 - 3310, 2120450460 - 13511, stringKey) + defaultUiFontFamily +
                                decodeString(2120450460 - 3309, 2120450460 - 15699, stringKey) + it.map { it.key.fontSize }.distinct())
                    }
            } else {
                logger.info(decodeString(2120450460 - 3316, 2120450460 - 1420, stringKey))
                emptyList()
            }
        }

        val editorFontMetrics = run {
            // Reads the global scheme each time, so a color scheme change picked up in initialize
            // yields the new family and sizes.
            val editorFontPreferences = EditorColorsManager.getInstance().globalScheme.fontPreferences
            val editorFontFamily = editorFontPreferences.fontFamily
            if (editorFontFamily == decodeString(2120450460 - 3313, 2120450460 - 5962, stringKey)) {
                // A set, so equal sizes collapse: editor 13, UI 13 and the derived 14 give just
                // {13, 14}.
                val editorFontSizes = setOf(
                    editorFontPreferences.getSize2D(editorFontFamily),
                    defaultUiFont.size2D,
                    aiPanelDefaultFontSize(defaultUiFont.size2D),
                )

                val regularFamilyName = editorFontPreferences.regularSubFamily
                val boldFamilyName = editorFontPreferences.boldSubFamily
                // Styles 0 to 3 cover plain, bold, italic and bold italic, since PLAIN is 0, BOLD
                // 1 and ITALIC 2; each size thus yields four fonts, each measured per scale.
                editorFontSizes
                    .flatMap { fontSize ->
                        (0..(Font.PLAIN or Font.BOLD or Font.ITALIC)).flatMap { fontStyle ->
                            val font = FontFamilyService.getFont(editorFontFamily, regularFamilyName, boldFamilyName, fontStyle, fontSize)
                            captureScaledMetrics(
                                monitorScales, editorAntialiasingHint, uiAntialiasingHint, editorFractionalMetricsHint, uiFractionalMetricsHint,
                                FontType.Editor, font, fontStyle, fontSize
                            )
                        }
                    }
                    .also {
                        logger.info(decodeString(2120450460 - 3303, -2120450460 + 7923, stringKey) + editorFontFamily +
                                decodeString(2120450460 - 3302, -2120450460 + 3648, stringKey) + editorFontSizes)
                    }
            } else {
                logger.info(decodeString(2120450460 - 3301, 2120450460 - 23469, stringKey))
                emptyList()
            }
        }

        // Measures the monospaced UI font at its own size, plain style only.
        val firaCodeMetrics = run {
            val monospacedFont = UIManager.getFont(decodeString(2120450460 - 3308, -2120450460 + 2570, stringKey))
            val fontSize = monospacedFont.size2D
            val fontFamily = monospacedFont.name
            if (fontFamily == decodeString(2120450460 - 3307, 2120450460 - 15269, stringKey)) {
                captureScaledMetrics(
                    monitorScales, editorAntialiasingHint, uiAntialiasingHint, editorFractionalMetricsHint, uiFractionalMetricsHint,
                    FontType.Monospaced, monospacedFont, Font.PLAIN, fontSize
                ).also {
                    logger.info(decodeString(2120450460 - 3306, 2120450460 - 4606, stringKey) + fontSize)
                }
            } else {
                logger.info(decodeString(2120450460 - 3305, 2120450460 - 6243, stringKey))
                emptyList()
            }
        }

        // Metrics are concatenated UI, editor, then monospaced; updateFontMetrics records every
        // key in this list as sent.
        return RemoteTextRenderingProperties(uiAntiAliasing, uiFractionalMetrics,
            editorAntiAliasing, editorFractionalMetrics,
            uiFontMetrics + editorFontMetrics + firaCodeMetrics,
        )
    }

    /**
     * Registers every trigger for a full resend; all listeners end with the given lifetime.
     */
    override fun initialize(lifetime: Lifetime, session: RemoteControlSession) {
        val stringKey = 71303985738160L.toInt()
        // Ties the message bus connection and both registry listeners to the lifetime.
        val disposable = lifetime.createNestedDisposable()
        // Display changes recompute scales on the UI thread; the resend then follows from the
        // monitorScales subscription, not from this callback.
        lifetime.addDisplayChangeListener {
            UIUtil.invokeLaterIfNeeded {
                updateMonitorScales()
            }
        }

        // Scales are computed before subscribing so that any handler call made at subscription
        // already sees real scales rather than the empty start value.
        updateMonitorScales()
        monitorScales.advise(lifetime) {
            updateFontMetrics(session)
        }

        // A look-and-feel change and an editor color scheme change can each alter fonts or hints,
        // so both rebuild and resend the snapshot.
        application.messageBus.connect(disposable).apply {
            subscribe(LafManagerListener.TOPIC, LafManagerListener { updateFontMetrics(session) })
            subscribe(EditorColorsManager.TOPIC, EditorColorsListener { updateFontMetrics(session) })
        }

        // Changes to either of these registry values also rebuild the snapshot.
        Registry.get(decodeString(-1061273790 - 31311, 1061273790 + 28164, stringKey)).addListener(object : RegistryValueListener {
            override fun afterValueChanged(value: RegistryValue) {
                updateFontMetrics(session)
            }
        }, disposable)

        Registry.get(decodeString(-1061273790 - 31312, 1061273790 + 37433, stringKey)).addListener(object : RegistryValueListener {
            override fun afterValueChanged(value: RegistryValue) {
                updateFontMetrics(session)
            }
        }, disposable)
    }

    /**
     * Called with a Graphics2D whose text did not match; gated by a registry flag that defaults to
     * off. Fonts of families other than the three fixed names are ignored.
     */
    override fun onMisSizedTextRendering(session: RemoteControlSession, g: Graphics2D) {
        val stringKey = 25979313211978L.toInt()
        if (!Registry.`is`(decodeString(-943966140 + 1734, 943966140 - 13880, stringKey), false)) {
            return
        }

        val font = g.font
        val fontType = when (font.family) {
            decodeString(-943966140 + 1779, -943966140 + 16535, stringKey) -> FontType.Editor
            decodeString(-943966140 + 1776, -943966140 - 6047, stringKey) -> FontType.Monospaced
            decodeString(-943966140 + 1777, -943966140 + 8193, stringKey) -> FontType.UI
            else -> return
        }

        // Built from the graphics' device scale and its current hints, using the same conversions
        // as captureMetrics so equal conditions give equal keys.
        val fontKey = FontMetricsKey(
            fontType = fontType,
            style = font.style,
            fontSize = font.size2D,
            monitorScale = g.deviceConfiguration.defaultTransform.scaleX.toFloat(),
            antiAliasing = g.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING).textAntiAliasingHintToLx(),
            fractionalMetrics = g.getRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS).fractionalMetricsEnabled()
        )

        // Emptiness is read before adding: only the first new key after a flush schedules a send,
        // and later keys join that batch. For example A, A, B before the task runs yield one task
        // sending A and B; the second A returns early.
        val isEmpty = scheduledMetricsKeys.isEmpty()
        if (!scheduledMetricsKeys.add(fontKey)) return
        if (isEmpty) {
            // The task sends and then clears the set, so the next new key schedules a fresh task.
            SwingUtilities.invokeLater {
                sendMetricsIfNotYet(session, scheduledMetricsKeys)
                scheduledMetricsKeys.clear()
            }
        }
    }

    /**
     * Measures and fires only keys not in sentMetricsKeys; add both tests and marks a key, so each
     * key is measured at most once until the next full snapshot resets the set.
     */
    private fun sendMetricsIfNotYet(session: RemoteControlSession, keys: Collection<FontMetricsKey>) {
        val stringKey = 89380768423343L.toInt()
        val allMetrics = mutableListOf<FontMetrics>()
        for (toCapture in keys) {
            if (sentMetricsKeys.add(toCapture)) {
                // The font is rebuilt from the key alone, from UIManager fonts or the editor font
                // family service, derived to the key's style and size.
                val font = when (toCapture.fontType) {
                    FontType.Monospaced -> UIManager.getFont(decodeString(-1795921140 - 33334, 1795921140 + 49420, stringKey)).deriveFont(toCapture.style, toCapture.fontSize)
                    FontType.UI -> UIManager.getFont(decodeString(-1795921140 - 33335, 1795921140 + 47253, stringKey)).deriveFont(toCapture.style, toCapture.fontSize)
                    FontType.Editor -> {
                        val fontPreferences = EditorColorsManager.getInstance().globalScheme.fontPreferences
                        // Uses a fixed family name with the current preferences' regular and bold
                        // sub-families, not the preferences' own family.
                        val editorFamily = decodeString(-1795921140 - 33338, -1795921140 - 48078, stringKey)
                        FontFamilyService.getFont(
                            editorFamily,
                            fontPreferences.regularSubFamily,
                            fontPreferences.boldSubFamily,
                            toCapture.style,
                            toCapture.fontSize
                        )
                    }
                }

                // A uniform scale from the key, so the captured key's monitorScale equals the
                // requested one.
                val transform = AffineTransform.getScaleInstance(toCapture.monitorScale.toDouble(), toCapture.monitorScale.toDouble())
                val antialiasingHint = toCapture.antiAliasing.toAwtHint()
                val fractionalMetricsHint = toCapture.fractionalMetrics.fractionalMetricsAwtHint()
                val fontMetrics = captureMetrics(toCapture.fontType, font, toCapture.style, toCapture.fontSize, transform, antialiasingHint, fractionalMetricsHint)
                logger.info(decodeString(-1795921140 - 33333, -1795921140 - 48745, stringKey) + toCapture)
                allMetrics.add(fontMetrics)
            } else {
                // The message is built only when debug logging is enabled.
                logger.debug {
                    decodeString(-1795921140 - 33332, -1795921140 - 43487, stringKey) + toCapture +
                            decodeString(-1795921140 - 33331, 1795921140 + 28661, stringKey)
                }
            }
        }

        // Skips firing when every key had already been sent.
        if (allMetrics.isNotEmpty()) {
            session.additionalFontMetrics.fire(allMetrics)
        }
    }

    /**
     * Captures metrics for one font at each monitor scale. The first capture uses the hints of the
     * font's own group, Editor using editor hints and the others UI hints. When hints differ,
     * extra combinations follow, so the remote side can match text drawn under either setting.
     */
    private fun captureScaledMetrics(
        monitorScales: List<Double>,
        editorAntialiasingHint: Any,
        uiAntialiasingHint: Any,
        editorFractionalMetricsHint: Any,
        uiFractionalMetricsHint: Any,
        fontType: FontType,
        font: Font,
        fontStyle: Int,
        fontSize: Float
    ): List<FontMetrics> {
        val metrics = mutableListOf<FontMetrics>()
        // An empty scale list gives an empty result.
        for (monitorScale in monitorScales) {
            val transform = AffineTransform.getScaleInstance(monitorScale, monitorScale)
            val antialiasingHint = if (fontType == FontType.Editor) editorAntialiasingHint else uiAntialiasingHint
            val fractionalMetricsHint =
                if (fontType == FontType.Editor) editorFractionalMetricsHint else uiFractionalMetricsHint
            metrics.add(
                captureMetrics(
                    fontType,
                    font,
                    fontStyle,
                    fontSize,
                    transform,
                    antialiasingHint,
                    fractionalMetricsHint
                )
            )

            // Second capture. UI with differing fractional hints adds (UI AA, editor FM); Editor
            // adds (UI AA, UI FM) when either hint differs. Monospaced never enters, as both
            // conditions exclude it.
            if (
                (fontType != FontType.Monospaced && editorFractionalMetricsHint != uiFractionalMetricsHint) ||
                (fontType == FontType.Editor && editorAntialiasingHint != uiAntialiasingHint)
            ) {
                metrics.add(
                    captureMetrics(
                        fontType,
                        font,
                        fontStyle,
                        fontSize,
                        transform,
                        uiAntialiasingHint,
                        if (fontType == FontType.Editor) uiFractionalMetricsHint else editorFractionalMetricsHint
                    )
                )
            }

            // Third capture only for Editor when both hints differ, giving (UI AA, editor FM); an
            // Editor font then has three entries per scale: editor pair, UI pair and this mix.
            if (fontType == FontType.Editor && editorAntialiasingHint != uiAntialiasingHint && editorFractionalMetricsHint != uiFractionalMetricsHint) {
                metrics.add(
                    captureMetrics(
                        fontType,
                        font,
                        fontStyle,
                        fontSize,
                        transform,
                        uiAntialiasingHint,
                        editorFractionalMetricsHint
                    )
                )
            }
        }
        // Size is scales times one to three; a Monospaced font always gets exactly one entry per
        // scale.
        return metrics
    }

    /**
     * Gated by a registry flag that defaults to off; when off, nothing is sent and sentMetricsKeys
     * keeps its contents.
     */
    private fun updateFontMetrics(session: RemoteControlSession) {
        val stringKey = 128464108541074L.toInt()
        if (!Registry.`is`(decodeString(1636671090 + 33653, -1636671090 - 48080, stringKey), false)) return
        val textRenderingProperties = getTextRenderingProperties()
        // The full snapshot replaces the previous one in the session.
        session.textRenderingProperties.set(textRenderingProperties)
        // Keys sent earlier through additionalFontMetrics are dropped here, so they are measured
        // and sent again if seen later.
        sentMetricsKeys.clear()
        for (fontMetric in textRenderingProperties.fontMetrics) {
            sentMetricsKeys.add(fontMetric.key)
        }
    }

    /**
     * Holds 45 string constants, unpacked from packed data when the class initializes and decoded
     * to their final form lazily.
     */
    private companion object {
        private val encodedStrings: Array<String?>
        private val decodedStrings: Array<String?>

        init {
            // One slot per chunk; count advances after each chunk.
            val strings = arrayOfNulls<String>(45)
            var count = 0
            var packed = ""
            // Length of the first chunk; later lengths are read from the character preceding each
            // chunk.
            var chunkLength = 'F'.code
            // Starts at -1 so the increment at the loop top lands on the first chunk's start.
            var position = -1
            // The first part is unmasked with 120; the second part uses 122.
            var chunkMask = 120
            var lastPart = false
            // Each chunk is preceded by its length; the packed data consists of two parts
            while (true) {
                // Steps past the length character just read.
                position++
                strings[count++] = unmaskChunk(packed.substring(position, position + chunkLength), chunkMask)
                // Leaves position on the next length character, if any.
                position += chunkLength
                if (position < packed.length) {
                    chunkLength = packed[position].code
                    continue
                }
                // After the second part is used up the loop ends; otherwise it resets position,
                // length and mask for the second part.
                if (lastPart) break
                packed = ""
                chunkLength = 2
                position = -1
                chunkMask = 122
                lastPart = true
            }
            encodedStrings = strings
            // Cache filled by decodeString; the same length as the encoded table, so slot indexes
            // line up.
            decodedStrings = arrayOfNulls(45)
        }

        /**
         * XORs each character with the mask combined with a salt that cycles every seven
         * positions, then interns the result.
         */
        private fun unmaskChunk(chunk: String, mask: Int): String {
            val chars = chunk.toCharArray()
            for (index in chars.indices) {
                val salt = when (index % 7) {
                    0 -> 4
                    1 -> 19
                    2 -> 23
                    3 -> 87
                    4 -> 45
                    5 -> 96
                    else -> 63
                }
                chars[index] = (chars[index].code xor (mask xor salt)).toChar()
            }
            return String(chars).intern()
        }

        // Decodes one of the packed string constants on first use and caches the result
        private fun decodeString(slotSeed: Int, maskSeed: Int, key: Int): String {
            // Slot is the low 16 bits of slotSeed XOR key XOR a constant; it must fall in 0 to 44
            // or the array access throws.
            val slot = (slotSeed xor key xor 0x755f) and 0xffff
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]!!.toCharArray()
                // The offset is chosen from a fixed 256-entry table indexed by the low byte of the
                // first character.
                val offset = when (chars[0].code and 0xff) {
                    0 -> 171; 1 -> 162; 2 -> 219; 3 -> 128; 4 -> 236; 5 -> 194; 6 -> 196; 7 -> 82
                    8 -> 129; 9 -> 205; 10 -> 10; 11 -> 245; 12 -> 59; 13 -> 14; 14 -> 97; 15 -> 61
                    16 -> 238; 17 -> 189; 18 -> 180; 19 -> 63; 20 -> 195; 21 -> 209; 22 -> 253; 23 -> 12
                    24 -> 211; 25 -> 98; 26 -> 134; 27 -> 46; 28 -> 101; 29 -> 230; 30 -> 247; 31 -> 9
                    32 -> 85; 33 -> 77; 34 -> 31; 35 -> 239; 36 -> 223; 37 -> 116; 38 -> 16; 39 -> 23
                    40 -> 204; 41 -> 64; 42 -> 135; 43 -> 79; 44 -> 146; 45 -> 28; 46 -> 153; 47 -> 37
                    48 -> 237; 49 -> 199; 50 -> 175; 51 -> 96; 52 -> 122; 53 -> 70; 54 -> 75; 55 -> 184
                    56 -> 158; 57 -> 1; 58 -> 149; 59 -> 65; 60 -> 0; 61 -> 191; 62 -> 165; 63 -> 242
                    64 -> 47; 65 -> 255; 66 -> 45; 67 -> 110; 68 -> 142; 69 -> 93; 70 -> 198; 71 -> 252
                    72 -> 251; 73 -> 62; 74 -> 172; 75 -> 157; 76 -> 52; 77 -> 229; 78 -> 193; 79 -> 235
                    80 -> 119; 81 -> 27; 82 -> 88; 83 -> 173; 84 -> 8; 85 -> 11; 86 -> 42; 87 -> 144
                    88 -> 123; 89 -> 34; 90 -> 38; 91 -> 32; 92 -> 200; 93 -> 186; 94 -> 29; 95 -> 57
                    96 -> 136; 97 -> 213; 98 -> 20; 99 -> 188; 100 -> 130; 101 -> 76; 102 -> 99; 103 -> 192
                    104 -> 90; 105 -> 217; 106 -> 176; 107 -> 156; 108 -> 69; 109 -> 49; 110 -> 36; 111 -> 197
                    112 -> 207; 113 -> 181; 114 -> 107; 115 -> 15; 116 -> 83; 117 -> 137; 118 -> 231; 119 -> 212
                    120 -> 214; 121 -> 203; 122 -> 185; 123 -> 167; 124 -> 53; 125 -> 155; 126 -> 249; 127 -> 201
                    128 -> 132; 129 -> 170; 130 -> 44; 131 -> 126; 132 -> 3; 133 -> 43; 134 -> 138; 135 -> 105
                    136 -> 103; 137 -> 127; 138 -> 232; 139 -> 218; 140 -> 147; 141 -> 216; 142 -> 41; 143 -> 234
                    144 -> 21; 145 -> 72; 146 -> 225; 147 -> 71; 148 -> 58; 149 -> 224; 150 -> 51; 151 -> 95
                    152 -> 220; 153 -> 108; 154 -> 54; 155 -> 17; 156 -> 124; 157 -> 39; 158 -> 143; 159 -> 56
                    160 -> 125; 161 -> 131; 162 -> 250; 163 -> 109; 164 -> 163; 165 -> 106; 166 -> 240; 167 -> 152
                    168 -> 80; 169 -> 114; 170 -> 169; 171 -> 210; 172 -> 89; 173 -> 35; 174 -> 50; 175 -> 139
                    176 -> 33; 177 -> 227; 178 -> 78; 179 -> 241; 180 -> 6; 181 -> 66; 182 -> 19; 183 -> 40
                    184 -> 87; 185 -> 84; 186 -> 121; 187 -> 68; 188 -> 208; 189 -> 254; 190 -> 202; 191 -> 222
                    192 -> 48; 193 -> 67; 194 -> 226; 195 -> 151; 196 -> 86; 197 -> 30; 198 -> 160; 199 -> 161
                    200 -> 141; 201 -> 168; 202 -> 7; 203 -> 100; 204 -> 94; 205 -> 2; 206 -> 215; 207 -> 5
                    208 -> 104; 209 -> 24; 210 -> 133; 211 -> 117; 212 -> 166; 213 -> 25; 214 -> 246; 215 -> 81
                    216 -> 150; 217 -> 22; 218 -> 243; 219 -> 177; 220 -> 55; 221 -> 148; 222 -> 102; 223 -> 164
                    224 -> 244; 225 -> 228; 226 -> 182; 227 -> 179; 228 -> 120; 229 -> 73; 230 -> 187; 231 -> 145
                    232 -> 178; 233 -> 233; 234 -> 18; 235 -> 92; 236 -> 74; 237 -> 115; 238 -> 154; 239 -> 60
                    240 -> 26; 241 -> 112; 242 -> 118; 243 -> 183; 244 -> 190; 245 -> 174; 246 -> 4; 247 -> 13
                    248 -> 113; 249 -> 206; 250 -> 248; 251 -> 111; 252 -> 159; 253 -> 221; 254 -> 140
                    else -> 91
                }
                // Two starting masks come from the low byte and the second byte of maskSeed XOR
                // key, minus the offset and wrapped into 0 to 255.
                val seed = maskSeed xor key
                var evenMask = (seed and 0xff) - offset
                if (evenMask < 0) {
                    evenMask += 256
                }
                var oddMask = ((seed and 0xffff) ushr 8) - offset
                if (oddMask < 0) {
                    oddMask += 256
                }
                // Even and odd positions each use their own running mask; after each character the
                // mask is rotated right by 3 within 8 bits and XORed with the decoded character,
                // so decoding must run in order from index 0.
                for (index in chars.indices) {
                    if (index % 2 == 0) {
                        chars[index] = (chars[index].code xor evenMask).toChar()
                        evenMask = ((evenMask ushr 3 or (evenMask shl 5)) xor chars[index].code) and 0xff
                    } else {
                        chars[index] = (chars[index].code xor oddMask).toChar()
                        oddMask = ((oddMask ushr 3 or (oddMask shl 5)) xor chars[index].code) and 0xff
                    }
                }
                // The cache is keyed by slot only, so later calls for the same slot return the
                // stored string whatever maskSeed they pass.
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }
    }
}
