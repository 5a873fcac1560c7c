/*
 * Turns a list, table or tree into a list control for a client popup and routes the client's
 * selections and choices back to the registered callbacks. Each constructor captures a function
 * that reads the items, so the items are read when getBeContent runs, not when the provider is
 * made. The setters only store flags and callbacks. modifySettings and getBeContent read them when
 * the popup model is built.
 */
package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.util.Consumer
import com.intellij.util.Function
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeList
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Font
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTable
import javax.swing.JTree

/**
 * The items of a list, table (first column) or tree (visible rows) as a list on the client, each shown by its name;
 * what the client chooses goes to the chosen-item callbacks, and the popup closes with OK unless closing on enter is off.
 */
class BeListPopupContentProvider<T> private constructor(private val component: JComponent, private val itemsOf: () -> List<T>) : BePopupContentProvider() {
  /**
   * Items keep model order; a model of three elements gives items at indices 0, 1 and 2.
   */
  constructor(list: JList<T>) : this(list, { (0 until list.model.size).map { list.model.getElementAt(it) } })
  @Suppress("UNCHECKED_CAST")
  constructor(table: JTable) : this(table, { (0 until table.rowCount).map { table.getValueAt(it, 0) as T } })
  @Suppress("UNCHECKED_CAST")
  constructor(tree: JTree) : this(tree, { (0 until tree.rowCount).map { tree.getPathForRow(it).lastPathComponent as T } })

  private var itemChosen: Consumer<in T>? = null
  private var itemsChosen: Consumer<in Set<T>>? = null
  private var itemChosenRunnable: Runnable? = null
  private var itemSelected: Consumer<in T>? = null
  private var namer: Function<in T, String?>? = null
  private var filterAlwaysVisible = false
  private var closeOnEnter = true
  var autoSelectIfEmpty = true; private set
  var shouldScrollToPreselectedValue = false; private set
  var autoselectOnMove = true; private set

  fun setItemChosenCallBack(callback: Consumer<in T>) { itemChosen = callback }
  fun setItemsChosenCallBack(callback: Consumer<in Set<T>>) { itemsChosen = callback }
  fun setItemChosenRunnable(runnable: Runnable) { itemChosenRunnable = runnable }
  fun setItemSelectedCallback(callback: Consumer<in T>?) { itemSelected = callback }
  fun setNamerForFiltering(namer: Function<in T, String?>?) { this.namer = namer }
  fun setFilterAlwaysVisible(state: Boolean) { filterAlwaysVisible = state }
  fun setAutoSelectIfEmpty(value: Boolean) { autoSelectIfEmpty = value }
  fun setShouldScrollToPreselectedValue(value: Boolean) { shouldScrollToPreselectedValue = value }
  fun setFont(font: Font?) { component.font = font }
  fun setCloseOnEnter(value: Boolean) { closeOnEnter = value }
  fun setAutoselectOnMove(value: Boolean) { autoselectOnMove = value }

  override fun modifySettings(settings: BePopupSettings) {
    if (filterAlwaysVisible) settings.setSpeedSearchAlwaysShown(true)
  }

  override fun getInitialContent(): JComponent = component

  override fun getBeContent(lifetime: Lifetime, settings: BePopupSettings, popup: JBPopup): BeControl {
    val items = itemsOf()
    // A label uses the namer's text when a namer is set and returns non-null; otherwise it uses
    // toString.
    val list = BeList(items.map { BeLabel(namer?.`fun`(it) ?: it.toString()) })
    // Indices outside the items, such as -1 for no selection, are dropped by getOrNull, so the
    // selected callback is not called.
    list.selectedIndex.change.advise(lifetime) { index -> items.getOrNull(index)?.let { itemSelected?.consume(it) } }
    list.chosen.advise(lifetime) { indices ->
      val chosen = indices.mapNotNull { items.getOrNull(it) }
      // A choice with no valid index does nothing: the popup stays open and ok stays unset.
      if (chosen.isEmpty()) return@advise
      // Order: ok is set, the popup is closed if closeOnEnter, then the runnable runs, then the
      // single-item callback, then the set callback. Example: chosen indices [2, 0] give items[2]
      // to itemChosen and {items[2], items[0]} to itemsChosen.
      settings.ok = true
      if (closeOnEnter) popup.cancel()
      itemChosenRunnable?.run()
      itemChosen?.consume(chosen.first())
      itemsChosen?.consume(chosen.toSet())
    }
    return list
  }
}
