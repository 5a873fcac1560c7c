/*
 * Turns a Swing JComboBox into a remote UI model control: a BeEditorComboBox when the combo is
 * editable and a BeComboBox otherwise. Each item is drawn through the combo's own cell renderer
 * and the resulting component is converted to a model, so remote items look like the local list.
 * Selection changes that come from the model are written back to the Swing combo. For non-editable
 * combos, changes to the Swing list model rebuild the remote items. A client property on the combo
 * drives the validation state. The companion object unpacks string constants on first use and
 * caches them.
 */
package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlWithValidationOnProperty
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeEditorComboBox
import com.jetbrains.ide.model.uiautomation.BeEmptyBorder
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.ide.model.uiautomation.ValidationStyle
import com.jetbrains.rd.ui.bedsl.dsl.combobox
import com.jetbrains.rd.ui.bedsl.dsl.withBorder
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.utils.ComponentPropertiesTrackerUtil
import javax.swing.JComboBox
import javax.swing.JList
import javax.swing.event.ListDataEvent
import javax.swing.event.ListDataListener

class JComboBoxConverter<T> : RdConverter<JComboBox<T>> {
    override fun convert(component: JComboBox<T>, trackOptions: TrackOptions, lifetime: Lifetime): BeControl {
        // Editability is read once here, so a combo that later switches between editable and
        // non-editable keeps the model type chosen at conversion time.
        val property: BeControlWithValidationOnProperty = if (!component.isEditable) getNonEditable(component, lifetime, trackOptions) else getEditable(component, lifetime, trackOptions)

        // Only the initial enabled state is copied here; later tracking is left to the default
        // property tracker on the next line.
        property.enabled.set(component.isEnabled)
        ComponentPropertiesTrackerUtil.trackComponentDefaultProperties(component, trackOptions, property, lifetime)

        // Two specific property values map to error and warning, and null maps to passed. Any
        // other non-null value leaves the current validation result unchanged.
        ComponentPropertiesTrackerUtil.trackComponentNamedProperty(component, decryptString(692641423, -692636419, 692632095), trackOptions, lifetime) { newValue ->
            if (newValue == decryptString(1093457524, 1093441763, 1093448416)) {
                property.validationResult.set(ValidationResult(ValidationStates.validationError))
            } else if (newValue == decryptString(1093457531, 1093438444, 1093448416)) {
                property.validationResult.set(ValidationResult(ValidationStates.validationWarning))
            } else if (newValue == null) {
                property.validationResult.set(ValidationResult(ValidationStates.validationPassed))
            }
        }
        // The client property must be exactly Boolean true; any other value or absence leaves the
        // control without the empty border.
        if (component.getClientProperty(decryptString(692641416, -692649663, 692632095)) == true) {
            return property.withBorder(BeEmptyBorder())
        }
        return property
    }

    /**
     * The editor component is converted with the caller's full trackOptions. The rendered items
     * get a new TrackOptions built only from the session and false.
     */
    private fun getEditable(component: JComboBox<T>, lifetime: Lifetime, trackOptions: TrackOptions): BeEditorComboBox {
        // Each item is rendered as not selected and not focused, into a throwaway JList. The !!
        // throws if the renderer returns null.
        val list = convertItems(component) { item, index ->
            component.renderer.getListCellRendererComponent(JList(), item, index, false, false)!!
                .toBeModel(TrackOptions(trackOptions.session, false), lifetime)
        }

        val control = component.editor.editorComponent
            .toBeModel(trackOptions, lifetime)

        return BeEditorComboBox(control).apply {
            values.addAll(list)
            validationStyle.set(ValidationStyle.Border)

            // Unlike the non-editable path, this does not check modelChangeTrack. Every remote
            // index change is applied to the Swing combo between the before and after hooks.
            selectedIndex.change.advise(lifetime) { given ->
                trackOptions.beforeModelChange?.invoke()
                component.selectedIndex = given
                trackOptions.afterModelChange?.invoke()
            }
        }
    }

