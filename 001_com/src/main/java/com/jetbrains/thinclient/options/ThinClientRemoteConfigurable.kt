/*
 * Shows a settings page whose content lives on a remote session inside the local Settings dialog.
 * createComponent returns a loading panel and registers a ConfigurableModel in the settings
 * session. When that panel is first shown, it asks for the content and, for pages that provide a
 * top component, the top component as well, by setting sub-models whose remote replies become
 * Swing views. isModified, apply and reset are passed on as signals on the model. Received views
 * go into a shared direct-transfer cache and are released only when no longer cached and not
 * visible. disposeUIResources ends the lifetime that owns every subscription.
 */
package com.jetbrains.thinclient.options

import com.intellij.ide.IdeBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.options.ex.HierarchicalConfigurable
import com.intellij.openapi.options.ex.Weighted
import com.intellij.openapi.options.newEditor.ConfigurableMarkerProvider
import com.intellij.openapi.options.newEditor.ConfigurableProjectProvider
import com.intellij.openapi.options.newEditor.ExternalUpdateRequest
import com.intellij.openapi.options.newEditor.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.AncestorListenerAdapter
import com.intellij.ui.ComponentUtil
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.codeWithMe.model.BeControlConfigurableComponentContent
import com.jetbrains.codeWithMe.model.ConfigurableChild
import com.jetbrains.codeWithMe.model.ConfigurableComponent
import com.jetbrains.codeWithMe.model.ConfigurableInfo
import com.jetbrains.codeWithMe.model.ConfigurableModel
import com.jetbrains.codeWithMe.model.EmptyConfigurableComponentContent
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.codeWithMe.model.TopComponentControllerModel
import com.jetbrains.codeWithMe.model.TopComponentModel
import com.jetbrains.rd.platform.toProject
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.util.put
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdclient.protocol.IPermittedModalities

import java.awt.BorderLayout
import java.awt.Component
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.ScrollPaneConstants
import javax.swing.SwingConstants
import javax.swing.event.AncestorEvent

import org.jetbrains.annotations.Contract
import org.jetbrains.annotations.Nls

/**
 * Settings node backed by remote ConfigurableInfo; id, parent, weight, project and top-component
 * support all come from that info unless the id or parent id is overridden.
 */
