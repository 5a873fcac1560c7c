package com.jetbrains.rdserver

import com.jetbrains.ide.model.uiautomation.BeRichTextModel

/** Plain text as rich text that keeps the client's default attributes. */
fun String.toRichAttributedText(): BeRichTextModel = BeRichTextModel(this, null)
