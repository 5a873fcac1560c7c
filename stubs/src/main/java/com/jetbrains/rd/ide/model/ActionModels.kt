// Stand-in for the remote-development framework: protocol models of actions, their presentations and group children.
package com.jetbrains.rd.ide.model

data class PresentationModel(val text: String?, val enabled: Boolean, val visible: Boolean)

data class ActionModel(val id: String, val isGroup: Boolean)

data class ActionIdAndPresentationModel(val id: String, val presentation: PresentationModel)

data class GroupIdAndChildrenModel(val id: String, val children: List<ActionModel>)
