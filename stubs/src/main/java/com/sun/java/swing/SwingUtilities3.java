// Stand-in for the JDK's internal com.sun.java.swing.SwingUtilities3: module java.desktop does not export its
// package, so the Kotlin compiler refuses the JDK's class. This declaration is read by the Kotlin compiler only
// (javac leaves it out, see pom.xml); at run time the JDK's own class is called, which the IDE opens with
// --add-exports java.desktop/com.sun.java.swing=ALL-UNNAMED.
package com.sun.java.swing;

import java.awt.Container;

public class SwingUtilities3 {
  public static boolean isVsyncRequested(Container rootContainer) {
    throw new UnsupportedOperationException();
  }

  public static void setVsyncRequested(Container rootContainer, boolean isRequested) {
    throw new UnsupportedOperationException();
  }
}
