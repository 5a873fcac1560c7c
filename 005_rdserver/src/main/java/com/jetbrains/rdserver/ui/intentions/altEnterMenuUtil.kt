package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.jetbrains.ide.model.popups.RdIntentionPreviewDiff
import com.jetbrains.ide.model.popups.RdIntentionPreviewEmpty
import com.jetbrains.ide.model.popups.RdIntentionPreviewHtml
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo
import java.util.concurrent.atomic.AtomicInteger

internal val LOG: Logger = logger<AltEnterMenu>()

/** Ids of the menu items, unique across the menus of all clients. */
internal val idCounter = AtomicInteger()

/** The preview as the client shows it; null for a kind the client cannot show. */
internal fun IntentionPreviewInfo.toRd(): RdIntentionPreviewInfo? = when {
  this === IntentionPreviewInfo.EMPTY -> RdIntentionPreviewEmpty
  this is IntentionPreviewInfo.Html -> RdIntentionPreviewHtml(content)
  this is IntentionPreviewInfo.CustomDiff -> RdIntentionPreviewDiff(fileName, originalText, modifiedText)
  else -> null
}
