package com.jetbrains.thinclient.options

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ex.HierarchicalConfigurable
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * A remote page and the local pages added to it, shown as one page in the remote page's place:
 * the remote component above the local ones; it is modified, applied and reset as a whole.
 */
internal class ThinClientCompositeConfigurableWrapper(
  private val remote: ThinClientRemoteConfigurable,
  private vararg val locals: Configurable,
) : HierarchicalConfigurable, RemoteConfigurableMarker {

  override fun getId(): String = remote.id

  override fun getParentId(): String? = remote.parentId

  override fun getDisplayName(): String = remote.displayName

  override fun addChild(configurable: Configurable?): HierarchicalConfigurable =
    if (configurable != null) ThinClientCompositeConfigurableWrapper(remote, *locals, configurable) else this

  override fun createComponent(): JComponent {
    val panel = JPanel()
    panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
    remote.createComponent()?.let { panel.add(it) }
    locals.forEach { local -> local.createComponent()?.let { panel.add(it) } }
    return panel
  }

  override fun isModified(): Boolean = remote.isModified() || locals.any { it.isModified() }

  override fun apply() {
    remote.apply()
    locals.forEach { it.apply() }
  }

  override fun reset() {
    remote.reset()
    locals.forEach { it.reset() }
  }

  override fun disposeUIResources() {
    remote.disposeUIResources()
    locals.forEach { it.disposeUIResources() }
  }
}
