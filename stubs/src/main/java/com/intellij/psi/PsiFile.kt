// Stand-in for the IDE host: the parsed form of a document's file; the stand-in parses nothing.
package com.intellij.psi

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project

class PsiFile(val project: Project, val document: Document)
