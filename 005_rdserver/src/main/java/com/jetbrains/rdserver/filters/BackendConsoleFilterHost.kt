/*
 * Serves console filtering for a remote client session by answering two calls on
 * filterProviderModel. applyFilter runs the filters over a block of text and returns highlight and
 * hyperlink models. navigate runs them again to find and open the hyperlink the client clicked.
 * Both calls wrap the text in a read-only document, apply a CompositeFilter chosen by FilterKind
 * line by line plus an optional heavy pass, and turn each ResultItem into a model through
 * createModel. The work runs as non-blocking read actions on the app executor and expires when
 * serviceLifetime ends, while the protocol binding is set up on the UI thread at construction.
 */
package com.jetbrains.rdserver.filters

import com.intellij.execution.filters.CompositeFilter
import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.execution.filters.Filter
import com.intellij.execution.impl.EditorHyperlinkSupport
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.unscramble.AnalyzeStacktraceUtil
import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.FilterHighlighterModel
import com.jetbrains.rd.ide.model.FilterHighlighterModelBase
import com.jetbrains.rd.ide.model.FilterHyperlinkModel
import com.jetbrains.rd.ide.model.FilterKind
import com.jetbrains.rd.ide.model.filterProviderModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.daemon.BackendHighlighterRegistrationsHost
import com.jetbrains.rdserver.daemon.toModel

/**
 * There is one instance per client project session, and serviceLifetime bounds every subscription
 * and background task it starts.
 */
