// Stand-in for the IDE host: a panel that shows a loading text until its content is there, and a link that runs an action.
package com.intellij.ui.components

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.awt.BorderLayout
import java.awt.Component
import java.awt.LayoutManager
import java.awt.event.ActionEvent
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants

/** Components added to it go to [contentPanel]; the loading text shows between [startLoading] and [stopLoading]. */
open class JBLoadingPanel(manager: LayoutManager?, parent: Disposable) : JPanel(BorderLayout()) {
  val contentPanel: JPanel = JPanel(manager)
  private val loadingLabel = JLabel("Loading...", SwingConstants.CENTER)
  var isLoading: Boolean = false
    private set

  init {
    super.add(contentPanel, BorderLayout.CENTER)
    Disposer.register(parent, Disposable { stopLoading() })
  }

  fun startLoading() {
    if (isLoading) return
    isLoading = true
    super.add(loadingLabel, BorderLayout.NORTH)
    revalidate()
  }

  fun stopLoading() {
    if (!isLoading) return
    isLoading = false
    remove(loadingLabel)
    revalidate()
  }

  override fun add(comp: Component, constraints: Any?) = contentPanel.add(comp, constraints)
}

class ActionLink(text: String, perform: (ActionEvent) -> Unit) : JButton(text) {
  init {
    addActionListener { perform(it) }
  }
}
