// Stand-in for the IDE host: the protocol model of console filters that the backend runs for a client.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.util.reactive.Signal

enum class FilterKind { StackTrace, Console, All }

class FilterContext(val text: String, val filterKind: FilterKind)

class FilterNavigationContext(val text: String, val filterKind: FilterKind, val hyperlink: FilterHyperlinkModel)

sealed class FilterHighlighterModelBase {
  abstract val id: Long
  abstract val properties: HighlighterPropertiesModel
  abstract val start: Int
  abstract val end: Int
}

data class FilterHighlighterModel(
  val key: TextAttributesKeyModel,
  override val id: Long,
  override val properties: HighlighterPropertiesModel,
  override val start: Int,
  override val end: Int,
) : FilterHighlighterModelBase()

data class FilterHyperlinkModel(
  val isInterested: Boolean,
  val highlightKey: TextAttributesKeyModel,
  override val id: Long,
  override val properties: HighlighterPropertiesModel,
  override val start: Int,
  override val end: Int,
) : FilterHighlighterModelBase()

class FilterProviderModel {
  /** The client clicked a link; the backend finds it again in the text and navigates. */
  val navigate: Signal<FilterNavigationContext> = Signal()
  /** The client asks for the highlights and links in a text. */
  val applyFilter: RdCall<FilterContext, List<FilterHighlighterModelBase>> = RdCall()
}

val Solution.filterProviderModel: FilterProviderModel
  get() = getOrCreateExtension(FilterProviderModel::class.java) { FilterProviderModel() }
