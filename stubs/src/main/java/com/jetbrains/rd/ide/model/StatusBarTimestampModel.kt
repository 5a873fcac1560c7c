// Stand-in for the IDE host: the protocol model of a file editor's id and of a status-bar timestamp.
package com.jetbrains.rd.ide.model

data class RdFileEditorId(val id: String)

class StatusBarTimestampModel(val fileEditorId: RdFileEditorId?)
