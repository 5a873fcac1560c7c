// Stand-in for the IDE host: opens an activated link in the browser.
package com.intellij.ui;

import java.awt.Desktop;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class BrowserHyperlinkListener implements HyperlinkListener {
  @Override
  public void hyperlinkUpdate(HyperlinkEvent e) {
    if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || e.getURL() == null) return;
    if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) return;
    try {
      Desktop.getDesktop().browse(e.getURL().toURI());
    }
    catch (Exception ignored) {
    }
  }
}
