// Stand-in for the IDE host: the text of a file being edited.
package com.intellij.openapi.editor

import com.intellij.openapi.util.UserDataHolder

interface Document : UserDataHolder
