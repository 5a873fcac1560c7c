// Stand-in for the IDE host: a builder of a popup that chooses among items.
package com.intellij.openapi.ui.popup;

public interface IPopupChooserBuilder<T> {
  JBPopup createPopup();
}