    private fun getNonEditable(
        component: JComboBox<T>,
        lifetime: Lifetime,
        trackOptions: TrackOptions
    ): BeComboBox {
        // Declared as a local function so the listener below can re-run the same conversion
        // whenever the Swing list model changes.
        fun convertNonEditableItems() = convertItems(component) { item, index ->
            component.renderer.getListCellRendererComponent(JList(), item, index, false, false)!!
                .toBeModel(TrackOptions(trackOptions.session, false), lifetime)
        }

        val list = convertNonEditableItems()

        // The selected index is -1 when nothing is selected, so getOrNull falls back to the first
        // item. If the model is empty, a renderer component for a null value at index 0 is
        // converted instead.
        val control = list.getOrNull(component.selectedIndex)
            ?: list.firstOrNull()
            ?: component.renderer.getListCellRendererComponent(JList(), null, 0, false, false).toBeModel(trackOptions, lifetime)

        val box = combobox(lifetime, list, control, "",
            { given ->
                if (trackOptions.modelChangeTrack) {
                    // The target is the provider's component when it returns a JComboBox;
                    // otherwise it is this combo. The index comes from the position of the chosen
                    // item in the list built at conversion time.
                    trackOptions.beforeModelChange?.invoke()
                    (trackOptions.modelChangeComponentProvider?.invoke() as? JComboBox<*> ?: component)
                        .selectedIndex = list.indexOf(given)
                    trackOptions.afterModelChange?.invoke()
                }
            },
            { given -> given }
        )

        // Item rebuilding is wired only when component-change tracking is requested; otherwise the
        // remote items stay as first converted.
        if (trackOptions.componentChangeTrack) {
            val dataListener = object : ListDataListener {
                // All three event kinds rebuild every item, regardless of the interval the event
                // reports.
                override fun intervalAdded(e: ListDataEvent) = updateItems()

                override fun intervalRemoved(e: ListDataEvent) = updateItems()

                override fun contentsChanged(e: ListDataEvent) = updateItems()

                private fun updateItems() {
                    // The values are cleared before they are re-added, so items that were removed
                    // from the Swing model do not linger remotely.
                    box.values.clear()
                    box.values.addAll(convertNonEditableItems())
                }
            }
            // The listener is added only if the lifetime is still alive, and it is removed when
            // the lifetime terminates, so it does not outlive the remote control.
            lifetime.bracketIfAlive(
                {
                    component.model.addListDataListener(dataListener)
                },
                {
                    component.model.removeListDataListener(dataListener)
                }
            )
        }
        return box
    }

    /**
     * Walks the model in index order and passes each index to the converter. An empty model yields
     * an empty list.
     */
    private fun <R> convertItems(component: JComboBox<T>, itemConverter: (T, Int) -> R): List<R> {
        val size = component.model.size
        val result = ArrayList<R>()
        for (i in 0 until size) {
            result.add(itemConverter(component.model.getElementAt(i), i))
        }
        return result
    }

