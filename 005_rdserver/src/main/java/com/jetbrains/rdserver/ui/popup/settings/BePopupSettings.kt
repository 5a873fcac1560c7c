/*
 * Holds a client popup's settings as plain mutable state; the setters only store values, and
 * nothing is sent until getBeModel builds the model. Only the title text, position context, modal
 * flag and focus flag go into the model built here; the other values are left for readers through
 * their getters. The ok flag is written by the model's result subscription and by content
 * providers, as the list content does when an item is chosen.
 */
package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.util.Computable
import com.intellij.ui.ActiveComponent
import com.intellij.util.Processor
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.rd.ide.model.BeAbstractPopup
import com.jetbrains.rd.ide.model.BePopupPositionContext
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Component
import java.awt.Dimension
import javax.swing.Icon
import javax.swing.JComponent

/** The icons of a popup's title when the popup is active and inactive. */
class BePopupTitleIcon(val regular: Icon?, val inactive: Icon?)

/** What a popup shown to the client of [session] looks like and how it behaves; read when its model is made. */
class BePopupSettings(val session: ClientAppSession) {
  /**
   * Elements may be null, as the list's type allows.
   */
  val popupListeners: MutableList<JBPopupListener?> = ArrayList()
  var owner: Component? = null
  /**
   * Null until set; it is handed to the model as it is.
   */
  var context: BePopupPositionContext? = null
  /**
   * Within this class it only turns true, on an OK result.
   */
  var ok: Boolean = false
  /**
   * A fixed pair of null icons; this class gives it no setter.
   */
  val titleIcon: BePopupTitleIcon = BePopupTitleIcon(null, null)

  /**
   * Kept as a control, yet only a label's text reaches the model.
   */
  private var title: BeControl? = null
  private var modal = false
  private var requestFocus = false
  private var popupSize: Dimension? = null
  /**
   * By default a click outside cancels the popup, but opening another window does not.
   */
  private var cancelOnClickOutsideValue = true
  private var cancelOnOtherWindowOpenValue = false
  var footer: JComponent? = null; private set
  var pinCallback: Processor<in JBPopup?>? = null; private set
  var resizable = false; private set
  var movable = false; private set
  var dimensionServiceKey: String? = null; private set
  var useKeyForXYLocation = false; private set
  var rightToolbarComponent: ActiveComponent? = null; private set
  var leftToolbarComponent: Component? = null; private set
  var minimumSize: Dimension? = null; private set
  var cancelKeyEnabled = true; private set
  var cancelCallback: Computable<Boolean?>? = null; private set
  var adText: String? = null; private set
  var cancelOnWindowDeactivation = true; private set
  var speedSearchAlwaysShown = false; private set
  var speedSearchEmptyText: String? = null; private set

  val isModal: Boolean get() = modal
  val focusable: Boolean get() = requestFocus
  val size: Dimension? get() = popupSize
  val cancelOnClickOutside: Boolean get() = cancelOnClickOutsideValue
  val cancelOnOtherWindowOpen: Boolean get() = cancelOnOtherWindowOpenValue

  fun getTitle(): BeControl? = title
  /**
   * Null text clears the title; any other text becomes a label.
   */
  fun setTitle(text: String?) { title = text?.let { BeLabel(it) } }
  fun setFooter(component: JComponent?) { footer = component }
  fun setPinCallback(callback: Processor<in JBPopup?>?) { pinCallback = callback }
  fun setRequestFocus(value: Boolean) { requestFocus = value }
  fun setResizable(value: Boolean) { resizable = value }
  fun setMovable(value: Boolean) { movable = value }
  fun setDimensionServiceKey(key: String?) { dimensionServiceKey = key }
  fun setUseKeyForXYLocation(value: Boolean) { useKeyForXYLocation = value }
  fun setRightToolbarComponent(component: ActiveComponent?) { rightToolbarComponent = component }
  fun setLeftToolbarComponent(component: Component?) { leftToolbarComponent = component }
  fun setModal(value: Boolean) { modal = value }
  fun setMinimumSize(value: Dimension?) { minimumSize = value }
  fun setCancelKeyEnabled(value: Boolean) { cancelKeyEnabled = value }
  fun setCancelCallback(callback: Computable<Boolean?>?) { cancelCallback = callback }
  fun setCancelOnClickOutside(value: Boolean) { cancelOnClickOutsideValue = value }
  fun setAdText(text: String?) { adText = text }
  fun setCancelOnWindowDeactivation(value: Boolean) { cancelOnWindowDeactivation = value }
  fun setCancelOnOtherWindowOpen(value: Boolean) { cancelOnOtherWindowOpenValue = value }
  fun setSpeedSearchAlwaysShown(value: Boolean) { speedSearchAlwaysShown = value }
  fun setSpeedSearchEmptyText(text: String?) { speedSearchEmptyText = text }
  fun setSize(value: Dimension?) { popupSize = value }

  /** The popup's model for the client, its content from [contentProvider]; an OK result from the client sets [ok]. */
  fun getBeModel(lifetime: Lifetime, popup: JBPopup, contentProvider: BePopupContentProvider): BeAbstractPopup {
    // Content is built first, and the provider gets this settings object, which it may keep for
    // later, as the list content does to set ok.
    val content = contentProvider.getBeContent(lifetime, this, popup)
    // A title that is not a label gives a null title. The flags are read now, so setter calls made
    // after this do not change the model.
    val model = BeAbstractPopup(content, (title as? BeLabel)?.text?.value, context, modal, requestFocus)
    // Only an OK result changes ok; any other result leaves it as it was.
    model.result.advise(lifetime) { if (it == DialogResult.OK) ok = true }
    return model
  }
}
