package com.jetbrains.rdserver.ui.converters

/** Where a component is being converted; borders and size limits depend on it. */
enum class BeConversionContext {
  DEFAULT,
  SCROLL_PANE,
  TREE_GRID,
  POPUP
}
