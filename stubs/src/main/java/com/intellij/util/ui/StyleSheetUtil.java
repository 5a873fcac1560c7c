// Stand-in for the IDE host: style sheets for HTML views.
package com.intellij.util.ui;

import java.io.IOException;
import java.io.StringReader;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public final class StyleSheetUtil {
  private StyleSheetUtil() {
  }

  /** A new sheet on top of Swing's default HTML style. */
  public static StyleSheet getDefaultStyleSheet() {
    StyleSheet sheet = new StyleSheet();
    sheet.addStyleSheet(new HTMLEditorKit().getStyleSheet());
    return sheet;
  }

  /** A sheet with the rules of the given CSS text. */
  public static StyleSheet loadStyleSheet(String css) {
    StyleSheet sheet = new StyleSheet();
    try {
      sheet.loadRules(new StringReader(css), null);
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return sheet;
  }
}