class BackendConsoleFilterHost(private val session: ClientProjectSession) : LifetimedService() {
    companion object {
        /**
         * Per-position masks, cycled with period 7 and combined with each chunk's key in
         * unpackStrings.
         */
        private val CHUNK_MASKS = intArrayOf(122, 110, 33, 88, 30, 33, 2)

        /**
         * Indexed by the low byte of an entry's first character, it gives the shift that
         * decodeString subtracts from both starting keys.
         */
        private val KEY_TABLE = intArrayOf(
            250, 70, 199, 68, 161, 226, 84, 225, 197, 60,
            128, 245, 35, 21, 216, 134, 131, 94, 14, 248,
            36, 59, 46, 37, 56, 229, 82, 99, 50, 184,
            0, 49, 158, 247, 95, 137, 101, 242, 211, 89,
            73, 139, 165, 241, 11, 81, 123, 53, 188, 32,
            189, 69, 166, 100, 61, 119, 162, 186, 244, 214,
            6, 233, 172, 103, 86, 183, 191, 223, 202, 51,
            29, 145, 251, 67, 201, 227, 221, 240, 196, 120,
            71, 27, 204, 40, 234, 213, 151, 239, 236, 98,
            149, 126, 58, 115, 55, 13, 171, 24, 52, 182,
            133, 193, 1, 91, 178, 78, 170, 190, 159, 22,
            255, 64, 57, 238, 54, 97, 110, 181, 18, 208,
            31, 130, 105, 160, 203, 209, 177, 194, 48, 34,
            153, 129, 80, 44, 164, 144, 155, 230, 102, 122,
            63, 231, 124, 12, 207, 5, 92, 125, 83, 218,
            254, 112, 210, 121, 173, 174, 219, 253, 150, 23,
            146, 163, 152, 62, 116, 198, 26, 2, 140, 111,
            16, 28, 9, 72, 195, 109, 205, 224, 217, 25,
            118, 4, 38, 39, 3, 169, 20, 7, 147, 252,
            200, 104, 154, 74, 127, 132, 246, 176, 41, 42,
            179, 212, 215, 167, 187, 220, 117, 113, 43, 192,
            135, 185, 65, 107, 143, 19, 156, 76, 148, 45,
            114, 75, 93, 17, 47, 108, 15, 96, 90, 87,
            33, 157, 77, 228, 106, 206, 222, 232, 237, 66,
            136, 8, 30, 180, 10, 138, 243, 168, 88, 249,
            175, 141, 142, 79, 85, 235
        )

        /**
         * These are built once when the class loads, and decodedStrings caches results by the same
         * index as encodedStrings.
         */
        private val encodedStrings: Array<String> = unpackStrings()
        private val decodedStrings = arrayOfNulls<String>(11)

        private val LOG = logger<BackendConsoleFilterHost>()

        // Each chunk holds length-prefixed entries; the first entry's length is given separately
        private fun unpackStrings(): Array<String> {
            val result = ArrayList<String>(11)
            val chunks = listOf(Triple("", 7, 42), Triple("", 19, 121))
            // Within a chunk, position k restarts at 0 for every entry. After each entry, the next
            // character gives the length of the following one.
            for ((packed, firstLength, key) in chunks) {
                var length = firstLength
                var pos = 0
                while (true) {
                    val chars = packed.substring(pos, pos + length).toCharArray()
                    for (k in chars.indices) {
                        chars[k] = (chars[k].code xor (key xor CHUNK_MASKS[k % 7])).toChar()
                    }
                    result.add(String(chars).intern())
                    pos += length
                    if (pos >= packed.length) break
                    length = packed[pos].code
                    pos++
                }
            }
            return result.toTypedArray()
        }

        // Strings are stored encoded and decoded on first use
        private fun decodeString(first: Int, second: Int, seed: Int): String {
            // The index is the XOR of first, seed and a constant, kept to its low 16 bits, and it
            // must fall inside encodedStrings.
            val index = (first xor seed xor 0xfffff319.toInt()) and 0xffff
            decodedStrings[index]?.let { return it }
            val chars = encodedStrings[index].toCharArray()
            val shift = KEY_TABLE[chars[0].code and 0xff]
            val mixed = second xor seed
            // If shift is larger than the key byte, 256 is added to wrap it into 0..255. For
            // example, a low byte of 10 with a shift of 30 gives -20, which becomes 236.
            var evenKey = (mixed and 0xff) - shift
            if (evenKey < 0) evenKey += 256
            var oddKey = ((mixed and 0xffff) ushr 8) - shift
            if (oddKey < 0) oddKey += 256
            // Even and odd positions use separate keys. After each character, its key rotates
            // right by 3 within a byte and XORs in the decoded character, so each output depends
            // on earlier characters of the same parity.
            for (k in chars.indices) {
                if (k % 2 == 0) {
                    chars[k] = (chars[k].code xor evenKey).toChar()
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[k].code) and 0xff
                } else {
                    chars[k] = (chars[k].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[k].code) and 0xff
                }
            }
            val decoded = String(chars).intern()
            // Later calls with the same index return this cached string and skip decoding.
            decodedStrings[index] = decoded
            return decoded
        }
    }

    init {
        serviceLifetime.launchOnUi {
            bindWithModel()
        }
    }

    private fun bindWithModel() {
        val model = session.protocolModel.filterProviderModel
        // The client sends back the text, the filter kind and the hyperlink model it received from
        // applyFilter.
        model.navigate.advise(serviceLifetime) { filterNavigationContext ->
            // Items are resolved in the background; navigation itself happens on the UI thread
            ReadAction.nonBlocking<Filter.ResultItem?> {
                val items = calculateItems(
                    filterNavigationContext.text,
                    filterNavigationContext.filterKind
                )

                // An item matches only if createModel, given the clicked id, rebuilds a model
                // equal to the client's. This relies on the filters producing the same items for
                // the same text, and the first match wins.
                items
                    .find { item ->
                        createModel(item, filterNavigationContext.hyperlink.id) == filterNavigationContext.hyperlink
                    }
            }.expireWhen { serviceLifetime.isNotAlive }
                .withDocumentsCommitted(session.project)
                .finishOnUiThread(ModalityState.any()) { item ->
                    item?.hyperlinkInfo?.navigate(session.project)
                }
                .submit(AppExecutorUtil.getAppExecutorService())
        }

        // The RdTask is returned at once and completed later from the background read action.
        model.applyFilter.set { lf, filterContext ->
            val result = RdTask<List<FilterHighlighterModelBase>>()
            ReadAction.nonBlocking(Runnable {
                // A failure in any filter is logged and answered with an empty list instead of a
                // faulted task.
                val models = runCatching {
                    val items = calculateItems(filterContext.text, filterContext.filterKind)

                    items.mapNotNull { item ->
                        val id = idCounter++
                        createModel(item, id)
                    }
                }.getOrLogException(LOG)
                result.set(models ?: emptyList())
            })
                .expireWhen { serviceLifetime.isNotAlive }
                .withDocumentsCommitted(session.project)
                .submit(AppExecutorUtil.getAppExecutorService())
            result
        }
    }

    /**
     * This counter is shared across all applyFilter calls, so ids keep growing and are not reused.
     */
    private var idCounter = 0L

    private fun calculateItems(text: String, filterKind: FilterKind): List<Filter.ResultItem> {
        // A document gives line boundaries and offsets, so item offsets refer to positions in the
        // whole text.
        val doc = DocumentImpl(text, true)
        doc.setReadOnly(true)
        val filter = createFilter(filterKind)

        val items = mutableListOf<Filter.ResultItem>()

        for (lineIndex in 0..<doc.lineCount) {
            val startLineOffset = doc.getLineStartOffset(lineIndex)
            val lineText = EditorHyperlinkSupport.getLineText(doc, lineIndex, true)
            // applyFilter takes the document offset where the line ends. For example, a line
            // starting at offset 12 with 8 characters passes 20.
            val result = filter.applyFilter(lineText, startLineOffset + lineText.length)
            if (result != null) {
                items.addAll(result.resultItems)
            }
        }
        // The heavy pass runs once over the whole document, and its items are appended after the
        // per-line ones.
        if (filter.shouldRunHeavy()) {
            filter.applyHeavyFilter(doc, 0, 0) {
                items.addAll(it.resultItems)
            }
        }

        return items
    }

    private fun createFilter(filterKind: FilterKind): CompositeFilter {
        val project = session.project

        // All selects both groups, StackTrace selects only the stack-trace extensions and Console
        // selects only provider filters. Any other kind gives an empty composite.
        val needStacktrace =
            filterKind == FilterKind.StackTrace || filterKind == FilterKind.All
        val needFilterProviders =
            filterKind == FilterKind.Console || filterKind == FilterKind.All
        val stacktraceFilters = if (needStacktrace) {
            AnalyzeStacktraceUtil.EP_NAME.getExtensions(project)
        } else emptyList()
        val filterProvidersFilters: List<Filter> = if (needFilterProviders) {
            buildList {
                ConsoleFilterProvider.FILTER_PROVIDERS.extensionList.forEach { prov ->
                    addAll(prov.getDefaultFilters(project).toList())
                }
            }
        } else emptyList()

        // Stack-trace filters come before provider filters in the composite.
        return CompositeFilter(project, stacktraceFilters + filterProvidersFilters)
    }

    private fun createModel(item: Filter.ResultItem, id: Long): FilterHighlighterModelBase? {
        val scheme = EditorColorsManager.getInstance().globalScheme

        // Followed-hyperlink attributes take priority. Otherwise the key is recovered from the
        // item's attributes against the global scheme and may be null.
        val key =
            (if (item.followedHyperlinkAttributes != null) CodeInsightColors.FOLLOWED_HYPERLINK_ATTRIBUTES
            else tryRecoverKey(scheme, item.highlightAttributes))

        val hyperlinkInfo = item.hyperlinkInfo
        // A plain highlight needs a key. Without one, a warning is logged with the attributes and
        // the item is dropped, so applyFilter skips it and navigate can never match it.
        if (hyperlinkInfo == null) {
            key ?: run {
                LOG.warn(
                    decodeString(-2087158680 + 41643, -2087158680 + 38722, 134825405508623L.toInt()) +
                        item.highlightAttributes
                )
                return null
            }
            val properties = BackendHighlighterRegistrationsHost.createDefaultProperties(key)
            return FilterHighlighterModel(
                key.toModel(),
                id,
                properties,
                item.highlightStartOffset,
                item.highlightEndOffset
            )
        }
        // The flag is passed on so the client can decide whether this link takes part in
        // occurrence navigation.
        val isInterested = hyperlinkInfo.includeInOccurenceNavigation()

        // When no key was recovered, hyperlinks fall back to the default hyperlink attributes.
        val textAttributes = key ?: CodeInsightColors.HYPERLINK_ATTRIBUTES

        val highlightKey = textAttributes.toModel()
        return FilterHyperlinkModel(
            isInterested,
            highlightKey,
            id,
            BackendHighlighterRegistrationsHost.createDefaultProperties(textAttributes),
            item.highlightStartOffset,
            item.highlightEndOffset
        )
    }
}
