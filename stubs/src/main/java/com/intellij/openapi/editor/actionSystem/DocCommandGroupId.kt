// Stand-in for the IDE host: the group id of commands that merge per document.
package com.intellij.openapi.editor.actionSystem

import com.intellij.openapi.editor.Document

class DocCommandGroupId(val document: Document, val groupId: Any)
