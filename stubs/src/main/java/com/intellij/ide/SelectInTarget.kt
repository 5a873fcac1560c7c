// Stand-in for the IDE host: a place where a file can be selected.
package com.intellij.ide

interface SelectInTarget
