package com.jetbrains.rdserver.vfs

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.RdFileId

/** The id [session]'s client knows this file under, or null when the file is no longer valid. */
fun VirtualFile.bind(session: ClientAppSession): RdFileId? = if (isValid) RdFileId(id) else null
