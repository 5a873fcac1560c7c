// Stand-in for the IDE host: an action that does nothing, standing in place of another.
package com.intellij.openapi.actionSystem

class EmptyAction : AnAction()
