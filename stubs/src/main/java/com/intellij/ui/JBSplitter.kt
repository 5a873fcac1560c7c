// Stand-in for the IDE host: a splitter of two components.
package com.intellij.ui

import javax.swing.JSplitPane

open class JBSplitter : JSplitPane()
