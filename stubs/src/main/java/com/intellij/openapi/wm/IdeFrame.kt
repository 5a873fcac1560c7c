// Stand-in for the IDE host: a project frame of the IDE.
package com.intellij.openapi.wm

interface IdeFrame
