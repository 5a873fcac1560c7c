package com.jetbrains.thinclient.options

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.rd.platform.getOrCreateRdProjectId

/**
 * Per client: the settings pages made from the pages a settings session of the backend offers, found again by id.
 */
class ThinClientRemoteSettingsConfigurationGroupsHelper(private val session: ClientAppSession) {
  private val configurables = ArrayList<ThinClientRemoteConfigurable>()

  /** A page for each page of [settingsSession] that belongs to [project] or to the application. */
  fun createConfigurables(settingsSession: RemoteSettingsSession, project: Project?): List<Configurable> {
    val projectId = project?.getOrCreateRdProjectId()
    val created = settingsSession.configurables
      .filter { it.projectId == null || it.projectId == projectId }
      .map { ThinClientRemoteConfigurable(settingsSession, session, it) }
    configurables.addAll(created)
    return created
  }

  /** The page [id] of [project] or of the application. */
  fun getConfigurableFromId(project: Project?, id: String): Configurable? =
    configurables.lastOrNull { it.id == id && (it.project == null || it.project == project) }

  companion object {
    @JvmStatic
    fun getInstance(session: ClientAppSession): ThinClientRemoteSettingsConfigurationGroupsHelper =
      session.getService(ThinClientRemoteSettingsConfigurationGroupsHelper::class.java)
  }
}
