// Stand-in for the IDE host: the protocol model of a status-bar timestamp.
package com.jetbrains.rd.ide.model

class StatusBarTimestampModel(val fileEditorId: RdFileEditorId?)