internal class ThinClientRemoteConfigurable(
  private val settingsSession: RemoteSettingsSession,
  private val session: ClientAppSession,
  private val configurableInfo: ConfigurableInfo,
) : HierarchicalConfigurable,
    Weighted,
    Configurable.TopComponentProvider,
    Configurable.VariableProjectAppLevel,
    ConfigurableProjectProvider,
    ConfigurableMarkerProvider,
    Configurable.NoScroll,
    Configurable.NoMargin,
    Configurable.ClassCastChecker,
    SearchableConfigurable,
    RemoteConfigurableMarker {

  /**
   * Lifetime nested under the session's settings manager; every advise, the loading panel's
   * disposable and the model's entry in the session map are bound to it, so terminating it in
   * disposeUIResources tears all of them down.
   */
  private val mySwingComponentLifetimeDefinition =
    ThinClientRemoteSettingsManager.getInstance(session).defineNestedLifetime()
  private val mySwingComponentLifetime: Lifetime
    get() = mySwingComponentLifetimeDefinition.lifetime

  /**
   * Created in createComponent; while it is null isModified answers false, apply and reset do
   * nothing, and requestContent or requestTopComponent throw IllegalStateException.
   */
  private var myConfigurableModel: ConfigurableModel? = null

  private var myLoadingPanel: JBLoadingPanel? = null
  private var myLoadingPanelContent: JComponent? = null
  /**
   * Kept current by the loading panel's ancestor listener; while true,
   * disposeContentComponentIfPossible keeps the content in place.
   */
  var isLoadingPanelVisible = false
  private var myTopComponent: JComponent? = null

  /**
   * Only built for top-component providers; when isAvailable is false the lazy value is null and
   * getCenterComponent throws.
   */
  private val myTopComponentPanel: Lazy<JPanel?> = lazy {
    if (isAvailable) {
      JPanel(BorderLayout())
    } else {
      null
    }
  }
  private var isTopComponentPanelVisible = false
  private var localTopComponentController: Configurable.TopComponentController? = null
  private var remoteTopComponentControllerModel: TopComponentControllerModel? = null
  /**
   * Guards tryToLinkRemoteTopComponentController so the controller subscriptions are made once;
   * cleared when the lifetime ends or the top component is disposed.
   */
  private var isRemoteTopComponentControllerLinked = false

  /**
   * When set, these take precedence over configurableInfo in getId and getParentId; the model key
   * in createComponent still uses configurableInfo.id.
   */
  private var overriddenId: String? = null
  private var overriddenParentId: String? = null

  /**
   * Per-project cache from the settings manager; received views are put first in it, and the
   * callbacks passed with them try to release the view.
   */
  val directTransferComponentsCache =
    ThinClientRemoteSettingsManager.getInstance(session).getDirectTransferComponentsCache(project)

  /**
   * Drops both views from the shared cache and unlinks the controller, so a terminated page leaves
   * nothing behind in the cache.
   */
  init {
    mySwingComponentLifetime.onTermination {
      LOG.trace(decryptString(-1633552084, -1633565532, 109584456991796L.toInt()) + id)
      myLoadingPanelContent?.let { directTransferComponentsCache.remove(it) }
      myTopComponent?.let { directTransferComponentsCache.remove(it) }
      isRemoteTopComponentControllerLinked = false
    }
  }

  fun overrideId(newId: String) {
    overriddenId = newId
  }

  fun overrideParentId(newParentId: String) {
    overriddenParentId = newParentId
  }

  override fun getId(): String = overriddenId ?: configurableInfo.id

  override fun createComponent(): JComponent? {
    // Lets the protocol be processed under the current modality, so remote replies can still be
    // handled while the modal Settings dialog is open.
    IPermittedModalities.getInstance().allowPumpProtocolUnderCurrentModality()
    // The panel's disposable is nested in the component lifetime, so terminating the lifetime also
    // disposes the panel.
    val loadingPanel = JBLoadingPanel(
      BorderLayout(),
      mySwingComponentLifetime.createNestedDisposable()
    ).apply {
      name = decryptString(718857615, 718843028, 28076920068253L.toInt())
      myLoadingPanel = this
      startLoading()
      // Content is requested once the loading panel is shown
      addAncestorListener(object : AncestorListenerAdapter() {
        // Content is only asked for once the panel is on screen; both request methods return early
        // if their model is already set, so showing the page again does not ask twice.
        override fun ancestorAdded(event: AncestorEvent) {
          isLoadingPanelVisible = true
          requestContent()
          if (isAvailable) {
            requestTopComponent()
          }
        }

        override fun ancestorRemoved(event: AncestorEvent) {
          isLoadingPanelVisible = false
        }
      })
    }
    if (isAvailable) {
      myTopComponentPanel.value?.addAncestorListener(object : AncestorListenerAdapter() {
        override fun ancestorAdded(event: AncestorEvent) {
          isTopComponentPanelVisible = true
        }

        override fun ancestorRemoved(event: AncestorEvent) {
          isTopComponentPanelVisible = false
        }
      })
    }
    // Each change of the remote modified flag publishes ExternalUpdateRequest for this page, so
    // the Settings editor asks isModified again.
    val configurableModel = ConfigurableModel(configurableInfo.id).apply {
      isModified.advise(mySwingComponentLifetime) {
        ApplicationManager.getApplication().messageBus
          .syncPublisher(ExternalUpdateRequest.TOPIC)
          .requestUpdate(this@ThinClientRemoteConfigurable)
      }
    }
    myConfigurableModel = configurableModel
    // Bound to the lifetime, so the session's map entry for this id is removed when the page is
    // disposed.
    settingsSession.configurablesModels.put(mySwingComponentLifetime, configurableInfo.id, configurableModel)
    return loadingPanel
  }

  /**
   * Precondition: createComponent has run. Sets a fresh ConfigurableComponent on the model; its
   * content arrives once and is turned into a view: a remote control becomes its view, empty
   * content becomes createDefaultContent, and any other type raises an error.
   */
  fun requestContent() {
    val configurableModel = myConfigurableModel ?: throw IllegalStateException()
    if (configurableModel.contentComponent.value != null) {
      return
    }
    val configurableComponent = ConfigurableComponent().apply {
      content.adviseOnce(mySwingComponentLifetime) { componentContent ->
        val content: JComponent = when (componentContent) {
          is BeControlConfigurableComponentContent -> {
            componentContent.beControl.getView(mySwingComponentLifetime)
          }

          is EmptyConfigurableComponentContent -> {
            createDefaultContent()
          }

          else -> {
            error(decryptString(-803189381, -803206033, 96708975423614L.toInt()) + componentContent::class.java)
          }
        }
        LOG.trace(decryptString(-803189382, 803206004, 96708975423614L.toInt()) + id)
        // The view goes first in the shared cache with a callback that releases it only if it is
        // no longer cached and not shown.
        directTransferComponentsCache.putAsFirst(content) { disposeContentComponentIfPossible() }
        val loadingPanel = myLoadingPanel ?: throw IllegalStateException()
        setLoadedContent(loadingPanel, content)
      }
    }
    configurableModel.contentComponent.set(configurableComponent)
  }

  /**
   * Precondition: createComponent has run and isAvailable is true. Two one-shot subscriptions: the
   * top component's view is added to the top panel, and the controller model is stored and linked.
   * Linking also needs the local controller from getCenterComponent, so whichever of the two
   * arrives second completes the link.
   */
  fun requestTopComponent() {
    val configurableModel = myConfigurableModel ?: throw IllegalStateException()
    if (configurableModel.topComponentModel.value != null) {
      return
    }
    val topComponentModel = TopComponentModel().apply {
      topComponent.adviseOnce(mySwingComponentLifetime) { component ->
        val view = component.getView(mySwingComponentLifetime)
        myTopComponent = view
        LOG.trace(decryptString(-1561809830, -1561816066, 40594469065048L.toInt()) + id)
        directTransferComponentsCache.putAsFirst(view) { disposeTopComponentIfPossible() }
        // The panel is null only for pages without a top component, for which requestTopComponent
        // is not called from createComponent.
        checkNotNull(myTopComponentPanel.value) {
          decryptString(-1561809831, -1561812573, 40594469065048L.toInt())
        }.apply {
          add(view, decryptString(-1561809850, -1561802235, 40594469065048L.toInt()))
          revalidate()
        }
      }
      topComponentControllerModel.adviseOnce(mySwingComponentLifetime) {
        remoteTopComponentControllerModel = it
        tryToLinkRemoteTopComponentController()
      }
    }
    configurableModel.topComponentModel.set(topComponentModel)
  }

  /**
   * stopLoading hides the spinner; the content is then added and laid out again.
   */
  private fun setLoadedContent(loadingPanel: JBLoadingPanel, content: JComponent) {
    loadingPanel.stopLoading()
    myLoadingPanelContent = content
    loadingPanel.add(content, decryptString(1354274479, 1354287562, 95061865442238L.toInt()))
    content.revalidate()
  }

  /**
   * Takes the content out and restarts the spinner, so a later requestContent can fill the panel
   * again.
   */
  private fun removeLoadedContent(loadingPanel: JBLoadingPanel) {
    myLoadingPanelContent?.also {
      myLoadingPanel?.contentPanel?.remove(it)
    }
    myLoadingPanelContent = null
    loadingPanel.startLoading()
  }

  /**
   * Fallback page for empty remote content. With no children it shows a centered message at an 800
   * by 600 preferred size. Otherwise it shows the description (or the display name) above a
   * vertical list of links, one for each ConfigurableChild, and wraps it all in a scroll pane
   * because the class declares NoScroll.
   */
  private fun createDefaultContent(): JComponent {
    val panel = BorderLayoutPanel()
    panel.border = JBUI.Borders.empty(11, 16, 16, 16)
    val children = configurableInfo.children

    if (children.isNullOrEmpty()) {
      val text: @Nls String =
        IdeBundle.message(
          decryptString(1575147447, 1575128787, 78195749743271L.toInt()))
      panel.add(
        decryptString(1575147449, 1575137786, 78195749743271L.toInt()),
        JLabel(
          text, SwingConstants.CENTER))
      // JBUI.size scales 800 by 600 for the current UI scale.
      panel.preferredSize = JBUI.size(800, 600)
      return panel
    }

    val text: @Nls String = configurableInfo.description ?: configurableInfo.displayName
    panel.addToTop(
      JLabel(text))
    val childrenComponent = JPanel().apply {
      layout = BoxLayout(this, BoxLayout.Y_AXIS)
      add(Box.createVerticalStrut(10))
    }
    panel.add(childrenComponent, decryptString(1575147449, 1575137786, 78195749743271L.toInt()))
    for (child in children) {
      // Entries that are not ConfigurableChild get no link.
      val childInfo = child as? ConfigurableChild ?: continue
      val configurableNavigationLink = ActionLink(childInfo.displayName) {
        // The target is resolved when the link is clicked, not when the list is built; an unknown
        // id only logs a warning and leaves the selection unchanged.
        val configurableFromId = ThinClientRemoteSettingsConfigurationGroupsHelper
          .getInstance(session)
          .getConfigurableFromId(project, childInfo.id)
        if (configurableFromId == null) {
          LOG.warn(decryptString(402728002, -402720798, 124240921696589L.toInt()) + childInfo.id +
                   decryptString(402728003, 402748693, 124240921696589L.toInt()))
          return@ActionLink
        }
        // The enclosing SettingsEditor is looked up when the link is clicked; if the panel is not
        // inside one, the click does nothing.
        val settingsEditor = ComponentUtil.getParentOfType(SettingsEditor::class.java, panel)
          ?: return@ActionLink
        settingsEditor.select(configurableFromId)
      }
      configurableNavigationLink.border = JBUI.Borders.empty(1, 17, 3, 1)
      childrenComponent.add(configurableNavigationLink)
    }
    val scrollPane = ScrollPaneFactory.createScrollPane(panel, true)
    // Only vertical scrolling is allowed, so long child names do not widen the page.
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER)

    return scrollPane
  }

  /**
   * Fires a modification check and returns the value the model holds right after firing; if the
   * remote flag changes later, the advise set up in createComponent makes the editor ask again.
   */
  override fun isModified(): Boolean {
    val configurableModel = myConfigurableModel ?: return false
    configurableModel.checkIsModified.fire()
    return configurableModel.isModified.value
  }

  override fun apply() {
    val configurableModel = myConfigurableModel ?: return
    // Sends apply to the remote side; does nothing before createComponent.
    configurableModel.apply.fire(Unit)
  }

  /**
   * Reset is sent only once content has been received; before that, or before createComponent, it
   * returns without firing.
   */
  override fun reset() {
    val configurableModel = myConfigurableModel ?: return
    val componentContent =
      configurableModel.contentComponent.value?.content?.valueOrNull ?: return
    configurableModel.reset.fire(Unit)
  }

  override fun disposeUIResources() {
    // Ends the component lifetime: subscriptions stop, cached views are removed, the session map
    // entry goes away and the loading panel is disposed.
    mySwingComponentLifetimeDefinition.terminate()
  }

  @Contract(pure = true)
  override fun getDisplayName(): @NlsContexts.ConfigurableName String = configurableInfo.displayName


  override fun getParentId(): String? = overriddenParentId ?: configurableInfo.parentId

  /**
   * A non-null child is joined with this page in a ThinClientCompositeConfigurableWrapper; null
   * returns this page unchanged.
   */
  override fun addChild(configurable: Configurable?): HierarchicalConfigurable = if (configurable != null) {
    ThinClientCompositeConfigurableWrapper(this, configurable)
  } else {
    this
  }

  /**
   * Decides whether a top panel exists and whether requestTopComponent is called when the page is
   * shown.
   */
  override fun isAvailable(): Boolean = configurableInfo.isTopComponentProvider

  /**
   * Stores the editor's controller and tries to link it; returns the top panel, or throws for
   * pages without a top component.
   */
  override fun getCenterComponent(controller: Configurable.TopComponentController): Component {
    localTopComponentController = controller
    tryToLinkRemoteTopComponentController()
    return myTopComponentPanel.value ?: throw IllegalStateException()
  }

  /**
   * Needs both the local controller and the remote controller model, and links at most once until
   * the flag is cleared. After linking, the remote left component, progress flag and project flag
   * are forwarded to the local controller; a null left component is passed on as null.
   */
  private fun tryToLinkRemoteTopComponentController() {
    val localTopComponentController = localTopComponentController ?: return
    val remoteTopComponentControllerModel = remoteTopComponentControllerModel ?: return
    if (isRemoteTopComponentControllerLinked) {
      return
    }
    isRemoteTopComponentControllerLinked = true
    remoteTopComponentControllerModel.run {
      topLeftComponent.advise(mySwingComponentLifetime) {
        localTopComponentController.setLeftComponent(it?.getView(mySwingComponentLifetime))
      }
      showProgress.advise(mySwingComponentLifetime) {
        localTopComponentController.showProgress(it)
      }
      showProject.advise(mySwingComponentLifetime) {
        localTopComponentController.showProject(it)
      }
    }
  }

  /**
   * Cache callback for the content view: it does nothing while there is no content, while the view
   * is still cached or while the panel is shown. Otherwise it removes the view, restarts the
   * spinner and clears the model's content, so the next requestContent asks the remote side again.
   */
  fun disposeContentComponentIfPossible() {
    val component = myLoadingPanelContent ?: return
    if (directTransferComponentsCache.contains(component)) {
      return
    }
    if (isLoadingPanelVisible) {
      return
    }
    LOG.trace(decryptString(111355602, 111351338, 130103260683209L.toInt()) + id)
    myLoadingPanel?.let { removeLoadedContent(it) }
    myLoadingPanelContent = null
    myConfigurableModel?.contentComponent?.set(null)
  }

  /**
   * Same rules for the top component; it also clears the link flag so a newly received controller
   * model can be linked again.
   */
  fun disposeTopComponentIfPossible() {
    val component = myTopComponent ?: return
    if (directTransferComponentsCache.contains(component)) {
      return
    }
    if (isTopComponentPanelVisible) {
      return
    }
    LOG.trace(decryptString(1158006420, 1158012669, 42637298367374L.toInt()) + id)
    myTopComponent?.also {
      myTopComponentPanel.value?.remove(it)
    }
    myTopComponent = null
    myConfigurableModel?.topComponentModel?.set(null)
    isRemoteTopComponentControllerLinked = false
  }

  override fun getWeight(): Int = configurableInfo.weight

  /**
   * A page counts as project level exactly when the remote info carries a project id; getProject
   * resolves that id, or returns null without one.
   */
  override fun isProjectLevel(): Boolean = configurableInfo.projectId != null

  override fun getProject(): Project? {
    val projectId = configurableInfo.projectId ?: return null
    return projectId.toProject()
  }

  private var markerText: @Nls String? = null

  override fun getMarkerText(): @Nls String? {
    return markerText
  }

  override fun setMarkerText(text: @Nls String?) {
    markerText = text
  }

  /**
   * Matches only when the remote class name equals the requested type's fully qualified name
   * exactly; a simple name or a supertype does not match.
   */
  override fun <T> tryToCast(type: Class<T>): Boolean {
    return configurableInfo.className == type.name
  }

  companion object {
    /**
     * Filled once when the companion is initialised; STRING_CACHE has the same 27 slots and holds
     * entries already decoded.
     */
    private val STRING_TABLE: Array<String?> = decodeStringTable()
    private val STRING_CACHE: Array<String?> = arrayOfNulls(27)
    private val LOG: Logger = logger<ThinClientRemoteConfigurable>()

    // Builds the packed string table from two blobs, each masked with its own key
    private fun decodeStringTable(): Array<String?> {
      // The second blob's strings are stored right after the first blob's, starting at the count
      // the first call returns; both must fit in the 27 slots.
      val strings = arrayOfNulls<String>(27)
      val count = decodeBlob(strings, 0, "", 15, 120)
      decodeBlob(strings, count, "", 8, 54)
      return strings
    }

    // Every chunk after the first is preceded by a char holding its length
    private fun decodeBlob(target: Array<String?>, start: Int, blob: String, firstChunkLength: Int, key: Int): Int {
      // Reads chunks one after another from the blob and masks each character with the blob's key
      // combined with a position-based value. Each decoded chunk is interned into the next slot of
      // target, starting at start. The returned count is the next free slot.
      var count = start
      var chunkLength = firstChunkLength
      var position = -1
      do {
        position++
        val chars = blob.substring(position, position + chunkLength).toCharArray()
        var index = 0
        do {
          // The mask repeats every 7 characters; index 9, for example, uses chunkMask(2).
          chars[index] = (chars[index].code xor (key xor chunkMask(index % 7))).toChar()
          index++
        } while (index < chars.size)
        target[count++] = String(chars).intern()
        position += chunkLength
        if (position < blob.length) {
          chunkLength = blob[position].code
        }
      } while (position < blob.length)
      return count
    }

    /**
     * Seven-step cycle of mask values; slot 6 and anything outside 0..5 get the default branch.
     */
    private fun chunkMask(slot: Int): Int = when (slot) {
      0 -> 5
      1 -> 62
      2 -> 89
      3 -> 97
      4 -> 104
      5 -> 74
      else -> 87
    }

    // Decodes a table entry lazily and caches the result
    private fun decryptString(selector: Int, seed: Int, salt: Int): String {
      // The slot is the low 16 bits of selector xor salt xor 0x3d17, and it must land in 0..26 or
      // the table lookup fails.
      val slot = (selector xor salt xor 0x3d17) and 0xffff
      if (STRING_CACHE[slot] == null) {
        val chars = STRING_TABLE[slot]!!.toCharArray()
        // The first character's low byte, passed through substitution, gives an offset that is
        // subtracted from both starting keys. A negative result wraps into 0..255; for example, a
        // low byte of 10 with offset 30 gives -20, which becomes 236.
        val offset = substitution(chars[0].code and 0xff)
        val mixed = seed xor salt
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate keys. After each character its key is rotated right
        // by 3 within 8 bits and combined with the decoded character, so every output depends on
        // the earlier characters of the same parity and an entry can only be decoded from its
        // start.
        for (index in chars.indices) {
          if (index % 2 == 0) {
            chars[index] = (chars[index].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index].code) and 0xff
          } else {
            chars[index] = (chars[index].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xff
          }
        }
        // The decoded entry is interned and cached, so each slot is decoded only on its first
        // request.
        STRING_CACHE[slot] = String(chars).intern()
      }
      return STRING_CACHE[slot]!!
    }

    /**
     * Byte-to-byte mapping used for the offset in decryptString; because the input is masked to
     * 0..255, only 255 reaches the else branch.
     */
    private fun substitution(value: Int): Int = when (value) {
      0 -> 213
      1 -> 143
      2 -> 145
      3 -> 224
      4 -> 183
      5 -> 45
      6 -> 98
      7 -> 63
      8 -> 65
      9 -> 252
      10 -> 42
      11 -> 115
      12 -> 73
      13 -> 126
      14 -> 121
      15 -> 253
      16 -> 216
      17 -> 184
      18 -> 223
      19 -> 17
      20 -> 205
      21 -> 23
      22 -> 27
      23 -> 32
      24 -> 255
      25 -> 208
      26 -> 127
      27 -> 146
      28 -> 172
      29 -> 25
      30 -> 7
      31 -> 229
      32 -> 215
      33 -> 3
      34 -> 160
      35 -> 142
      36 -> 14
      37 -> 76
      38 -> 97
      39 -> 192
      40 -> 239
      41 -> 237
      42 -> 164
      43 -> 89
      44 -> 233
      45 -> 137
      46 -> 99
      47 -> 174
      48 -> 130
      49 -> 44
      50 -> 219
      51 -> 112
      52 -> 28
      53 -> 95
      54 -> 196
      55 -> 93
      56 -> 156
      57 -> 158
      58 -> 171
      59 -> 114
      60 -> 244
      61 -> 82
      62 -> 151
      63 -> 96
      64 -> 68
      65 -> 222
      66 -> 228
      67 -> 203
      68 -> 40
      69 -> 226
      70 -> 118
      71 -> 136
      72 -> 86
      73 -> 162
      74 -> 105
      75 -> 131
      76 -> 107
      77 -> 84
      78 -> 61
      79 -> 58
      80 -> 167
      81 -> 129
      82 -> 175
      83 -> 227
      84 -> 56
      85 -> 70
      86 -> 60
      87 -> 173
      88 -> 159
      89 -> 6
      90 -> 221
      91 -> 71
      92 -> 248
      93 -> 69
      94 -> 77
      95 -> 111
      96 -> 54
      97 -> 148
      98 -> 36
      99 -> 163
      100 -> 201
      101 -> 218
      102 -> 57
      103 -> 141
      104 -> 153
      105 -> 245
      106 -> 18
      107 -> 110
      108 -> 75
      109 -> 116
      110 -> 207
      111 -> 242
      112 -> 149
      113 -> 13
      114 -> 220
      115 -> 19
      116 -> 124
      117 -> 170
      118 -> 9
      119 -> 104
      120 -> 46
      121 -> 0
      122 -> 254
      123 -> 53
      124 -> 243
      125 -> 135
      126 -> 67
      127 -> 200
      128 -> 90
      129 -> 92
      130 -> 10
      131 -> 35
      132 -> 246
      133 -> 204
      134 -> 176
      135 -> 169
      136 -> 191
      137 -> 166
      138 -> 250
      139 -> 209
      140 -> 80
      141 -> 31
      142 -> 154
      143 -> 225
      144 -> 211
      145 -> 214
      146 -> 181
      147 -> 48
      148 -> 72
      149 -> 22
      150 -> 52
      151 -> 78
      152 -> 195
      153 -> 206
      154 -> 157
      155 -> 178
      156 -> 62
      157 -> 235
      158 -> 79
      159 -> 39
      160 -> 199
      161 -> 194
      162 -> 132
      163 -> 202
      164 -> 197
      165 -> 232
      166 -> 125
      167 -> 102
      168 -> 210
      169 -> 81
      170 -> 231
      171 -> 38
      172 -> 50
      173 -> 47
      174 -> 113
      175 -> 106
      176 -> 122
      177 -> 94
      178 -> 234
      179 -> 64
      180 -> 109
      181 -> 140
      182 -> 12
      183 -> 150
      184 -> 182
      185 -> 15
      186 -> 55
      187 -> 120
      188 -> 188
      189 -> 1
      190 -> 240
      191 -> 230
      192 -> 37
      193 -> 185
      194 -> 179
      195 -> 11
      196 -> 139
      197 -> 165
      198 -> 66
      199 -> 238
      200 -> 186
      201 -> 91
      202 -> 34
      203 -> 59
      204 -> 117
      205 -> 100
      206 -> 101
      207 -> 26
      208 -> 108
      209 -> 249
      210 -> 241
      211 -> 144
      212 -> 193
      213 -> 180
      214 -> 152
      215 -> 51
      216 -> 190
      217 -> 21
      218 -> 30
      219 -> 119
      220 -> 29
      221 -> 134
      222 -> 74
      223 -> 177
      224 -> 87
      225 -> 85
      226 -> 147
      227 -> 198
      228 -> 8
      229 -> 155
      230 -> 4
      231 -> 83
      232 -> 236
      233 -> 43
      234 -> 49
      235 -> 41
      236 -> 88
      237 -> 2
      238 -> 187
      239 -> 16
      240 -> 123
      241 -> 24
      242 -> 212
      243 -> 247
      244 -> 138
      245 -> 168
      246 -> 5
      247 -> 33
      248 -> 251
      249 -> 189
      250 -> 128
      251 -> 20
      252 -> 103
      253 -> 133
      254 -> 217
      else -> 161
    }
  }
}
