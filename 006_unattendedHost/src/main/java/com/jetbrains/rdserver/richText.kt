/*
 * Wraps a string as rich text in one colour, taken either from text attributes or given directly.
 */
package com.jetbrains.rdserver

import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.ide.model.uiautomation.BeRichTextModel
import java.awt.Color

fun String.toRichText(attr: SimpleTextAttributes): BeRichTextModel = BeRichTextModel(this, attr.fgColor)

fun String.toRichText(color: Color?): BeRichTextModel = BeRichTextModel(this, color)
