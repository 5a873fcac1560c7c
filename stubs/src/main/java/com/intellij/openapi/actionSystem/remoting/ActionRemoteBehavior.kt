// Stand-in for the IDE host: where an action runs when the IDE is used remotely.
package com.intellij.openapi.actionSystem.remoting

enum class ActionRemoteBehavior { FrontendOnly, BackendOnly }

/** An action that says where it runs. */
interface ActionRemoteBehaviorSpecification {
  val behavior: ActionRemoteBehavior?
}

/** An action that the frontend merges with others under one id. */
interface ActionWithMergeId {
  val mergeId: String
}
