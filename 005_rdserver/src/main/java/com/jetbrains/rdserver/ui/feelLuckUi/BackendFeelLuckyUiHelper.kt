package com.jetbrains.rdserver.ui.feelLuckUi

import com.intellij.openapi.client.ClientAppSession

/** Tells what a client's UI interaction (an item picked, a control clicked) is running. */
interface FeelLuckyUiMarker

/** The interaction came from the client's UI controls. */
class BeControlsFeelLuckyUiMarker : FeelLuckyUiMarker

/**
 * Per client: the code run for a UI interaction of the client is marked, so that what it shows goes to that client;
 * component popups are made only where they are allowed.
 */
class BackendFeelLuckyUiHelper(val session: ClientAppSession) {
  /** The marker of the interaction being run, if any. */
  var currentMarker: FeelLuckyUiMarker? = null
    private set
  var isComponentPopupAllowed: Boolean = false
    private set

  /** Runs [action] under [marker] unless another interaction is being run already; then runs it as it is. */
  fun <T> tryExecuteWithUiInteractionMarker(marker: FeelLuckyUiMarker, action: () -> T): T =
    if (currentMarker != null) action() else executeWithUiInteractionMarker(marker, action)

  fun <T> executeWithUiInteractionMarker(marker: FeelLuckyUiMarker, action: () -> T): T {
    val previous = currentMarker
    currentMarker = marker
    try {
      return action()
    }
    finally {
      currentMarker = previous
    }
  }

  /** Runs [action], which may make a component popup. */
  fun <T> allowComponentPopup(action: () -> T): T {
    val previous = isComponentPopupAllowed
    isComponentPopupAllowed = true
    try {
      return action()
    }
    finally {
      isComponentPopupAllowed = previous
    }
  }

  companion object {
    fun getInstance(session: ClientAppSession): BackendFeelLuckyUiHelper = session.getService(BackendFeelLuckyUiHelper::class.java)
  }
}
