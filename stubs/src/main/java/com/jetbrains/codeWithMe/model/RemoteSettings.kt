// Stand-in for the IDE host: the protocol model of the settings pages that the backend hosts and a client shows.
package com.jetbrains.codeWithMe.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ide.model.RdProjectId
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

/** A page the backend hosts; [projectId] is null for an application-level page. */
data class ConfigurableInfo(
  val id: String,
  val displayName: String,
  val parentId: String?,
  val description: String?,
  val children: List<ConfigurableChild>?,
  val isTopComponentProvider: Boolean,
  val weight: Int,
  val projectId: RdProjectId?,
  val className: String,
)

data class ConfigurableChild(val id: String, val displayName: String)

/** One settings dialog of a client: the pages the backend offers, and the model of each page the client shows, by id. */
class RemoteSettingsSession(val configurables: List<ConfigurableInfo>) {
  val configurablesModels: ViewableMap<String, ConfigurableModel> = ViewableMap()
}

/** A page shown by the client: it asks for content and checks, applies and resets; the backend answers. */
class ConfigurableModel(val id: String) {
  val isModified: IProperty<Boolean> = Property(false)
  val checkIsModified: Signal<Unit> = Signal()
  val apply: Signal<Unit> = Signal()
  val reset: Signal<Unit> = Signal()
  val contentComponent: IProperty<ConfigurableComponent?> = Property(null)
  val topComponentModel: IProperty<TopComponentModel?> = Property(null)
}

class ConfigurableComponent {
  val content: IOptProperty<ConfigurableComponentContent> = OptProperty()
}

abstract class ConfigurableComponentContent

class BeControlConfigurableComponentContent(val beControl: BeControl) : ConfigurableComponentContent()

class EmptyConfigurableComponentContent : ConfigurableComponentContent()

class TopComponentModel {
  val topComponent: IOptProperty<BeControl> = OptProperty()
  val topComponentControllerModel: IOptProperty<TopComponentControllerModel> = OptProperty()
}

class TopComponentControllerModel {
  val topLeftComponent: IProperty<BeControl?> = Property(null)
  val showProgress: IProperty<Boolean> = Property(false)
  val showProject: IProperty<Boolean> = Property(false)
}
