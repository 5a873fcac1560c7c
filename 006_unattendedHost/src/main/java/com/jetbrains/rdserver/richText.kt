package com.jetbrains.rdserver

import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.ide.model.uiautomation.BeRichTextModel

fun String.toRichText(attr: SimpleTextAttributes): BeRichTextModel = BeRichTextModel(this, attr.fgColor)