    companion object {
        // Per-position keys used when unpacking the string table
        private val CHUNK_KEYS = intArrayOf(106, 115, 92, 70, 61, 92, 81)

        // Key selected by the first character of a packed string
        private val CHAR_KEYS = intArrayOf(
            101, 57, 185, 250, 100, 230, 138, 53, 224, 16, 187, 244, 46, 93, 202, 107,
            31, 97, 186, 136, 196, 170, 23, 98, 205, 105, 85, 156, 239, 49, 62, 109,
            171, 151, 217, 166, 40, 8, 94, 165, 96, 181, 233, 207, 9, 123, 33, 122,
            144, 129, 206, 86, 3, 231, 20, 80, 152, 198, 191, 13, 127, 2, 124, 172,
            246, 82, 238, 1, 104, 229, 75, 103, 164, 65, 175, 91, 221, 145, 153, 79,
            76, 119, 139, 111, 208, 102, 64, 223, 227, 81, 92, 210, 201, 7, 14, 117,
            190, 58, 55, 0, 158, 56, 125, 179, 159, 154, 6, 197, 253, 168, 18, 141,
            121, 26, 161, 160, 128, 189, 242, 219, 226, 108, 36, 29, 115, 140, 236, 149,
            118, 106, 73, 78, 135, 35, 249, 192, 70, 150, 155, 146, 195, 211, 10, 212,
            37, 200, 131, 22, 45, 199, 66, 142, 61, 182, 174, 116, 27, 169, 110, 11,
            134, 59, 12, 167, 178, 234, 188, 21, 44, 71, 112, 184, 243, 252, 114, 120,
            228, 183, 84, 173, 99, 222, 157, 176, 216, 143, 126, 235, 194, 241, 67, 133,
            113, 148, 162, 213, 247, 60, 17, 214, 52, 232, 51, 90, 4, 50, 63, 69,
            25, 87, 89, 24, 220, 147, 177, 32, 28, 245, 237, 163, 193, 83, 215, 225,
            5, 137, 34, 39, 77, 43, 38, 48, 132, 240, 74, 218, 203, 30, 251, 254,
            19, 248, 15, 204, 41, 54, 42, 130, 95, 47, 180, 72, 88, 68, 255, 209
        )

        /**
         * Holds the unpacked but still encoded string for each of the eleven slots. decryptString
         * decodes an entry on demand.
         */
        private val packedStrings: Array<String?>
        /**
         * A cache parallel to packedStrings. A slot is filled on its first request and returned
         * directly after that.
         */
        private val decodedStrings = arrayOfNulls<String>(11)

        /**
         * Fills the slots from two segments, each with its own segment key. The first chunk of a
         * segment has a fixed length, and each following chunk is read after a length prefix.
         */
        init {
            val strings = arrayOfNulls<String>(11)
            var count = 0
            var data = ""
            var chunkLength = 9
            var offset = 0
            var segmentKey = 37
            var secondSegment = false
            while (true) {
                strings[count++] = unpackChunk(data.substring(offset, offset + chunkLength), segmentKey)
                offset += chunkLength
                if (offset < data.length) {
                    // each following chunk is prefixed with its length
                    chunkLength = data[offset].code
                    offset++
                    continue
                }
                if (secondSegment) {
                    break
                }
                data = ""
                chunkLength = 2
                offset = 0
                segmentKey = 107
                secondSegment = true
            }
            packedStrings = strings
        }

        private fun unpackChunk(chunk: String, segmentKey: Int): String {
            val chars = chunk.toCharArray()
            var index = 0
            do {
                // Each character is XORed with the segment key combined with a position key. The
                // position key cycles through the seven CHUNK_KEYS.
                chars[index] = (chars[index].code xor (segmentKey xor CHUNK_KEYS[index % 7])).toChar()
                index++
            } while (index < chars.size)
            return String(chars).intern()
        }

        private fun decryptString(id: Int, seed: Int, salt: Int): String {
            // The slot is taken from the low 16 bits of id XOR salt XOR the constant, so the
            // caller's arguments fully determine which cached entry is used.
            val index = (id xor salt xor 0x6493) and 0xffff
            if (decodedStrings[index] == null) {
                val chars = packedStrings[index]!!.toCharArray()
                // The first encoded character's low byte picks a shift from CHAR_KEYS. Both
                // running keys are reduced by this shift.
                val shift = CHAR_KEYS[chars[0].code and 0xff]
                val mixed = seed xor salt
                // Even positions start from the low byte of seed XOR salt, and odd positions start
                // from the next byte. A negative result wraps into 0..255; for example, a low byte
                // of 10 with a shift of 30 gives -20, which becomes 236.
                var evenKey = (mixed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // The key is rotated right by three bits within a byte and then mixed with
                        // the just-decoded character. Characters therefore have to be decoded
                        // strictly in order.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // Interning makes repeated lookups of the same slot return one shared String
                // instance.
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }
}
