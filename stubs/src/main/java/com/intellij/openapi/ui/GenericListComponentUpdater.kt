// Stand-in for the IDE host: replaces the items of a list component in the background.
package com.intellij.openapi.ui

interface GenericListComponentUpdater<T> {
  fun replaceModel(data: List<T>)
}
