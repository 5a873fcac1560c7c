// Stand-in for the IDE host: console filters, which find links and highlights in console output.
package com.intellij.execution.filters

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

/** What a click on a console link does. */
interface HyperlinkInfo {
  fun navigate(project: Project)

  fun includeInOccurenceNavigation(): Boolean = true
}

interface Filter {
  /** The items found in [line], whose end is at [entireLength] in the whole text; null if none. */
  fun applyFilter(line: String, entireLength: Int): Result?

  fun shouldRunHeavy(): Boolean = false

  /** Runs the slow part over [document] from [startOffset], handing each result to [consumer]. */
  fun applyHeavyFilter(document: Document, startOffset: Int, startLineNumber: Int, consumer: (Result) -> Unit) {}

  open class ResultItem(
    val highlightStartOffset: Int,
    val highlightEndOffset: Int,
    val hyperlinkInfo: HyperlinkInfo?,
    val highlightAttributes: TextAttributes? = null,
    val followedHyperlinkAttributes: TextAttributes? = null,
  )

  class Result(val resultItems: List<ResultItem>)
}

/** Applies each of [filters] and joins what they find. */
class CompositeFilter(private val project: Project, private val filters: List<Filter>) : Filter {
  override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
    val items = filters.flatMap { it.applyFilter(line, entireLength)?.resultItems.orEmpty() }
    return if (items.isEmpty()) null else Filter.Result(items)
  }

  override fun shouldRunHeavy(): Boolean = filters.any { it.shouldRunHeavy() }

  override fun applyHeavyFilter(document: Document, startOffset: Int, startLineNumber: Int, consumer: (Filter.Result) -> Unit) {
    filters.filter { it.shouldRunHeavy() }.forEach { it.applyHeavyFilter(document, startOffset, startLineNumber, consumer) }
  }
}

/** Gives the filters of every console of a project. */
interface ConsoleFilterProvider {
  fun getDefaultFilters(project: Project): Array<Filter>

  companion object {
    @JvmField
    val FILTER_PROVIDERS: ExtensionPointName<ConsoleFilterProvider> = ExtensionPointName("com.intellij.consoleFilterProvider")
  }
}
